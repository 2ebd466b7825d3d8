package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ramona0.eye.R;
import com.taltalia.eye.publico.entity.ChannelInfo;
import com.taltalia.eye.publico.entity.DeviceListState;
import com.taltalia.eye.publico.widget.playwindow.PlayCellLayout;

import java.util.Set;

import callback.PlayWindowListener;

/**
 * The cells of a paged play grid. The windows per page are the ChannelInfo's layout when the
 * adapter is made. A fixed preview has as many pages as its devices fill (at least count);
 * otherwise the grid has count windows. Each cell's play window is kept in ChannelInfo's layout cache under its
 * global position.
 */
public class PlayWindowAdapter {
    protected final Activity activity;
    protected final ChannelInfo channelInfo;
    protected final DeviceListState deviceList;
    protected final PlayWindowListener listener;
    private final boolean fixedPreview;
    private final int count;
    private final int layoutCount;

    public PlayWindowAdapter(Activity activity, ChannelInfo channelInfo, DeviceListState deviceList,
                             PlayWindowListener listener, boolean fixedPreview, int count) {
        this.activity = activity;
        this.channelInfo = channelInfo;
        this.deviceList = deviceList;
        this.listener = listener;
        this.fixedPreview = fixedPreview;
        this.count = count;
        this.layoutCount = Math.max(1, channelInfo.getLayoutCount());
        channelInfo.getLayoutCache().clear();
    }

    public int getLayoutCount() {
        return layoutCount;
    }

    /** Fixed preview: pages up to the last window with a device, at least count. */
    public int getPageCount() {
        if (!fixedPreview) {
            return Math.max(1, (count + layoutCount - 1) / layoutCount);
        }
        int last = -1;
        Set<Integer> positions = deviceList.getDevices().keySet();
        for (Integer position : positions) {
            last = Math.max(last, position);
        }
        return Math.max(Math.max(1, count), (last + layoutCount) / layoutCount);
    }

    public int getCount() {
        return getPageCount() * layoutCount;
    }

    /** Puts each kept window that was taken out of its cell back as the cell's child 0. */
    public void restoreWindows(ViewGroup grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            ViewGroup window = channelInfo.getLayoutCache().get(i);
            if (window != null && window.getParent() == null && grid.getChildAt(i) instanceof ViewGroup) {
                ((ViewGroup) grid.getChildAt(i)).addView(window, 0);
            }
        }
    }

    /** Builds the cell of a global position; the selected window gets the selected border. */
    public View getView(int position, ViewGroup parent) {
        PlayCellLayout cell = (PlayCellLayout) LayoutInflater.from(activity)
                .inflate(R.layout.play_window_cell, parent, false);
        ViewGroup window = (ViewGroup) cell.getChildAt(0);
        if (position == channelInfo.getCurrentPosition()) {
            window.setBackgroundResource(R.drawable.play_sharp_round_rect_selected_window);
        }
        channelInfo.getLayoutCache().put(position, window);
        return cell;
    }
}
