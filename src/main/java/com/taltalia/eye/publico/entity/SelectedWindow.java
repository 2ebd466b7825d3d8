package com.taltalia.eye.publico.entity;

/**
 * The selected play window: page (or grid columns), index in the page (or rows) and its global
 * position. Equal when all three match.
 */
public class SelectedWindow {
    public int columns;
    public int rows;
    public int position;

    public SelectedWindow(int columns, int rows, int position) {
        this.columns = columns;
        this.rows = rows;
        this.position = position;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SelectedWindow)) {
            return false;
        }
        SelectedWindow w = (SelectedWindow) o;
        return columns == w.columns && rows == w.rows && position == w.position;
    }

    @Override
    public int hashCode() {
        return (columns * 31 + rows) * 31 + position;
    }
}
