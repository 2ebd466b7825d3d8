/*
 * Runs the bottom button menu of a playback screen as a fragment nested inside a PlaybackFragment,
 * which it reaches through getParentFragment. Button clicks go either to that parent fragment or
 * to its presenter. In onCreateView the panel hands the parent a PlaybackMenuCallback, and the
 * parent uses it to push sound, pause, record and speed state back into the button icons. Zoom has
 * two sides: in picture mode it is the static zoomActive flag, and otherwise it is the presenter's
 * isLocked; toggleWindowMode switches between zoomed and normal, and restorePlayback undoes a
 * zoom. onCreateView must run before any click, because it binds the views and sets
 * playbackFragment.
 */
package com.taltalia.eye.playback.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.velvelix.mvpart.util.ClickUtils;
import com.velvelix.mvpart.util.DensityUtil;
import com.velvelix.mvpart.util.ScreenUtil;
import com.taltalia.eye.publico.entity.ChannelInfo;
import com.taltalia.eye.publico.widget.BadgeImageView;
import com.taltalia.eye.publico.widget.MenuScrollPanel;
import com.taltalia.eye.publico.widget.photoview.PhotoViewAttacher;
import com.ramona0.eye.R;

import state.AppState;

import menu.OnMenuScrollListener;

import menu.PlaybackMenuCallback;

import window.WindowHelper;

import com.taltalia.eye.publico.entity.PlaybackSpeed;

import presenter.PlaybackPresenter;

public class PlayBackBottomMenuPanel extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener, View.OnClickListener, OnMenuScrollListener {

    Unbinder unbinder;
    /**
     * Static, so every instance shares it: it is the picture-mode zoom flag, set by
     * startDigitalZoom and cleared by restorePlayback or the close button.
     */
    public static boolean     zoomActive;
    private View                       rootView;
    private MenuScrollPanel scrollPanel;

    private ImageView leftPull;
    private ImageView rightPull;
    private ViewTreeObserver viewTreeObserver;

    /**
     * Width of the scroll panel's button row, the panel's first child; it is both the scroll
     * target and the basis of the arrow limits in onScrolled.
     */
    private int childWidth;                                       // 子控件的宽度

    /**
     * Visible width of the scroll panel; it is set only in onGlobalLayout and stays 0 before the
     * first layout.
     */
    private int viewWidth;
    //录像
    public ImageView            recordButton;
    //音频通道
    public ImageView            soundButton;
    //暂停
    public ImageView            pauseButton;
    //关闭
    public ImageView            closeButton;
    //截图
    public ImageView            captureButton;
    //前一张图片
    public ImageView			prePhotoButton;
    //后一张图片
    public ImageView 			nextPhotoButton;

    @BindView(R.id.playback_iv_menu_rewind_speed)
    BadgeImageView ivRewindSpeed;
    @BindView(R.id.playback_iv_menu_forward_speed)
    BadgeImageView ivForwardSpeed;
    @BindView(R.id.playback_iv_menu_jump_preview)
    ImageView ivJumpPreview;

    /**
     * Created in onCreateView and registered with the parent; its setZoomed does nothing.
     */
    private PlaybackMenuCallback menuListener;

    /**
     * 10 dp in pixels; it is the scroll margin at which the pull arrows switch in onScrolled.
     */
    private int edgePadding;

    /**
     * 当前回放的频道控制器
     */
    private PlaybackPresenter playbackController;


    /**
     * Resolves the parent once and keeps it; the cast requires the parent to be a
     * PlaybackFragment, and the result is null when there is no parent.
     */
    private PlaybackFragment getPlaybackFragment() {
        if (playbackFragment == null) {
            playbackFragment = (PlaybackFragment) getParentFragment();
        }
        return playbackFragment;
    }

    /**
     * 父容器Fragment 回放
     */
    private PlaybackFragment playbackFragment;

    /**
     * 获取当前回放频道的控制器
     */
    private PlaybackPresenter getPlaybackController(){
        // The first presenter obtained is kept, so later calls return that same object even if the
        // parent's getPresenter returns a different one.
        if (playbackController == null){
            playbackController = getPlaybackFragment().getPresenter();
        }
        return playbackController;
    }

    private void initViews() {
        // The scroll panel's first child is the button row that updateItemWidths resizes.
        scrollPanel = (MenuScrollPanel) rootView.findViewById(R.id.hscroll_layout);
        leftPull = (ImageView) rootView.findViewById(R.id.leftpull);
        rightPull = (ImageView) rootView.findViewById(R.id.rightpull);
        captureButton = (ImageView) rootView.findViewById(R.id.menu_capture);
        recordButton = (ImageView) rootView.findViewById(R.id.menu_record);
        soundButton = (ImageView) rootView.findViewById(R.id.menu_sound);
        pauseButton = (ImageView) rootView.findViewById(R.id.menu_pause);
        closeButton = (ImageView) rootView.findViewById(R.id.menu_close);
        prePhotoButton = rootView.findViewById(R.id.playback_iv_menu_pre_photo);
        nextPhotoButton = rootView.findViewById(R.id.playback_iv_menu_next_photo);
    }

    /**
     * playbackFragment是否可用
     */
    private boolean hasPlaybackFragment() {
        return getPlaybackFragment() != null;
    }

    /*
       按屏幕宽度分配菜单按钮的宽度
    */
    private void updateItemWidths() {
        // Phones split the screen evenly, e.g. 1080 px: 7 items give 154 px each, 9 items give 120
        // px. Tablets always use width/5, so the row is 7/5 or 9/5 of the screen and scrolls.
        // Integer division can leave a few pixels unused, e.g. 1000/6 = 166, row 996.
        int width = AppState.screenWidth;
        int itemCount = PlaybackPresenter.isPicMode ? 7 : 9;
        int itemWidth = ScreenUtil.isTablet(getContext()) ? (width / 5) : (width / itemCount);

        int menuWidth = itemWidth * itemCount;

        // The row width comes from itemCount, but every child, including GONE ones, receives
        // itemWidth.
        ViewGroup menuLayout = (ViewGroup) scrollPanel.getChildAt(0);
        ViewGroup.LayoutParams containerParams = menuLayout.getLayoutParams();
        containerParams.width = menuWidth;
        menuLayout.setLayoutParams(containerParams);

        for (int i = 0, size = menuLayout.getChildCount(); i < size; i++) {
            View menuButton = menuLayout.getChildAt(i);
            ViewGroup.LayoutParams buttonParams = menuButton.getLayoutParams();
            buttonParams.width = itemWidth;
            menuButton.setLayoutParams(buttonParams);
        }
    }

    private void bindClickListeners() {
        captureButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        soundButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        prePhotoButton.setOnClickListener(this);
        nextPhotoButton.setOnClickListener(this);
        rootView.findViewById(R.id.menu_digitalZoom).setOnClickListener(this);
        scrollPanel.setScrollListener(this);
    }

    /**
     * Undoes any zoom, redraws the windows, then relabels each window that has data as playing or
     * paused; it reads the playbackFragment field directly, so it relies on onCreateView having
     * set it.
     */
    public void updatePlayButtons() {
        restorePlayback(false);
        playbackFragment.refreshWindowViews();
        // Windows are indexed 0 to 3, and hasDataMap and pausedMap are keyed by that index.
        for (int i = 0; i < 4; i++) {
            if (PlaybackFragment.hasDataMap.get(i)) {
                if (!PlaybackFragment.pausedMap.get(i)) {
                    getPlaybackFragment().setWindowStatus(i, R.string.playing, 2);
                } else {
                    getPlaybackFragment().setWindowStatus(i, R.string.pause, 6);
                }
                if(PlaybackFragment.pausedMap != null){
                    // The icon always reflects the current channel's window: the play drawable
                    // when paused, the stop drawable when playing. It is rewritten with the same
                    // result for every window that has data.
                    if (PlaybackFragment.pausedMap.get(getCurrentChannel().getWindowIndex())) {
                        pauseButton.setImageResource(R.drawable.selector_playback_btn_play);
                    } else {
                        pauseButton.setImageResource(R.drawable.selector_playback_btn_stop);
                    }
                }
            }
        }
    }

    /*
       恢复放大的回放窗口，并确保恢复显示
    */
    public void restorePlayback(boolean isPlaying) {
        // The isPlaying argument is not read. In video mode it acts only if the controller reports
        // window 2 available; in picture mode only if zoomActive, which it clears before releasing
        // the photo viewer.
        if (!PlaybackPresenter.isPicMode) {
            if (getPlaybackController().isWindowAvailable(2)) {
                playbackFragment.selectWindowMode(4);
                if (ScreenUtil.isTablet(getContext())) {
                    playbackFragment.updateTypeIcon(true);
                }
            }
        } else {
            if(zoomActive) {
                zoomActive = false;
                playbackFragment.releasePhotoViewer();
                playbackFragment.selectWindowMode(4);
                if (ScreenUtil.isTablet(getContext())) {
                    playbackFragment.updateTypeIcon(true);
                }
            }
        }
    }

    /**
     * Asks the parent's current presenter each time rather than the cached controller; returns
     * null when there is no parent.
     */
    public ChannelInfo getCurrentChannel() {
        return !hasPlaybackFragment() ? null : getPlaybackFragment().getPresenter().getChannelInfo();
    }

    /**
     * True only with a parent present and the controller locked; the picture-mode zoomActive flag
     * is not part of this check.
     */
    public boolean isZoomed() {
        return hasPlaybackFragment() && getPlaybackController().isLocked();
    }

    /*
        数字放大回放窗口
     */
    public void startDigitalZoom() {
        // zoomActive and the time shaft are set before the image lookup. If no window image
        // exists, zoomActive is cleared again, as no zoom viewer is made, and the method returns.
        zoomActive = true;
        playbackFragment.updateTypeIcon(true);
        // The index is read once here and reused for the data check and for openWindow further
        // down.
        int windowIndex = getCurrentChannel().getWindowIndex();
        ImageView selectedZoomImage = WindowHelper.getWindowImage(getCurrentChannel().getWindowIndex(), getCurrentChannel());
        if (selectedZoomImage == null) {
            zoomActive = false;
            return;
        }
        // Stored on the parent so that restorePlayback and the close button can release it later.
        playbackFragment.photoViewer = new PhotoViewAttacher(selectedZoomImage);
        playbackFragment.photoViewer.attachTo(playbackFragment);
        playbackFragment.selectWindowMode(1);

        playbackFragment.refreshWindowViews();

        // A window that already has data only gets its status relabelled; a window without data is
        // opened through the presenter.
        if (PlaybackFragment.hasDataMap.get(windowIndex)) {
            // resume
            if (!PlaybackFragment.pausedMap.get(windowIndex)) {
                getPlaybackFragment().setWindowStatus(windowIndex, R.string.playing, 2);
            } else {
                getPlaybackFragment().setWindowStatus(windowIndex, R.string.pause, 6);
            }
        } else {
            // open player
            getPlaybackController().openWindow(windowIndex);
        }
    }

    /*
        数字放大模式下显示的按钮
     */
    public void showZoomMenu() {
        // Hides record, sound and both speed buttons and shows photo navigation; capture, pause,
        // close and jump preview keep their state. requestLayout makes the scroll panel measure
        // again.
        recordButton.setVisibility(View.GONE);
        soundButton.setVisibility(View.GONE);
        ivRewindSpeed.setVisibility(View.GONE);
        ivForwardSpeed.setVisibility(View.GONE);
        prePhotoButton.setVisibility(View.VISIBLE);
        nextPhotoButton.setVisibility(View.VISIBLE);
        scrollPanel.requestLayout();
    }

    /*
        恢复回放模式下的按钮显示
     */
    public void showPlaybackMenu() {
        // Exact inverse of showZoomMenu.
        prePhotoButton.setVisibility(View.GONE);
        nextPhotoButton.setVisibility(View.GONE);
        recordButton.setVisibility(View.VISIBLE);
        soundButton.setVisibility(View.VISIBLE);
        ivRewindSpeed.setVisibility(View.VISIBLE);
        ivForwardSpeed.setVisibility(View.VISIBLE);
        scrollPanel.requestLayout();
    }

    @Override
    public void onClick(View v) {
        // A click is dropped when ClickUtils.isFastClick flags it for this view id.
        if (ClickUtils.isFastClick(v.getId())) {
            return;
        }
        // The parent is resolved here as well, so clicks work even before getPlaybackFragment has
        // been called.
        if (playbackFragment == null) {
            playbackFragment = (PlaybackFragment) getParentFragment();
        }
        int viewId = v.getId();
        switch (viewId) {
            case R.id.menu_capture:
                playbackFragment.snapPicture();
                break;
            case R.id.menu_sound:
                getPlaybackController().toggleSound();
                break;
            case R.id.menu_record:
                getPlaybackController().toggleRecord();
                break;
            case R.id.menu_pause:
                playbackFragment.showPlayingControls(false);
                break;
            case R.id.menu_close:
                // Close undoes a locked video zoom; in picture mode it also clears the flag,
                // releases the viewer and resets the window mode. It then calls the no-op
                // setZoomed and stops playback.
                if (getPlaybackController().isLocked()) {
                    restorePlayback(false);
                }
                if(PlaybackPresenter.isPicMode){
                    zoomActive = false;
                    if(playbackFragment.photoViewer != null){
                        playbackFragment.photoViewer.release();
                    }
                    playbackFragment.selectWindowMode(4);
                }
                menuListener.setZoomed(false);
                playbackFragment.stopPlayback(false,true);
                break;
            case R.id.playback_iv_menu_next_photo:
                playbackFragment.nextPicture();
                break;
            case R.id.playback_iv_menu_pre_photo:
                playbackFragment.previousPicture();
                break;
            case R.id.menu_digitalZoom:
                toggleWindowMode();
                break;
            default:
                break;
        }
    }

    /**
     * Digital zoom of the selected window on or off: the zoom button, or a double tap in picture
     * mode.
     */
    public void toggleWindowMode() {
        // Toggles zoom. This windowIndex comes from the cached controller's channel, while
        // isZoomed asks the controller whether a zoom is on.
        int windowIndex = getPlaybackController().getChannelInfo().getWindowIndex();

        // A zoom starts only when neither the video zoom (isLocked) nor the picture zoom
        // (zoomActive) is on. Video mode also needs a ready player, and picture mode needs data in
        // the window.
        if (!isZoomed() && !zoomActive) {
            if(!PlaybackPresenter.isPicMode){
                if (playbackFragment.isPlayerReady()) {
                    getPlaybackController().startZoom(0, getCurrentChannel().getWindowIndex());
                    playbackFragment.selectWindowMode(1);
                    playbackFragment.updateTypeIcon(true);
                }
            }else{
                if (PlaybackFragment.hasDataMap.get(windowIndex)) {
                    startDigitalZoom();
                }
            }
        } else {
            // Any zoom that is on gets undone; picture mode then relabels all four windows and
            // sets the pause icon from the channel's window.
            restorePlayback(false);
            if(PlaybackPresenter.isPicMode){
                playbackFragment.refreshWindowViews();

                for (int i = 0; i < 4; i++) {
                    if (PlaybackFragment.hasDataMap.get(i)) {
                        if (!PlaybackFragment.pausedMap.get(i)) {
                            getPlaybackFragment().setWindowStatus(i, R.string.playing, 2);
                        } else {
                            getPlaybackFragment().setWindowStatus(i, R.string.pause, 6);
                        }
                    }
                }
                if(PlaybackFragment.pausedMap != null){
                    if (PlaybackFragment.pausedMap.get(windowIndex)) {
                        pauseButton.setImageResource(R.drawable.selector_playback_btn_play);
                    } else {
                        pauseButton.setImageResource(R.drawable.selector_playback_btn_stop);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 系统不小心回收掉fragment，则恢复显示状态
        if (savedInstanceState != null) {
            // The key is written by onSaveInstanceState. Committing hide or show keeps the
            // fragment's visibility after it is recreated.
            boolean isSupportHidden = savedInstanceState.getBoolean("STATE_SAVE_IS_HIDDEN");
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            if (isSupportHidden) {
                ft.hide(this);
            } else {
                ft.show(this);
            }
            ft.commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ButterKnife binds the three annotated fields first; initViews then finds the remaining
        // views.
        rootView = inflater.inflate(R.layout.playback_bottom_menu, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        edgePadding = DensityUtil.dp2px(getContext(),10.0F);
        initViews();
        bindClickListeners();

        // Removed again on its first call in onGlobalLayout, so the landscape scroll to the right
        // end happens only once.
        viewTreeObserver = scrollPanel.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(this);

        playbackFragment = (PlaybackFragment) getParentFragment();
        menuListener = new PlaybackMenuCallback() {

            @Override
            public void onRestore(boolean isPlaying) {
                restorePlayback(isPlaying);
            }

            @Override
            public void setZoomed(boolean zoomed) {
            }

            @Override
            public void setSoundState(boolean muted) {
                if (muted) {
                    soundButton.setImageResource(R.drawable.playback_btn_sound_pre);
                } else {
                    soundButton.setImageResource(R.drawable.selector_playback_btn_sound);
                }
            }

            @Override
            public void setPauseState(boolean isPause) {
                if (isPause) {
                    pauseButton.setImageResource(R.drawable.selector_playback_btn_play);
                } else {
                    pauseButton.setImageResource(R.drawable.selector_playback_btn_stop);
                }
            }

            @Override
            public void setRecordState(boolean isRecording) {
                if (isRecording) {
                    recordButton.setImageResource(R.drawable.live_btn_record_pre);
                } else {
                    recordButton.setImageResource(R.drawable.selector_playback_btn_record);
                }
            }

            @Override
            public void onRewindSpeedChanged(PlaybackSpeed speed) {
                // The rewind badge shows the label only at level -2, and the forward badge only at
                // level 1; every other level clears it to an empty string.
                String badgeValue = speed.getLevel()==-2 ? speed.getLabel() : "";
                ivRewindSpeed.setBadgeTextValue(badgeValue);
            }

            @Override
            public void onForwardSpeedChanged(PlaybackSpeed speed) {
                String badgeValue = speed.getLevel()== 1 ? speed.getLabel() : "";
                ivForwardSpeed.setBadgeTextValue(badgeValue);
            }
        };
        // Must come after menuListener is created, since the parent keeps this reference to push
        // button state.
        playbackFragment.setWindowController(menuListener);
        // Needs scrollPanel, which initViews sets.
        updateItemWidths();

        // When a measured width is already known in landscape, the scroll to the right end is
        // posted, so it runs after the current frame rather than before layout. Otherwise
        // onGlobalLayout scrolls there once the first layout gives the width.
        childWidth =  scrollPanel.getChildAt(0).getMeasuredWidth();
        if ((ScreenUtil.isLandscape()) && childWidth != 0){
            scrollPanel.post(new Runnable() {
                @Override
                public void run() {
                    scrollPanel.scrollTo(childWidth,0);
                }
            });
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the three bound fields and their listeners; a second unbind throws
        // IllegalStateException.
        unbinder.unbind();
    }

    @Override
    public void onGlobalLayout() {
        // Removed first so that later layouts never scroll the row back to the right end.
        scrollPanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        childWidth = scrollPanel.getChildAt(0).getWidth();
        viewWidth = scrollPanel.getWidth();
        if (ScreenUtil.isLandscape()) {
            // Scrolls to x equal to the row width, which is its right end.
            scrollPanel.scrollTo(childWidth, 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 当系统不小心把fragment回收掉时所要保存的状态(保存隐藏状态)
        outState.putBoolean("STATE_SAVE_IS_HIDDEN", isHidden());
    }

    @OnClick({R.id.playback_iv_menu_rewind_speed, R.id.playback_iv_menu_forward_speed, R.id.playback_iv_menu_jump_preview})
    public void onViewClicked(View view) {
        // Each of the three buttons toggles a matching state on the presenter.
        switch (view.getId()) {
            case R.id.playback_iv_menu_rewind_speed:
                getPlaybackController().toggleRewindSpeed();
                break;
            case R.id.playback_iv_menu_forward_speed:
                getPlaybackController().toggleForwardSpeed();
                break;
            case R.id.playback_iv_menu_jump_preview:
                getPlaybackController().toggleJumpPreview();
                break;
            default:
                break;
        }
    }

    /**
     * Item widths are recomputed on every scroll.
     */
    @Override
    public void onScrolled(int scrollX) {
        updateItemWidths();

        // 非平板不显示左右拉动提示
        if(!ScreenUtil.isTablet(getContext())) {
            leftPull.setVisibility(View.GONE);
            rightPull.setVisibility(View.GONE);
            return;
        }

        // Example: childWidth 1600, viewWidth 1000, edgePadding 30 gives a limit of 570. Portrait:
        // scrollX<30 shows only the right arrow, 30..570 shows both, above 570 only the left. Landscape
        // swaps the ends. If the row fits, the limit is negative, e.g. 1000-1000-30 = -30, so
        // every scrollX≥30 falls into the last branch.
        if (!ScreenUtil.isLandscape()) {
            if (scrollX < edgePadding) {
                leftPull.setVisibility(View.GONE);
                rightPull.setVisibility(View.VISIBLE);
            } else if (scrollX >= edgePadding && scrollX <= childWidth - viewWidth - edgePadding) {
                leftPull.setVisibility(View.VISIBLE);
                rightPull.setVisibility(View.VISIBLE);
            } else if (scrollX > childWidth - viewWidth - edgePadding) {
                leftPull.setVisibility(View.VISIBLE);
                rightPull.setVisibility(View.GONE);
            }
        } else {
            if (scrollX < edgePadding) {
                // Landscape mirrors the arrows. The one exception is before any layout, when both
                // widths and scrollX are 0: there only the right arrow shows, as in portrait.
                if(scrollX==0&&(childWidth == 0&&viewWidth == 0)){
                    leftPull.setVisibility(View.GONE);
                    rightPull.setVisibility(View.VISIBLE);
                }else {
                    leftPull.setVisibility(View.VISIBLE);
                    rightPull.setVisibility(View.GONE);
                }
            } else if (scrollX >= edgePadding && scrollX <= childWidth - viewWidth - edgePadding) {
                leftPull.setVisibility(View.VISIBLE);
                rightPull.setVisibility(View.VISIBLE);
            } else if (scrollX > childWidth - viewWidth - edgePadding) {
                leftPull.setVisibility(View.GONE);
                rightPull.setVisibility(View.VISIBLE);
            }
        }
    }
}
