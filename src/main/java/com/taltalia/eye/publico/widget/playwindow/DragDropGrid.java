package com.taltalia.eye.publico.widget.playwindow;

/**
 * Geometry of one page of play windows and the drag callbacks of the paged grid. A page of n
 * windows has ceil(sqrt(n)) columns: 1 window is 1 x 1, 4 are 2 x 2, 9 are 3 x 3, 16 are 4 x 4.
 */
public final class DragDropGrid {

    private DragDropGrid() {
    }

    public static int columnsFor(int windowsPerPage) {
        int columns = (int) Math.ceil(Math.sqrt(Math.max(1, windowsPerPage)));
        return Math.max(1, columns);
    }

    public static int rowsFor(int windowsPerPage) {
        int columns = columnsFor(windowsPerPage);
        return (Math.max(1, windowsPerPage) + columns - 1) / columns;
    }

    /**
     * Drag callbacks. Positions are global window positions.
     */
    public interface GestureListener {
        /** A window was long-pressed and is now being dragged. */
        void onLongPress(int position);

        /** The dragged window was dropped on another window. */
        void onSwap(int fromPosition, int toPosition);

        /** Every finger lift on the grid. */
        void onTouchUp();

        void onDragStart();

        void onDragStop();

        /** The dragged window was dropped off the grid (allowed by setIsPopDeleteView). */
        default void onWindowDeleted(int position) {
        }
    }
}
