package menu;

/**
 * Told the horizontal scroll offset of the bottom menu row.
 */
public interface OnMenuScrollListener {
    void onScrolled(int scrollX);
}
