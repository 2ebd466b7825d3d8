package callback;

import android.widget.ImageView;

import com.taltalia.eye.publico.widget.playwindow.PagedDragDropGrid;

/**
 * What a presenter asks of a page with a grid of play windows (PlayWindowBaseFragment implements
 * it). Positions are global window positions.
 */
public interface PlayWindowListener {
    void onStartPreview();

    void onLayoutChanged(int currentPage, int totalPage);

    void onSelectionChanged(int previousWindowIndex, int newWindowIndex);

    void onPlayStateChanged(int windowIndex, boolean isPlaying);

    void clearWindowImage(int windowIndex);

    void initAdapter(boolean isFixedPreview, int playbackWindowCount);

    PagedDragDropGrid getPagedDragDropGrid();

    void updateWindowState(int windowIndex, boolean isPlaying);

    void onRefreshStateChanged(boolean hasPendingRefresh);

    void onPlayerStopped();

    void setWindowLoading(int index, boolean show);

    void setRefreshIconVisible(int index, boolean show);

    /** mode 0 shows the stopped state; another mode appends the string statusTextResId. */
    void updateDeviceName(int windowIndex, int statusTextResId, int mode);

    void setAddDeviceIconVisible(int index, boolean show);

    void scrollToWindow(int windowIndex);

    void setSlideEnabled(boolean enable);

    ImageView findWindowImage(int windowIndex);

    ImageView getImageView(int position);
}
