package app.ui.scroll;

/**
 * The pull mode of a scrolled view; the app uses only NONE (no pull).
 */
public enum ScrollMode {
    NONE
}
