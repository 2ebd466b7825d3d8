/*
 * Plays one local video file into an ImageView through the presenter. The file path, title and the
 * height of the pager page come from the intent. The presenter calls back showDuration,
 * showProgress, showPlayState and showSoundState, and the seek bar, pause, capture and sound
 * controls call into the presenter. Landscape goes fullscreen and stretches the window, then hides
 * the controls after two seconds; portrait restores the page height and shows the controls.
 * onPause and onRestart pass lifecycle changes to the presenter's player, and finishing releases
 * it.
 */
package com.taltalia.eye.file.view;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import contract.PlayLocalVideoView;

import com.velvelix.mvpart.util.ClickUtils;
import com.velvelix.mvpart.util.DensityUtil;
import com.velvelix.mvpart.util.Logger;
import com.velvelix.mvpart.util.ScreenUtil;
import com.taltalia.eye.publico.base.TitlebarBaseActivity;
import com.ramona0.eye.R;

import models.PlayLocalVideoModel;

import presenters.PlayLocalVideoPresenter;

import state.AppState;

public class PlayLocalVideoActivity extends TitlebarBaseActivity<PlayLocalVideoPresenter> implements PlayLocalVideoView {
    @BindView(R.id.rl_file_play_view) RelativeLayout rlPlayGlobalView;
    @BindView(R.id.iv_file_play_video_window) ImageView ivPlayWindow;
    @BindView(R.id.ll_file_play_video_bottom_menu) LinearLayout llBottomMenu;
    @BindView(R.id.tv_file_play_video_total_time) TextView tvTotalTime;
    @BindView(R.id.tv_file_play_video_current_time) TextView tvCurrentTime;
    @BindView(R.id.iv_file_play_video_video_sign) ImageView ivVideoSign;
    @BindView(R.id.iv_file_play_video_sound) ImageView ivSound;
    @BindView(R.id.ll_file_play_video_seekbar) LinearLayout llPlaySeekbar;
    @BindView(R.id.sb_file_play_video_seekbar) SeekBar sbPlayController;
    @BindView(R.id.iv_file_play_video_pause) ImageView ivPause;
    @BindView(R.id.iv_file_play_video_capture) ImageView ivCapture;
    private String filePath;
    /**
     * The height in pixels of the photo page the video was opened from; it becomes the window's
     * height in portrait.
     */
    private int imageHeight;
    /**
     * Mirrors whether the title bar, bottom menu and seek bar are shown; only setControlsVisible
     * changes it.
     */
    private boolean controlsVisible = true;

    @Override
    public void showProgress(int position, String time) {
        tvCurrentTime.setText(time);
        // The progress uses the same units as the duration that showDuration set as the seek bar's
        // maximum.
        sbPlayController.setProgress(position);
    }

    @Override
    public void showDuration(int duration, String time) {
        tvTotalTime.setText(time);
        sbPlayController.setMax(duration);
    }

    @Override
    public void showSoundState(boolean soundOn) {
        ivSound.setImageResource(soundOn ? R.drawable.selector_playback_btn_sound : R.drawable.selector_playback_btn_sound_close);
    }

    @Override
    public void initListeners() {
        sbPlayController.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                getPresenter().onSeekStop();
            }

            @Override
            public void onProgressChanged(SeekBar v, int progress, boolean fromUser) {
                // Calls from showProgress also trigger this listener with fromUser false, so only
                // a user's drag sends a seek to the presenter.
                if (fromUser) {
                    getPresenter().seekTo(progress);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.file_activity_play_local_video;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        if (getIntent() == null) {
            finish();
            return;
        }
        filePath = getIntent().getStringExtra("filePath");
        String title = getIntent().getStringExtra("title");
        imageHeight = getIntent().getIntExtra("imageHeight", 0);
        // A missing path, or a height of 0 (the default, and also the value a page that was never
        // laid out reports), closes the screen.
        if (filePath == null || imageHeight == 0) {
            finish();
            return;
        }
        setTitleText(title);
    }

    @Override
    public void showPlayState(boolean isPlaying) {
        ivVideoSign.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        ivPause.setImageResource(isPlaying ? R.drawable.selector_playback_btn_stop : R.drawable.selector_playback_btn_play);
    }

    @Override
    public void loadData() {
        // The file is attached to the image view first, and only then is playback started.
        getPresenter().playFile(filePath, ivPlayWindow);
        getPresenter().play();
    }

    @Override
    public PlayLocalVideoPresenter createPresenter() {
        return new PlayLocalVideoPresenter(new PlayLocalVideoModel(), this);
    }

    public void applyOrientation(int orientation) {
        // New layout params are built on every call, so nothing from an earlier orientation
        // carries over.
        RelativeLayout.LayoutParams vlParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                DensityUtil.dp2px(getApplicationContext(), 20f));
        Logger.debug("setOrientation" + orientation);
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                // Landscape makes the window fullscreen and stretches the video with FIT_XY to
                // fill the whole layout.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                ivPlayWindow.setLayoutParams(vlParams);
                ivPlayWindow.setScaleType(ImageView.ScaleType.FIT_XY);
                bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // hide the controls after a short delay if still in landscape
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The check also requires the controls to still be shown, so a tap that
                        // already hid them is not reversed; with controlsVisible true, the
                        // argument evaluates to false.
                        if (context != null && controlsVisible && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            setControlsVisible(!controlsVisible);
                        }
                    }
                }, 2000);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // Portrait always brings the controls back, even if they were hidden in landscape.
                setControlsVisible(true);
                vlParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                // The window is centred, as wide as the screen width held in AppState and as tall
                // as the photo page it came from.
                vlParams.height = imageHeight;
                vlParams.width = AppState.screenWidth;
                bottomParams.bottomMargin = DensityUtil.dp2px(getApplicationContext(), 0f);
                ivPlayWindow.setLayoutParams(vlParams);
                ivPlayWindow.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientation(newConfig.orientation);
    }

    @Override
    protected void onDestroy() {
        // Sound is toggled before release only when the player reports its voice is not paused.
        if (!getPresenter().getPlayer().GetIsVoicePause()) {
            getPresenter().toggleSound();
        }
        getPresenter().release(getPresenter().getPlayer());
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Logger.debug("play local video activity onPause isFinishing=" + isFinishing());
        super.onPause();
        // When finishing, the player is released here already; otherwise the presenter pauses it,
        // and onRestart later resumes it.
        if (isFinishing()) {
            if (!getPresenter().getPlayer().GetIsVoicePause()) {
                getPresenter().toggleSound();
            }
            getPresenter().release(getPresenter().getPlayer());
        } else {
            getPresenter().onActivityPause(getPresenter().getPlayer());
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        getPresenter().onActivityRestart(getPresenter().getPlayer());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume so that the layout matches the current orientation after
        // returning.
        applyOrientation(getResources().getConfiguration().orientation);
    }

    @OnClick({R.id.iv_file_play_video_pause, R.id.iv_file_play_video_capture,
            R.id.iv_file_play_video_sound, R.id.iv_file_play_video_video_sign,
            R.id.rl_file_play_view})
    public void onViewClicked(View view) {
        // A repeated quick click on the same control is ignored.
        if (ClickUtils.isFastClick(view.getId())) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_file_play_video_pause:
            // The pause button and the large video sign both toggle play and pause; showPlayState
            // hides the sign while playing.
            case R.id.iv_file_play_video_video_sign:
                getPresenter().togglePause();
                break;
            case R.id.iv_file_play_video_capture:
                getPresenter().capture();
                break;
            case R.id.iv_file_play_video_sound:
                getPresenter().toggleSound();
                break;
            case R.id.rl_file_play_view:
                // Tapping the video area toggles the controls only in landscape; in portrait they
                // stay shown.
                if (ScreenUtil.isLandscape(this)) {
                    setControlsVisible(!controlsVisible);
                }
                break;
            default:
                break;
        }
    }

    public void setControlsVisible(boolean visible) {
        // Returns early during finishing or after the views are unbound, so the delayed runnable
        // cannot touch cleared views.
        if (isFinishing() || mTitlebar == null || llBottomMenu == null || llPlaySeekbar == null) {
            return;
        }

        // Nothing is done when the state does not change, which keeps controlsVisible in step with
        // the views.
        if (controlsVisible == visible) {
            return;
        }
        controlsVisible = visible;
        int visibility = visible ? View.VISIBLE : View.GONE;
        mTitlebar.setVisibility(visibility);
        llBottomMenu.setVisibility(visibility);
        llPlaySeekbar.setVisibility(visibility);
    }

    @Override
    public void onPlayerClosed() {
        // Called when the presenter reports the player closed; the screen then finishes.
        finish();
    }
}
