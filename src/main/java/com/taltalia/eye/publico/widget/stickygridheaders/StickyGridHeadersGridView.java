/*
 * Puts header and filler cells into a GridView so that each section of a StickyHeaderAdapter
 * begins on its own row, then maps grid positions back for listeners and draws the current
 * section's header over the top. setAdapter wraps such an adapter in HeadersWrapper, which
 * flattens the items into a cell list and rebuilds it whenever the caller's data or the column
 * count changes. Click listeners and dispatchDraw both read that list: toItemPosition turns a grid
 * position into an item position, and sectionItemFor finds which header to pin. Any other adapter
 * passes through unchanged.
 */
package com.taltalia.eye.publico.widget.stickygridheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.taltalia.eye.publico.widget.stickyListHeaders.StickyHeaderAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView whose items fall into sections (StickyHeaderAdapter's header ids). Each section
 * starts on a row of its own holding the header; the header of the section at the top stays
 * pinned while the grid scrolls. Click listeners receive the item's position in the caller's
 * adapter; taps on header rows are ignored.
 */
public class StickyGridHeadersGridView extends GridView {
    /**
     * Markers stored in the cell list in place of an item position; both are negative, so an item
     * >= 0 test tells real items apart.
     */
    private static final int HEADER = -1;
    private static final int FILLER = -2;

    /**
     * Column count used for laying out sections; it is kept at 1 or more, so AUTO_FIT (-1) and
     * other values below 1 lay sections out as a single column.
     */
    private int numColumns = 1;
    private HeadersWrapper wrapper;
    private View pinnedHeader;
    /**
     * Header id of the view held in pinnedHeader; the adapter is asked for a new view only when
     * the pinned section's id differs.
     */
    private long pinnedHeaderId = Long.MIN_VALUE;

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        this.numColumns = Math.max(1, numColumns);
        // Section rows depend on the column count, so the cell list is rebuilt and the grid is
        // notified.
        if (wrapper != null) {
            wrapper.rebuild();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Only a StickyHeaderAdapter gets header rows; for any other adapter, grid positions are
        // item positions.
        if (adapter instanceof StickyHeaderAdapter) {
            wrapper = new HeadersWrapper((StickyHeaderAdapter) adapter);
            super.setAdapter(wrapper);
        } else {
            wrapper = null;
            super.setAdapter(adapter);
        }
    }

    /**
     * The item's position in the caller's adapter, or -1 for header and filler cells.
     */
    private int toItemPosition(int gridPosition) {
        return wrapper == null ? gridPosition : wrapper.itemAt(gridPosition);
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        if (listener == null) {
            super.setOnItemClickListener(null);
            return;
        }
        // Header and filler cells map to a negative value and the tap is dropped. The id passed on
        // is the wrapper's, which is the caller's item id for item cells.
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int item = toItemPosition(position);
                if (item >= 0) {
                    listener.onItemClick(parent, view, item, id);
                }
            }
        });
    }

    @Override
    public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
        if (listener == null) {
            super.setOnItemLongClickListener(null);
            return;
        }
        super.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int item = toItemPosition(position);
                // Returns false for header and filler cells, so the long press is not consumed.
                return item >= 0 && listener.onItemLongClick(parent, view, item, id);
            }
        });
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The grid is drawn first so the pinned header lands on top of the cells.
        super.dispatchDraw(canvas);
        if (wrapper == null || getChildCount() == 0 || wrapper.getCount() == 0) {
            return;
        }
        int first = getFirstVisiblePosition();
        View firstChild = getChildAt(0);
        // First item of the section that owns the top visible cell; its header is the one pinned.
        int item = wrapper.sectionItemFor(first);
        // The section's own header row is fully visible: nothing to pin.
        if (item < 0 || wrapper.isHeaderRowStart(first) && firstChild.getTop() >= 0) {
            return;
        }
        // Example: with 3 columns and cells H F F 0 1 2 3 F F, scrolled so the top row is 0 1 2,
        // sectionItemFor gives 0 and header 0 is pinned.
        long headerId = wrapper.adapter.getHeaderId(item);
        // The old view is passed back as convertView when the section changes; while the section
        // stays the same, no adapter call is made.
        if (pinnedHeader == null || headerId != pinnedHeaderId) {
            pinnedHeader = wrapper.adapter.getHeaderView(item, pinnedHeader, this);
            pinnedHeaderId = headerId;
        }
        // The header spans the inner width, and its height is whatever it measures to.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        pinnedHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        pinnedHeader.layout(0, 0, width, pinnedHeader.getMeasuredHeight());
        canvas.save();
        // Drawn just below the top padding at the same spot every frame, covering whatever cells
        // scroll under it.
        canvas.translate(getPaddingLeft(), getPaddingTop());
        pinnedHeader.draw(canvas);
        canvas.restore();
    }

    /**
     * An empty cell as tall as the first cell of its row: a GridView starts the next row below the
     * row's last cell.
     */
    private static class Filler extends View {
        /**
         * Column of this filler within its row, set by getView from position % numColumns; this
         * holds because every section fills whole rows.
         */
        int column;

        Filler(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            ViewGroup grid = (ViewGroup) getParent();
            // Subtracting the column from this view's child index reaches the row's first child. A
            // filler in column 0, or one with no parent, measures 0 high.
            View first = grid == null ? null : grid.getChildAt(grid.indexOfChild(this) - column);
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                    first == null || first == this ? 0 : first.getMeasuredHeight());
        }
    }

    /**
     * Lays the caller's items out in rows: a header cell plus fillers opening each section, and
     * fillers closing its last row.
     */
    private class HeadersWrapper extends BaseAdapter {
        /**
         * The caller's adapter; dispatchDraw reads header ids and header views from it directly.
         */
        final StickyHeaderAdapter adapter;
        /** For each grid cell: the item position, or HEADER/FILLER. */
        private final List<Integer> cells = new ArrayList<>();
        /** For each grid cell: the first item of its section. */
        private final List<Integer> sections = new ArrayList<>();

        HeadersWrapper(StickyHeaderAdapter adapter) {
            this.adapter = adapter;
            // Any change in the caller's data rebuilds the cell list and passes the change on to
            // the grid.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    rebuild();
                }

                @Override
                public void onInvalidated() {
                    rebuild();
                }
            });
            // Built once here without notifying, because the grid has not been given this adapter
            // yet.
            build();
        }

        void rebuild() {
            build();
            notifyDataSetChanged();
        }

        /**
         * Example with 3 columns and header ids A A A A B: section A gives H F F 0 1 2 3 F F and
         * section B gives H F F 4 F F, which makes 15 cells. The sections list holds 0 for the
         * first nine cells and 4 for the last six.
         */
        private void build() {
            cells.clear();
            sections.clear();
            int count = adapter.getCount();
            int i = 0;
            // Each pass handles one section, meaning a run of adjacent items with equal header
            // ids; if the same id appears again later, it starts a new section.
            while (i < count) {
                int start = i;
                long id = adapter.getHeaderId(i);
                add(HEADER, start);
                // Fillers complete the header row so that the first item starts a fresh row.
                for (int c = 1; c < numColumns; c++) {
                    add(FILLER, start);
                }
                int inRow = 0;
                while (i < count && adapter.getHeaderId(i) == id) {
                    add(i, start);
                    // Counts cells in the current row, wrapping to 0 when the row is full.
                    inRow = (inRow + 1) % numColumns;
                    i++;
                }
                // Pads an unfinished last row. If inRow is 0, the section already ended on a full
                // row and nothing is added, so every section takes a whole number of rows.
                while (inRow != 0 && inRow < numColumns) {
                    add(FILLER, start);
                    inRow = (inRow + 1) % numColumns;
                }
            }
        }

        private void add(int cell, int section) {
            cells.add(cell);
            sections.add(section);
        }

        int itemAt(int position) {
            return position >= 0 && position < cells.size() ? cells.get(position) : -1;
        }

        int sectionItemFor(int position) {
            return position >= 0 && position < sections.size() ? sections.get(position) : -1;
        }

        boolean isHeaderRowStart(int position) {
            return itemAt(position) == HEADER;
        }

        @Override
        public int getCount() {
            return cells.size();
        }

        @Override
        public Object getItem(int position) {
            int item = itemAt(position);
            return item >= 0 ? adapter.getItem(item) : null;
        }

        @Override
        public long getItemId(int position) {
            int item = itemAt(position);
            return item >= 0 ? adapter.getItemId(item) : -1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Header and filler cells are disabled, so the grid neither selects nor clicks them.
            return itemAt(position) >= 0;
        }

        @Override
        public int getViewTypeCount() {
            // Two extra view types follow the caller's: the header at index n and the filler at
            // n+1, so recycled views never cross between kinds.
            return adapter.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            int item = itemAt(position);
            if (item == HEADER) {
                return adapter.getViewTypeCount();
            } else if (item == FILLER) {
                return adapter.getViewTypeCount() + 1;
            }
            return adapter.getItemViewType(item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int item = itemAt(position);
            if (item == HEADER) {
                // The header is asked for with the section's first item position, the same
                // position dispatchDraw uses.
                return adapter.getHeaderView(sections.get(position), convertView, parent);
            } else if (item == FILLER) {
                // A convertView here comes from the filler view type, so it can be reused as a
                // Filler.
                Filler filler = convertView != null ? (Filler) convertView : new Filler(getContext());
                filler.column = position % numColumns;
                return filler;
            }
            return adapter.getView(item, convertView, parent);
        }
    }
}
