/*
 * Drives one SDK PlayerCore that the model creates. playFile binds the path and the target
 * ImageView, and play starts playback and shows the duration and sound state. update then
 * reschedules itself every 500 ms on the main looper, pushing position and play state until the
 * player reports stopped or release sets released. The seeking flag keeps polls from overwriting
 * the dragged position. pausedByActivity makes a restart resume only a pause that onActivityPause
 * itself made.
 */
package presenters;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.Player.Core.PlayerCore;
import com.ramona0.eye.R;

import contract.PlayLocalVideoView;

import models.PlayLocalVideoModel;

import java.util.Locale;

import mvp.BasePresenter;

/**
 * Plays a local recording through the SDK player into an ImageView, and reports its progress
 * (milliseconds, shown as "mm:ss") twice a second until the player stops, which closes the view.
 */
public class PlayLocalVideoPresenter extends BasePresenter<PlayLocalVideoModel, PlayLocalVideoView> {
    private static final int STATE_PLAYING = 2;
    private static final int STATE_STOPPED = 4;
    private static final long POLL_MILLIS = 500;

    private final PlayerCore player;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String path;
    private boolean seeking;
    private boolean released;
    private boolean pausedByActivity;
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };

    public PlayLocalVideoPresenter(PlayLocalVideoModel model, PlayLocalVideoView view) {
        super(model, view);
        player = model.createPlayer(getContext());
    }

    /**
     * The player, whose GetIsVoicePause tells whether the sound is off.
     */
    public PlayerCore getPlayer() {
        return player;
    }

    public void playFile(String path, ImageView window) {
        this.path = path;
        player.InitParam("", window);
    }

    public void play() {
        player.PlayLocalFile(path);
        if (isViewAttached()) {
            int duration = player.GetDuration();
            getView().showDuration(duration, format(duration));
            getView().showSoundState(!player.GetIsVoicePause());
        }
        update();
    }

    private void update() {
        // Removing the pending poll first keeps a single poll chain alive, since play, togglePause
        // and onActivityRestart also call update directly.
        handler.removeCallbacks(poll);
        if (released || !isViewAttached()) {
            return;
        }
        int state = player.PlayCoreGetCameraPlayerState();
        if (state == STATE_STOPPED) {
            getView().onPlayerClosed();
            return;
        }
        // While the user drags, seekTo already shows the target position, so polling would jump
        // the bar back until onSeekStop clears seeking.
        if (!seeking) {
            int position = player.GetPosition();
            getView().showProgress(position, format(position));
        }
        getView().showPlayState(state == STATE_PLAYING);
        handler.postDelayed(poll, POLL_MILLIS);
    }

    public void togglePause() {
        if (player.IsPausing) {
            player.Resume();
        } else {
            player.Pause();
        }
        // A manual toggle drops any pause that onActivityPause recorded, so a later restart does
        // not resume a video the user paused.
        pausedByActivity = false;
        update();
    }

    public void seekTo(int position) {
        seeking = true;
        player.SeekTo(position);
        if (isViewAttached()) {
            getView().showProgress(position, format(position));
        }
    }

    public void onSeekStop() {
        seeking = false;
    }

    public void toggleSound() {
        if (player.GetIsVoicePause()) {
            player.OpenAudio();
        } else {
            player.CloseAudio();
        }
        if (isViewAttached()) {
            getView().showSoundState(!player.GetIsVoicePause());
        }
    }

    /**
     * Writes a JPEG of the current frame to the picture folder.
     */
    public void capture() {
        player.SetSnapPicture(true);
        if (isViewAttached()) {
            getView().showMessage(R.string.operation_success);
        }
    }

    public void onActivityPause(PlayerCore core) {
        // Only a playing video is paused here, so a video the user had already paused stays paused
        // after onActivityRestart.
        if (!released && !core.IsPausing) {
            core.Pause();
            pausedByActivity = true;
        }
    }

    public void onActivityRestart(PlayerCore core) {
        if (!released && pausedByActivity) {
            pausedByActivity = false;
            core.Resume();
            update();
        }
    }

    /**
     * Stops the player; a second call does nothing.
     */
    public void release(PlayerCore core) {
        if (released) {
            return;
        }
        released = true;
        // Cancels the pending poll so no update runs against the stopped player; released also
        // makes any update that still runs return at once.
        handler.removeCallbacks(poll);
        core.Stop();
    }

    private static String format(int millis) {
        // Integer division drops the milliseconds: 125400 ms gives 125 s, which prints as 02:05.
        int seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
