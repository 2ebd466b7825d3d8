/*
 * Backs the file page's sticky-header grid. Each FileItem is a thumbnail sized to the grid's
 * column width, and headers group the items by the local calendar day of their time. Selection is
 * a set of paths, so it outlasts setData for files whose paths stay the same. selectItem and
 * selectAll redraw and report the count and paths to the listener, while clearSelection only
 * redraws. The mode decides whether a cell takes its own taps (Edit) or leaves them to the grid.
 */
package adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ramona0.eye.R;
import com.taltalia.eye.publico.entity.AlarmSource;
import com.taltalia.eye.publico.widget.stickyListHeaders.StickyHeaderAdapter;
import com.taltalia.eye.publico.widget.stickygridheaders.StickyGridHeadersGridView;
import com.velvelix.mvpart.util.ImageLoader;

import com.taltalia.eye.publico.entity.FileItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.preview.state.SystemUtils;
import listeners.ItemSelectorListener;

/**
 * The file page's grid: thumbnails grouped under a header per day, a badge on recordings, and in
 * Edit mode a check mark; a tap then selects or unselects the file (by path).
 */
public class FileAdapter extends BaseAdapter implements StickyHeaderAdapter {
    private final Context context;
    private final StickyGridHeadersGridView grid;
    private List<FileItem> items;
    private AlarmSource mode;
    /**
     * Paths are unique here and keep the order they were picked in, which getSelectedItems
     * returns.
     */
    private final Set<String> selected = new LinkedHashSet<>();
    private ItemSelectorListener listener;

    public FileAdapter(Context context, List items, StickyGridHeadersGridView grid, AlarmSource mode) {
        this.context = context;
        this.items = items;
        this.grid = grid;
        this.mode = mode;
    }

    public void setData(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setMode(AlarmSource mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    public void setOnItemSelectorListener(ItemSelectorListener listener) {
        this.listener = listener;
    }

    public void selectItem(int position) {
        String path = items.get(position).getPath();
        // remove returns false when the path was absent, so one call toggles: a second tap on the
        // same file unselects it.
        if (!selected.remove(path)) {
            selected.add(path);
        }
        selectionChanged();
    }

    /**
     * Items sharing a path count once; selectAll(false) empties the set and still reports a count
     * of 0.
     */
    public void selectAll(boolean all) {
        selected.clear();
        if (all) {
            for (FileItem item : items) {
                selected.add(item.getPath());
            }
        }
        selectionChanged();
    }

    public void clearSelection() {
        selected.clear();
        notifyDataSetChanged();
    }

    /**
     * The selected files' paths.
     */
    public List getSelectedItems() {
        // Each call returns a new list, so callers can change it without touching the selection.
        return new ArrayList<>(selected);
    }

    private void selectionChanged() {
        notifyDataSetChanged();
        if (listener != null) {
            listener.updateCount(selected.size(), getSelectedItems());
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The day the file was made, as yyyyMMdd.
     */
    @Override
    public long getHeaderId(int position) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(items.get(position).getTime());
        // Calendar months start at 0, hence the +1: year Y, month index 2, day 5 gives Y*10000 +
        // 305. Items get the same id only on the same local day.
        return c.get(Calendar.YEAR) * 10000L + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.file_grid_header, parent, false);
        }
        TextView title = convertView.findViewById(R.id.tv_file_header_date);
        title.setText(SystemUtils.formatDate(new Date(items.get(position).getTime()), "yyyy-MM-dd"));
        return convertView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.file_grid_item, parent, false);
        }
        final ImageView thumb = convertView.findViewById(R.id.iv_file_item_thumb);
        ImageView videoSign = convertView.findViewById(R.id.iv_file_item_video);
        ImageView check = convertView.findViewById(R.id.iv_file_item_check);
        FileItem item = items.get(position);
        // The column width is 0 before the grid has laid out; until then the thumb keeps the
        // layout's height.
        if (grid.getColumnWidth() > 0) {
            thumb.getLayoutParams().height = grid.getColumnWidth();
        }
        // When the load yields no drawable, the placeholder is set and true is returned; otherwise
        // false is returned and the drawable is left untouched.
        ImageLoader.load(context, item.getPath(), thumb, new ImageLoader.LoadListener() {
            @Override
            public boolean onLoaded(Drawable d) {
                if (d == null) {
                    thumb.setImageResource(R.drawable.file_thumb_placeholder);
                    return true;
                }
                return false;
            }
        });
        // Every type other than TYPE_IMAGE gets the recording badge.
        videoSign.setVisibility(item.getType() == FileItem.TYPE_IMAGE ? View.GONE : View.VISIBLE);
        if (mode == AlarmSource.Edit) {
            check.setVisibility(View.VISIBLE);
            check.setSelected(selected.contains(item.getPath()));
            // A recycled cell gets a new listener on every bind, so a tap selects the item it
            // shows now, not the one it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectItem(position);
                }
            });
        } else {
            check.setVisibility(View.GONE);
            // Without a listener of its own the cell leaves taps to the grid's item click.
            convertView.setOnClickListener(null);
            convertView.setClickable(false);
        }
        return convertView;
    }
}
