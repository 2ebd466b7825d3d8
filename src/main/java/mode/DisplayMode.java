package mode;

/**
 * How a play window shows its picture: the whole frame in proportion, or stretched to the cell.
 */
public enum DisplayMode {
    EQUAL_PROPORTION_MODE, TILE_MODE
}
