package com.taltalia.eye.publico.entity;

import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import mode.DisplayMode;

/**
 * The window state of a play grid: windows per page (layout), the page shown, the selected
 * window's index in its page, the window shown alone in the single layout, zoom, labels and the
 * windows' views. A global window position is page * layout + index in page. Several members
 * have a second name used by the other screen (getWindowNum = getLayoutCount, getCurrentPos =
 * getPageIndex, getFullscreenPosition = getSingleWindowPosition, getWindowViews = getLayoutCache,
 * getWindowTitles = getStatusTexts, ...); each pair reads one value.
 */
public class ChannelInfo {

    /** Told of window changes; the grid's owner implements it. */
    public interface WindowListener {
        void onWindowsReady(int numWnd);

        void onWindowNumChanged(int preWindowNum, int curWindowNum, int pos, boolean windowUpdate,
                                boolean refreshGrid, int windowType);

        void restartWindow(int pos);

        void onPageRefresh(boolean stopping);

        void onZoomChanged(int windowNum, int zoomState);

        void attachPhotoViewer(int windowNum);

        ImageView getImageView(int pos);
    }

    /** Set once the grid is redrawn, so a waiting replay can go on. */
    public boolean needsRefresh;

    private WindowListener listener;
    private int layoutCount = 4;
    private int lastLayout = 4;
    private int currentPage;
    private int pageIndex;
    private boolean noSelection;
    private int pageCount = 1;
    private int singleWindowPosition = -1;
    private boolean singlePlayback;
    private boolean stopping;
    private boolean dragging;
    private boolean gestureEnabled;
    private int category = 2;
    private DisplayMode displayMode = DisplayMode.TILE_MODE;
    /** 2 none, 0 zoom starting on zoomPosition, 1 zoomed. */
    private int zoomMode = 2;
    private int zoomPosition;
    private final SparseArray<ViewGroup> layoutCache = new SparseArray<>();
    private final SparseArray<String> statusTexts = new SparseArray<>();
    private final List<Integer> pendingCells = new ArrayList<>();

    public ChannelInfo(WindowListener listener) {
        this.listener = listener;
    }

    public WindowListener getWindowListener() {
        return listener;
    }

    /**
     * Switches to windowNum windows per page with pos (global, -1 none) selected and tells the
     * listener; pageCount -1 keeps the page count.
     */
    public void setWindowMode(int windowNum, int pos, boolean windowUpdate, boolean refreshGrid, int pageCount) {
        int pre = layoutCount;
        if (windowNum == 1 && pre != 1) {
            lastLayout = pre;
            singleWindowPosition = pos;
        }
        layoutCount = windowNum;
        if (pageCount > 0) {
            this.pageCount = pageCount;
        }
        if (pos >= 0) {
            currentPage = pos / windowNum;
            pageIndex = pos % windowNum;
            noSelection = false;
        }
        if (listener != null) {
            listener.onWindowNumChanged(pre, windowNum, pos, windowUpdate, refreshGrid, windowNum);
            // The grid is redrawn by now, so a replay waiting for it may go on.
            needsRefresh = true;
            listener.onWindowsReady(windowNum);
        }
    }

    public void refreshWindows(int layout, int position, boolean windowUpdate, boolean refreshGrid, int pageCount) {
        setWindowMode(layout, position, windowUpdate, refreshGrid, pageCount);
    }

    /** Back to four windows on the first page, no zoom, no labels. */
    public void reset() {
        layoutCount = 4;
        lastLayout = 4;
        currentPage = 0;
        pageIndex = 0;
        noSelection = false;
        singleWindowPosition = -1;
        zoomMode = 2;
        stopping = false;
        statusTexts.clear();
        pendingCells.clear();
    }

    public int getLayoutCount() {
        return layoutCount;
    }

    public int getWindowNum() {
        return layoutCount;
    }

    public int getLastLayout() {
        return lastLayout;
    }

    public int getLastWindowNum() {
        return lastLayout;
    }

    public void setLastWindowNum(int lastWindowNum) {
        this.lastLayout = lastWindowNum;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
        noSelection = false;
    }

    public int getCurrentPos() {
        return pageIndex;
    }

    public void setCurrentPos(int currentPos) {
        setPageIndex(currentPos);
    }

    /** The index in its page of a global position. */
    public int toPageIndex(int position) {
        return position % layoutCount;
    }

    public int getWindowIndex(int position) {
        return toPageIndex(position);
    }

    /** The selected window's global position. */
    public int getCurrentPosition() {
        return currentPage * layoutCount + pageIndex;
    }

    public int getWindowIndex() {
        return getCurrentPosition();
    }

    /** The selected window's global position (the callers read it as a position). */
    public int getWindowCount() {
        return getCurrentPosition();
    }

    /** -1 after setSelection(-1), until a window is selected again. */
    public int getSelectedPosition() {
        return noSelection ? -1 : getCurrentPosition();
    }

    /** Selects a global position, or none with -1. */
    public void setSelection(int position) {
        if (position < 0) {
            noSelection = true;
            return;
        }
        currentPage = position / layoutCount;
        setPageIndex(position % layoutCount);
    }

    public int getSingleWindowPosition() {
        return singleWindowPosition;
    }

    public int getFullscreenPosition() {
        return singleWindowPosition;
    }

    public void setFullscreenPosition(int position) {
        this.singleWindowPosition = position;
    }

    /** In the single layout each page holds one window, so the page is that window. */
    public void setSinglePage(int page) {
        this.singleWindowPosition = page;
    }

    public boolean isFullScreen() {
        return layoutCount == 1;
    }

    public boolean isSinglePlayback() {
        return singlePlayback;
    }

    public void setSinglePlayback(boolean singlePlayback) {
        this.singlePlayback = singlePlayback;
    }

    public boolean isPageEnabled() {
        return zoomMode != 1;
    }

    public int getZoomMode() {
        return zoomMode;
    }

    public int getZoomPosition() {
        return zoomPosition;
    }

    public int getZoomWindow() {
        return zoomPosition;
    }

    public void setZoomMode(int zoomMode, int position) {
        this.zoomMode = zoomMode;
        this.zoomPosition = position;
        if (listener != null) {
            listener.onZoomChanged(position, zoomMode);
        }
    }

    public boolean isStopping() {
        return stopping;
    }

    public boolean isStopAll() {
        return stopping;
    }

    public void setStopping(boolean stopping) {
        this.stopping = stopping;
    }

    public boolean isDragging() {
        return dragging;
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    public void setIdle(boolean idle) {
        this.dragging = !idle;
    }

    public boolean isGestureEnabled() {
        return gestureEnabled;
    }

    public void setGestureEnabled(boolean gestureEnabled) {
        this.gestureEnabled = gestureEnabled;
    }

    /** 2 normal (a double tap switches layouts), 0 zoom view. */
    public int getCategory() {
        return category;
    }

    public DisplayMode getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
    }

    /** Grid columns of a page: 1, 2, 3 or 4 for 1, 4, 9 or 16 windows. */
    public int getColumns() {
        return (int) Math.ceil(Math.sqrt(layoutCount));
    }

    public int getRows() {
        int columns = getColumns();
        return (layoutCount + columns - 1) / columns;
    }

    public SparseArray<ViewGroup> getLayoutCache() {
        return layoutCache;
    }

    public SparseArray<ViewGroup> getCellViews() {
        return layoutCache;
    }

    public SparseArray<ViewGroup> getWindowViews() {
        return layoutCache;
    }

    public SparseArray<String> getStatusTexts() {
        return statusTexts;
    }

    public SparseArray<String> getWindowTitles() {
        return statusTexts;
    }

    public List<Integer> getPendingCells() {
        return pendingCells;
    }

    /** The labels follow their windows. */
    public void swapWindows(int from, int to) {
        String fromText = statusTexts.get(from);
        String toText = statusTexts.get(to);
        statusTexts.put(from, toText);
        statusTexts.put(to, fromText);
    }
}
