package app.ui.scroll;

/**
 * The pull mode of a scrolled view; only NONE (no pull) is used so far.
 */
public enum ScrollMode {
    NONE
}
