/*
 * Drives a paged grid of play windows and passes user and lifecycle events to the presenter. It
 * also adds and removes overlays inside each window cell: a loading spinner, a refresh button, an
 * add-device button, the record icon, the status label and the selection border. Per-window state
 * lives in the presenter's ChannelInfo and DeviceListState, and the grid adapter receives the same
 * objects, so views and records share one model. A cell's inner layout can be detached into
 * ChannelInfo's layout cache, and inside PlaybackFragment with PlaybackConfig.isEnabled the
 * overlay setters look there first. Orientation and system-bar changes update the fullscreen flag,
 * the screen size kept in AppState and the grid layout.
 */
package com.taltalia.eye.play.view.fragment;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.Player.Core.PlayerCore;
import com.velvelix.mvpart.util.ClickUtils;
import com.velvelix.mvpart.util.Logger;
import com.velvelix.mvpart.util.ScreenUtil;
import com.taltalia.eye.main.view.MainActivity;
import com.taltalia.eye.playback.view.fragment.PlaybackFragment;
import com.taltalia.eye.publico.base.TitlebarBaseFragment;
import com.taltalia.eye.publico.entity.ChannelInfo;
import com.taltalia.eye.publico.entity.Device;
import com.taltalia.eye.publico.entity.DeviceListState;
import com.taltalia.eye.publico.entity.SelectedWindow;
import com.taltalia.eye.publico.widget.photoview.PhotoViewController;
import com.taltalia.eye.publico.widget.playwindow.PagedDragDropGrid;
import com.taltalia.eye.publico.widget.playwindow.PlayCellLayout;
import com.ramona0.eye.R;

import app.preview.state.SystemUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Iterator;

import callback.OperationCallback;
import callback.PlayWindowListener;

import adapter.PlayWindowAdapter;

import menu.PlaybackMenuCallback;

import contract.DeviceListContract;
import contract.PlayWindowPresenter;

import state.AppState;
import cache.PlaybackCache;

import handler.CallbackHandler;

import executor.TaskExecutors;

import window.WindowHelper;

import playback.device.PathBuilder;

import common.PlaybackConfig;

/**
 * 播放窗口的包装类
 */
public abstract class PlayWindowBaseFragment<P extends PlayWindowPresenter> extends TitlebarBaseFragment<P> implements DeviceListContract, PlayWindowListener {

    protected ViewGroup windowContainer;
    protected PlaybackMenuCallback windowController;
    protected PlaybackMenuCallback secondaryController;
    protected PlaybackMenuCallback tertiaryController;
    @BindView(R.id.gv_windows) protected PagedDragDropGrid mPagedDragDropGrid;

    public PhotoViewController photoViewer;
    protected PlayWindowAdapter adapter;
    /**
     * Static, so every instance of this fragment and its subclasses shares one set of
     * selected-window flags.
     */
    public static SparseBooleanArray selectedWindows = new SparseBooleanArray();

    protected final int maxWindowCount = 100;
    /**
     * Whether a refresh is waiting; onRefreshStateChanged passes its own argument to the menu
     * controller and does not read this field.
     */
    protected boolean hasPendingRefresh = false;
    protected boolean isAutoRefresh = true;
    protected boolean isFullscreen = false;
    /**
     * Makes onResume apply the current orientation only once; later changes arrive through
     * onConfigurationChanged.
     */
    private boolean hasAppliedOrientation = false;
    protected abstract void setFullscreenMode(boolean isFullscreen);
    public int focusedWindow = -1;
    public boolean isPlaying = true;
    /**
     * Per-cell flags kept for subclasses; this class never reads or writes them.
     */
    protected SparseBooleanArray cachedCells = new SparseBooleanArray();
    private final MenuState menuState = new MenuState();

    /**
     * Compares against the trimmed current text, so a label that differs only by surrounding
     * spaces is left as it is and no redundant setText runs.
     */
    private void setTextIfChanged(TextView tv, String text) {
        if (!text.equals(tv.getText().toString().trim())) tv.setText(text);
    }

    /**
     * Runs the player's custom function on the work executor so the calling thread does not wait
     * on it. The output bytes go into a Bundle under "result" with what = 1, and the Message is
     * sent to a CallbackHandler that wraps the listener.
     */
    public static void callCustomFuncAsync(final PlayerCore player, final int funType, final byte[] argInput, OperationCallback listener) {
        final CallbackHandler handler = new CallbackHandler(listener);
        TaskExecutors.getInstance().workExecutor().execute(new Runnable() {
            @Override
            public void run() {
                byte[] argOutput = player.CallCustomFunc(funType, argInput);
                Message message = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putByteArray("result", argOutput);
                message.setData(bundle);
                message.what = 1;
                handler.sendMessage(message);
            }
        });
    }

    @Override
    public void onStartPreview() {
        // Flag raised before the presenter starts preview so that shared app state records a
        // pending refresh.
        AppState.needsRefresh = true;
        getPresenter().startPreview();
    }

    @Override
    public void onLayoutChanged(int currentPage, int totalPage) {
        // Page 0 and page 2 allow dragging, page 1 turns it off, and any other page leaves the
        // current drag setting unchanged.
        switch (currentPage) {
            case 0:
                mPagedDragDropGrid.setDragEnabled(true);
                break;

            case 1:
                mPagedDragDropGrid.setDragEnabled(false);
                break;

            case 2:
                mPagedDragDropGrid.setDragEnabled(true);
                break;
        }

        // Pending cells belong to the old layout, so they are dropped before image views are
        // looked up again for every channel that has a player.
        getPlayWindowInfo().getPendingCells().clear();

        for (Iterator iterator = getPresenter().getDeviceList().getPlayers().keySet().iterator(); iterator.hasNext(); ) {
            Integer channel = (Integer) iterator.next();
            getImageView(channel);
        }
    }

    public int getWindowCount() {
        return getPresenter().getChannelInfo().getWindowCount();
    }

    /**
     * For a fixed preview the position is already the window index. Otherwise the page offset is
     * added: position 1 on page 2 with 4 columns gives 1 + 2 * 4 = 9.
     */
    public int computeWindowIndex(int position, boolean isFixedPreview) {
        return isFixedPreview ? position : position + getPlayWindowInfo().getCurrentPage() * getPlayWindowInfo().getColumns();
    }

    public void clearAllWindowFlags() {
        // Each flagged window is reset through clearWindowRecord, which also removes its record
        // icon, and the flag map is emptied afterwards. The reset only overwrites existing keys,
        // so the loop bound does not shift while it runs.
        for (int i = 0; i < getDeviceList().getPlaybackFlags().size(); i++) {
            clearWindowRecord(getDeviceList().getPlaybackFlags().keyAt(i));
        }
        getDeviceList().getPlaybackFlags().clear();
    }

    /**
     * Removes the record icon from the layout inside a grid cell. The changed layout is stored in
     * the layout cache under the same position so cached copies lose the icon too.
     */
    public void removeRecordIcon(int position) {
        View view = mPagedDragDropGrid.getItemView(position);
        if (!(view instanceof ViewGroup)) return;

        // A cell's first child is its RelativeLayout; a cell without one is skipped.
        RelativeLayout relativeLayout = (RelativeLayout) ((ViewGroup) view).getChildAt(0);
        if (relativeLayout == null) return;

        ImageView icon = relativeLayout.findViewById(R.id.iv_dev_record);
        if (icon != null) {
            icon.setVisibility(View.GONE);
            relativeLayout.removeView(icon);
            getPlayWindowInfo().getLayoutCache().put(position, relativeLayout);
        }
    }

    @Override
    public void onSelectionChanged(int previousWindowIndex, int newWindowIndex) {
        View previousView = WindowHelper.findWindowLayout(previousWindowIndex, getPlayWindowInfo());
        if (previousView != null) previousView.setBackgroundResource(R.drawable.play_sharp_round_rect_unselected_window);

        View newView = WindowHelper.findWindowLayout(newWindowIndex, getPlayWindowInfo());
        if (newView != null) newView.setBackgroundResource(R.drawable.play_sharp_round_rect_selected_window);
    }

    @Override
    public void onPlayStateChanged(int windowIndex, boolean isPlaying) {
        // The window is started or stopped first, and then the menu's play button shows the new
        // state.
        updateWindowState(windowIndex, isPlaying);
        windowController.updatePlayState(isPlaying);
    }

    @Override
    public void clearWindowImage(int windowIndex) {
        // Clears the frame shown in the window and caches its layout, so a cached copy shows a
        // blank image too.
        ImageView imageView = getWindowImageView(windowIndex);
        if (imageView == null) return;

        imageView.setImageBitmap(null);

        RelativeLayout relativeLayout = getWindowLayout(windowIndex);
        if (relativeLayout != null) {
            getPlayWindowInfo().getLayoutCache().put(windowIndex, relativeLayout);
        }
    }

    @Override
    public void initAdapter(boolean isFixedPreview, int playbackWindowCount) {
        // The adapter gets the same ChannelInfo and DeviceListState as this fragment, so both work
        // on one shared window model.
        adapter = new PlayWindowAdapter(getHostActivity(), getPlayWindowInfo(), getDeviceList(), this, isFixedPreview, playbackWindowCount);
        mPagedDragDropGrid.setAdapterOnly(adapter);
    }

    @Override
    public PagedDragDropGrid getPagedDragDropGrid() {
        return mPagedDragDropGrid;
    }

    @Override
    public void updateWindowState(int windowIndex, boolean isPlaying) {
        if (isPlaying) {
            WindowHelper.startWindowPlay(getHostActivity(), windowIndex, getPresenter().getChannelInfo());
        } else {
            WindowHelper.stopWindowPlay(windowIndex, getPresenter().getChannelInfo());
        }
    }

    /**
     * Status texts are cleared so updateDeviceName rebuilds every label for the new orientation,
     * and an open MainActivity menu is hidden first.
     */
    public void handleOrientation(int orientation) {
        getPlayWindowInfo().getStatusTexts().clear();

        if (getHostActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getHostActivity();
            if (activity.isMenuVisible()) activity.hideMenu();
        }

        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                ((MainActivity) getHostActivity()).showFullscreenBar(null);
                // Landscape hides the status bar and portrait clears the flag again.
                getHostActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // AppState keeps width and height for the current orientation, so they are swapped
                // only when they disagree with it; a second call with the same orientation leaves
                // them alone.
                if (AppState.getWidth() < AppState.getHeight()) swapScreenDimensions();
                setFullscreenMode(true);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                ((MainActivity) getHostActivity()).showPortraitBar(null);
                getHostActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if (AppState.getWidth() > AppState.getHeight()) swapScreenDimensions();
                setFullscreenMode(false);
                break;
        }
    }

    @Override
    public void onRefreshStateChanged(boolean hasPendingRefresh) {
        windowController.updateRefreshState(hasPendingRefresh);
    }

    @Override
    public void onPlayerStopped() {
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
    }

    /**
     * Detaches the RelativeLayout from each cell on the current page and stores it in the layout
     * cache under its window index. With page 1 and 4 windows per page, indices 4 to 7 are
     * handled. Cells that aren't PlayCellLayout or have no child are skipped.
     */
    protected void cacheVisibleCells() {
        if (mPagedDragDropGrid == null) return;

        int pageSize = getPresenter().getChannelInfo().getCurrentPage() * getPresenter().getChannelInfo().getLayoutCount();
        for (int i = pageSize; i < pageSize + getPresenter().getChannelInfo().getLayoutCount(); i++) {
            if (mPagedDragDropGrid.getItemView(i) instanceof PlayCellLayout) {
                PlayCellLayout child = (PlayCellLayout) mPagedDragDropGrid.getItemView(i);
                if (child == null) continue;

                RelativeLayout relativeLayout = (RelativeLayout) child.getChildAt(0);
                if (relativeLayout == null) continue;

                child.detachChild(relativeLayout);
                getPresenter().getChannelInfo().getLayoutCache().put(i, relativeLayout);
            }
        }
    }

    public void selectWindow(int channel) {
        // The player for the channel becomes the presenter's current player even when the window's
        // layout is missing and the highlight doesn't move.
        PlayerCore core = getDeviceList().getPlayers().get(channel);
        setCurrentPlayer(core);

        // The highlight is removed from the window recorded in PlaybackCache.current. That
        // record is replaced only when the new window's layout exists.
        View lastView = WindowHelper.findWindowLayout(PlaybackCache.current.position, getPlayWindowInfo());
        if (lastView != null) {
            lastView.setBackgroundResource(R.drawable.play_sharp_round_rect_unselected_window);
        }

        // The new highlight and the PlaybackCache.current update are wrapped in a try, so any
        // exception is printed and selection stays as it was.
        try {
            View newView = WindowHelper.findWindowLayout(channel, getPlayWindowInfo());
            if (newView != null) {
                PlaybackCache.current = new SelectedWindow(getPlayWindowInfo().getColumns(), getPlayWindowInfo().getRows(), channel);
                newView.setBackgroundResource(R.drawable.play_sharp_round_rect_selected_window);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public PlaybackMenuCallback getMenuController() {
        return windowController;
    }

    /**
     * The window state under the playback page's name (the same as getPlayWindowInfo()).
     */
    public ChannelInfo getWindowController() {
        return getPlayWindowInfo();
    }

    public PlayerCore getPlayer() {
        return getPresenter().getPlayer();
    }

    /**
     * Single source of the window model; most methods here read ChannelInfo through the presenter
     * on each call instead of keeping a copy.
     */
    public ChannelInfo getPlayWindowInfo(){
        return getPresenter().getChannelInfo();
    }

    public DeviceListState getDeviceList() {
        return getPresenter().getDeviceList();
    }

    protected RelativeLayout getWindowLayout(int i) {
        return WindowHelper.findWindowLayout(i, getPlayWindowInfo());
    }

    protected ImageView getWindowImageView(int i) {
        return WindowHelper.findWindowImage(i, getPlayWindowInfo());
    }

    /**
     * Returns null when the grid has no PlayCellLayout at this index, for example an index off the
     * built pages.
     */
    protected PlayCellLayout getPlayCellLayout(int i) {
        View mgrView = mPagedDragDropGrid.getItemView(i);
        if (mgrView instanceof PlayCellLayout) {
            return (PlayCellLayout) mgrView;
        }
        return null;
    }

    @Override
    public void setWindowLoading(int index, boolean show) {
        RelativeLayout relativeLayout = null;
        // In PlaybackFragment with PlaybackConfig.isEnabled the detached layout from the cache is
        // used first, and a layout not in the cache is looked up in the grid.
        if (this instanceof PlaybackFragment) {
            if (PlaybackConfig.isEnabled) {
                relativeLayout = (RelativeLayout) getPlayWindowInfo().getLayoutCache().get(index);
            }
        }
        if (relativeLayout == null) relativeLayout = getWindowLayout(index);
        if (relativeLayout == null) return;

        ProgressBar progress = relativeLayout.findViewById(R.id.progressbarid);
        if (show) {
            if (progress == null) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The spinner is a third of a cell, halved in the single-window layout. A 300 px
                // cell gives 100 px, or 50 px there. Integer division drops any remainder.
                params.height = params.width = WindowHelper.getCellSize(getHostActivity(), getPlayWindowInfo()) / 3;

                if (getPlayWindowInfo().getLayoutCount() == 1) {
                    params.width /= 2;
                    params.height /= 2;
                }

                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                progress = new ProgressBar(getHostActivity());
                progress.setId(R.id.progressbarid);
                progress.setLayoutParams(params);
                relativeLayout.addView(progress);
            }
        } else {
            if (progress != null) {
                progress.setVisibility(View.GONE);
                relativeLayout.removeView(progress);
            }
        }
    }

    @Override
    public void setRefreshIconVisible(int index, boolean show) {
        RelativeLayout relativeLayout = null;
        if (this instanceof PlaybackFragment) {
            if (PlaybackConfig.isEnabled) {
                relativeLayout = (RelativeLayout) getPlayWindowInfo().getLayoutCache().get(index);
            }
        }
        if (relativeLayout == null) relativeLayout = getWindowLayout(index);
        if (relativeLayout == null) return;

        ImageView refreshIcon = relativeLayout.findViewById(R.id.refreshid);
        if (show) {
            if (refreshIcon == null) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.height = params.width = WindowHelper.getCellSize(getHostActivity(), getPlayWindowInfo()) / 3;

                if (getPlayWindowInfo().getLayoutCount() == 1) {
                    params.width /= 2;
                    params.height /= 2;
                }

                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                refreshIcon = new ImageView(getHostActivity());
                refreshIcon.setId(R.id.refreshid);
                refreshIcon.setLayoutParams(params);
                refreshIcon.setImageResource(R.drawable.selector_btn_refresh);
                // The window index is stored as the tag because the click handler reads it from
                // the view instead of capturing a variable.
                refreshIcon.setTag(index);

                ImageView imageView = relativeLayout.findViewById(R.id.preview_image_id);
                if (imageView != null) imageView.setImageResource(R.color.black);

                refreshIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Debounces by view id, so quick repeated taps on refresh buttons are
                        // dropped.
                        if (ClickUtils.isFastClick(v.getId())) return;
                        int index = (int) v.getTag();
                        final PlayerCore player = getDeviceList().getPlayers().get(index);
                        if (player != null) {
                            // Each emitted true or false value from startPlayer triggers Play and
                            // turns off clean-last-view; errors and completion are ignored.
                            getPresenter().startPlayer(player, true).subscribe(new Observer<Boolean>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                }

                                @Override
                                public void onNext(Boolean aBoolean) {
                                    player.Play();
                                    player.SetbCleanLastView(false);
                                }

                                @Override
                                public void onError(Throwable e) {
                                }

                                @Override
                                public void onComplete() {
                                }
                            });
                        }
                    }
                });
                relativeLayout.addView(refreshIcon);
            }
        } else {
            if (refreshIcon != null) {
                refreshIcon.setVisibility(View.GONE);
                relativeLayout.removeView(refreshIcon);
            }
        }
    }

    @Override
    public void updateDeviceName(int windowIndex, int statusTextResId, int mode) {
        PlayCellLayout child = getPlayCellLayout(windowIndex);
        if (child == null) return;

        TextView textView = child.findViewById(R.id.device_name);
        Device device = getDeviceList().getDevices().get(windowIndex);
        String currentText = getPresenter().getChannelInfo().getStatusTexts().get(windowIndex);

        // Java precedence reads this as (stored text present and resource id negative) or no
        // device, and both cases clear the label and store an empty status.
        if (!TextUtils.isEmpty(currentText) && statusTextResId < 0 || device == null) {
            getPresenter().getChannelInfo().getStatusTexts().put(windowIndex, "");
            setTextIfChanged(textView, "");
            return;
        }

        // Runs only when no status is stored yet or a positive resource id is given; otherwise the
        // current label stays.
        if (TextUtils.isEmpty(currentText) || statusTextResId > 0) {
            if (mode == 0) {
                // In mode 0 a stopped device, or stop-all on the channel, shows the device name
                // followed by the stop text. A running device has its label cleared once.
                if (!getPresenter().getChannelInfo().isStopAll()) {
                    if (device.isStop()) {
                        setTextIfChanged(textView, device.getDevicename() + "  " + getString(R.string.stop));
                        getPlayWindowInfo().getStatusTexts().put(windowIndex, getString(R.string.stop));
                    } else {
                        // A single space is stored as a marker for a cleared label, so later calls
                        // in this state skip the rewrite.
                        if (!" ".equals(currentText)) {
                            setTextIfChanged(textView, "");
                            getPlayWindowInfo().getStatusTexts().put(windowIndex, " ");
                        }
                    }
                } else {
                    setTextIfChanged(textView, device.getDevicename() + "  " + getString(R.string.stop));
                    getPlayWindowInfo().getStatusTexts().put(windowIndex, getString(R.string.stop));
                }
            } else {
                // In any other mode the label shows the device name, two spaces and the text of
                // the given resource.
                setTextIfChanged(textView, device.getDevicename() + "  " + getString(statusTextResId));
                getPlayWindowInfo().getStatusTexts().put(windowIndex, getString(statusTextResId));
            }
        }
    }

    public boolean isPlayerReady() {
        return PathBuilder.isReady(getPlayer());
    }

    @Override
    public void setAddDeviceIconVisible(int index, boolean show) {
        RelativeLayout relativeLayout = null;
        if (this instanceof PlaybackFragment) {
            if (PlaybackConfig.isEnabled) {
                relativeLayout = (RelativeLayout) getPlayWindowInfo().getLayoutCache().get(index);
            }
        }
        if (relativeLayout == null) relativeLayout = getWindowLayout(index);
        if (relativeLayout == null) return;

        ImageView addIcon = relativeLayout.findViewById(R.id.adddeviceid);
        if (show) {
            if (addIcon == null) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.height = params.width = WindowHelper.getCellSize(getHostActivity(), getPlayWindowInfo()) / 3;

                if (getPlayWindowInfo().getLayoutCount() == 1) {
                    params.width /= 2;
                    params.height /= 2;
                }

                // Unlike the other overlays, this uses the one-argument addRule, which Android
                // treats as RelativeLayout.TRUE.
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                addIcon = new ImageView(getHostActivity());
                addIcon.setId(R.id.adddeviceid);
                addIcon.setImageResource(R.drawable.selector_btn_addcam2);
                addIcon.setLayoutParams(params);
                addIcon.setTag(index);
                addIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the id-less debounce, unlike the refresh button.
                        if (ClickUtils.isFastClick()) {
                            return;
                        }
                        int position = (int) v.getTag();
                        onAddDevice(position);
                    }
                });
                relativeLayout.addView(addIcon);
            }
        } else {
            if (addIcon != null) {
                addIcon.setVisibility(View.GONE);
                relativeLayout.removeView(addIcon);
            }
        }
    }

    public abstract void onAddDevice(int position);

    public void clearWindowRecord(int window) {
        // A missing key reads as -1, so the flag is reset and the icon removed only for windows
        // that hold a flag.
        if (getDeviceList().getPlaybackFlags().get(window, -1) != -1) {
            getDeviceList().getPlaybackFlags().put(window, -1);
            removeRecordIcon(window);
        }
    }

    @Override
    public void scrollToWindow(int windowIndex) {
        mPagedDragDropGrid.scrollToPage(windowIndex);
    }

    @Override
    public void setSlideEnabled(boolean enable) {
        mPagedDragDropGrid.setSlipEnable(enable);
    }

    /**
     * Swaps width and height in place through sum and differences. Width 1080 and height 1920 go
     * to width 3000, then height 3000 - 1920 = 1080, then width 3000 - 1080 = 1920.
     */
    public void swapScreenDimensions() {
        AppState.setWidth(AppState.getHeight() + AppState.getWidth());
        AppState.setHeight(AppState.getWidth() - AppState.getHeight());
        AppState.setWidth(AppState.getWidth() - AppState.getHeight());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The layout is refreshed only while the fragment is visible, and then the orientation
        // handling runs for the new configuration.
        if (!isHidden()) getPresenter().refreshLayout(true);
        handleOrientation(newConfig.orientation);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPresenter().pausePlayback();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A hidden fragment neither applies orientation nor resumes playback; onPause still pauses
        // it.
        if (isHidden()) return;

        if (!hasAppliedOrientation) {
            hasAppliedOrientation = true;
            handleOrientation(getResources().getConfiguration().orientation);
        }

        getPresenter().resumePlayback();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getHostActivity() instanceof MainActivity) {
            // Re-lay out the play windows whenever the system bars are shown or hidden
            getHostActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    Logger.debug("VISIBILITY = " + visibility);
                    AppState.systemUiVisibility = visibility;
                    ScreenUtil.systemUiVisibility = visibility;
                    SystemUtils.updateSystemUi(getHostActivity());
                    if (mPagedDragDropGrid != null) {
                        if (WindowHelper.isSingleWindowMode(getPresenter().getChannelInfo())) {
                            mPagedDragDropGrid.resetLayout();
                        } else {
                            mPagedDragDropGrid.setDragEnabled(true);
                        }
                        cacheVisibleCells();
                    }
                    PagedDragDropGrid.needsRelayout = true;
                }
            });
        }
    }

    public void releasePhotoViewer() {
        // Releases the viewer and drops the reference, so a second call does nothing.
        if (photoViewer != null) {
            photoViewer.release();
            photoViewer = null;
        }
    }

    @Override
    public ImageView findWindowImage(final int windowIndex) {
        // The helper lookup in the window model comes first, and getImageView is the fallback;
        // null means neither found an image.
        ImageView imageView = WindowHelper.findWindowImage(windowIndex, getPlayWindowInfo());
        if (imageView != null) return imageView;

        imageView = getImageView(windowIndex);
        if (imageView != null) return imageView;

        return null;
    }

    public void setMenuAboveAnchor(View bottomMenu, boolean aboveAnchor) {
        // RelativeLayout.ABOVE with anchor 0 removes the rule, so the menu goes back to its
        // default position.
        if (bottomMenu == null) return;

        if (aboveAnchor) {
            ((RelativeLayout.LayoutParams) bottomMenu.getLayoutParams()).addRule(RelativeLayout.ABOVE, R.id.menu_layout_container);
        } else {
            ((RelativeLayout.LayoutParams) bottomMenu.getLayoutParams()).addRule(RelativeLayout.ABOVE, 0);
        }
    }

    public void setBottomMenuBackground(View windowBar, boolean isFullscreen, boolean isTransparent) {
        // In fullscreen the bar uses the landscape color at alpha 100 of 255, so video shows
        // through. Otherwise it is fully opaque in either the menu color or white. Alpha is set
        // after the color because setBackgroundColor replaces the background drawable.
        if (isFullscreen) {
            windowBar.setBackgroundColor(getResources().getColor(R.color.play_bottom_menu_bg_landscape));
            windowBar.getBackground().setAlpha(100);
        } else {
            if (isTransparent) {
                windowBar.setBackgroundColor(getResources().getColor(R.color.bottom_menu_bg));
            } else {
                windowBar.setBackgroundColor(Color.WHITE);
            }
            windowBar.getBackground().setAlpha(255);
        }
    }

    public void setCurrentPlayer(PlayerCore core) {
        getPresenter().setCurrentPlayer(core);
    }

    /** Shows the page of the window state and, with updateRes, selects the window at position. */
    public void refreshWindow(boolean updateRes, int position) {
        mPagedDragDropGrid.restorePage(getPlayWindowInfo().getCurrentPage());
        if (updateRes) selectWindow(position);
    }

    public MenuState getMenuState() {
        return menuState;
    }
}
