/*
 * Runs the live preview grid, where every window is a global position that keys the devices and
 * players in deviceList, and channelInfo holds the layout, page and selection and reports changes
 * back through this presenter's WindowListener methods. playCurrentPage calls bindWindow for each
 * window of the page shown: an empty window is cleared, and a window with a device gets a
 * PlayerCore that startPlayer prepares and binds to its picture before play calls Play.
 * boundImages lets bindWindow skip a window already playing on the same picture, and shownStates
 * lets showPlayStates touch the view only on a state change. Both caches are emptied whenever
 * players stop or the grid is rebuilt, so the next pass replays and redraws every window. Polling
 * and the waiting replay run only after resumePlayback and stop at pausePlayback.
 */
package presenter;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.Player.Core.PlayerCore;
import com.ramona0.eye.R;
import com.taltalia.eye.publico.entity.ChannelInfo;
import com.taltalia.eye.publico.entity.Device;
import com.taltalia.eye.publico.entity.DeviceListState;

import java.util.Map;

import app.preview.state.UserSettings;
import contract.PlayWindowPresenter;
import contract.PreviewView;
import dispatch.EventDispatcher;
import event.OpenFragmentEvent;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import mode.ChoiceMode;
import mode.DisplayMode;
import model.PreviewModel;
import mvp.BasePresenter;
import playback.device.PlaybackDeviceManager;
import state.AppState;

/**
 * The live preview: the windows' devices and players, the layout (windows per page) and the
 * page shown, playing the shown page, the selected window's stream, snapshot, recording, sound,
 * talk and PTZ. While the page is resumed the players' states are read twice a second and each
 * window shows loading, playing or failed (with the refresh icon), and the selected window's data
 * rate and frame rate are shown.
 */
public class PreviewPresenter extends BasePresenter<PreviewModel, PreviewView>
        implements PlayWindowPresenter, ChannelInfo.WindowListener {

    /**
     * Milliseconds between watcher runs; each run posts the next one with this delay.
     */
    private static final long WATCH_INTERVAL = 500;

    /**
     * Built with this presenter as its listener, so layout, page and window changes come back
     * through onWindowNumChanged, restartWindow and the other listener methods below.
     */
    private final ChannelInfo channelInfo = new ChannelInfo(this);
    private final DeviceListState deviceList = new DeviceListState();
    /**
     * The watcher, the replay and stopPlayer's follow-up all run on the main thread through this
     * handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The picture each player was last bound to, by window. */
    private final Map<Integer, ImageView> boundImages = new java.util.HashMap<>();
    /** The last player state shown on each window. */
    private final Map<Integer, Integer> shownStates = new java.util.HashMap<>();
    /**
     * The selected window's player; snapshot, record, sound, talk and PTZ act on it, and it may be
     * null when that window has no player.
     */
    private PlayerCore player;
    private ChoiceMode choiceMode = ChoiceMode.MULTIPLE;
    /** 0 off, 2 the PTZ overlay is on. */
    private int ptzMode;
    /**
     * True only while the last StartTalk call returned true; stopTalk clears it.
     */
    private boolean talking;
    /**
     * True from resumePlayback until pausePlayback; the watcher and the replay check it, so a run
     * posted before a pause does nothing.
     */
    private boolean watching;

    private final Runnable watcher = new Runnable() {
        @Override
        public void run() {
            // A run left over after a pause or after the view went away ends here and posts no
            // further run.
            if (!watching || !isViewAttached()) {
                return;
            }
            showPlayStates();
            // Without a selected player the rates are shown as 0.
            getView().updateSpeed(player == null ? 0 : player.GetDataRate(), player == null ? 0 : player.GetFrameRate());
            handler.postDelayed(this, WATCH_INTERVAL);
        }
    };

    /** Plays the windows of the page shown that the page stopped while it was left. */
    private final Runnable replay = new Runnable() {
        @Override
        public void run() {
            // Posted by every resumePlayback, but skipped when a pause came before it ran.
            if (watching) {
                playCurrentPage();
            }
        }
    };

    public PreviewPresenter(PreviewModel model, PreviewView view) {
        super(model, view);
        // Gestures on the play windows are switched on from the start.
        channelInfo.setGestureEnabled(true);
    }

    @Override
    public ChannelInfo getChannelInfo() {
        return channelInfo;
    }

    /**
     * The same object that getChannelInfo returns.
     */
    public ChannelInfo getPlayWindowInfo() {
        return channelInfo;
    }

    @Override
    public DeviceListState getDeviceList() {
        return deviceList;
    }

    @Override
    public PlayerCore getPlayer() {
        return player;
    }

    @Override
    public void setCurrentPlayer(PlayerCore player) {
        this.player = player;
    }

    /**
     * Null when the selected window has no device.
     */
    public Device getCurrentDevice() {
        return deviceList.getDevices().get(channelInfo.getCurrentPosition());
    }

    public void setChoiceMode(ChoiceMode choiceMode) {
        this.choiceMode = choiceMode;
    }

    /** Reads back the windows saved when the page was last left (see saveSelectState). */
    public void loadPlayState() {
        UserSettings settings = UserSettings.getInstance(getContext());
        for (Map.Entry<Integer, String> entry : getModel().readWindowMap(settings.getWindowDevices()).entrySet()) {
            Device device = getModel().findDevice(entry.getValue());
            // A window that already holds a device keeps it, and saved ids that findDevice cannot
            // match are skipped.
            if (device != null && !deviceList.getDevices().containsKey(entry.getKey())) {
                deviceList.getDevices().put(entry.getKey(), device);
            }
        }
        // Selected windows were saved as 0 and the others as 1.
        for (Map.Entry<Integer, String> entry : getModel().readWindowMap(settings.getSelectStates()).entrySet()) {
            deviceList.getSelectedStates().put(entry.getKey(), "0".equals(entry.getValue()));
        }
        channelInfo.setSinglePlayback(settings.isSinglePlayback());
        int layout = settings.getLayoutCount();
        // The saved layout is applied only when it is positive and differs from the current one,
        // and it opens at window 0.
        if (layout != channelInfo.getLayoutCount() && layout > 0) {
            channelInfo.refreshWindows(layout, 0, true, true, -1);
        }
    }

    public void loadAbility() {
        updateMenuState();
    }

    /** The menus follow the selected window: usable while it plays. */
    public void updateMenuState() {
        if (!isViewAttached()) {
            return;
        }
        PlayerCore current = deviceList.getPlayers().get(channelInfo.getCurrentPosition());
        // Menus are enabled only while the selected window's player reports state 2 (playing).
        getView().setMenuEnable(current != null && current.PlayCoreGetCameraPlayerState() == 2);
        // Sends 1 for the whole-frame mode and 0 for stretched, the same values toggleZoomType
        // uses.
        getView().updateZoomType(channelInfo.getDisplayMode() == DisplayMode.EQUAL_PROPORTION_MODE ? 1 : 0);
    }

    public boolean isMenuReady() {
        return isViewAttached();
    }

    public void onItemClick(int page, int position, int globalPosition) {
        // The page is set before the view handles the click, and the player is then looked up by
        // the global position.
        channelInfo.setCurrentPage(page);
        getView().onWindowClick(globalPosition);
        setCurrentPlayer(deviceList.getPlayers().get(globalPosition));
        updateMenuState();
    }

    /** A long press picks the window to drag; its player becomes the current one. */
    public void onWindowLongPress(int position) {
        setCurrentPlayer(deviceList.getPlayers().get(position));
    }

    /** Drops the dragged window on another: the two windows trade devices and players. */
    public void onWindowSwap(int from, int to) {
        // Both devices are removed first and only non-null ones are put back, so a window that was
        // empty leaves the other window empty instead of holding a null entry.
        Device fromDevice = deviceList.getDevices().remove(from);
        Device toDevice = deviceList.getDevices().remove(to);
        if (toDevice != null) {
            deviceList.getDevices().put(from, toDevice);
        }
        if (fromDevice != null) {
            deviceList.getDevices().put(to, fromDevice);
        }
        deviceList.swapPlayers(from, to);
        channelInfo.swapWindows(from, to);
        // Dropping both windows' cached picture and state forces bindWindow to bind each player to
        // its new picture and lets showPlayStates report both windows again.
        boundImages.remove(from);
        boundImages.remove(to);
        shownStates.remove(from);
        shownStates.remove(to);
        bindWindow(from);
        bindWindow(to);
        channelInfo.setSelection(to);
        getView().selectWindow(to);
        setCurrentPlayer(deviceList.getPlayers().get(to));
    }

    /** Switches to layout windows per page, keeping the selected window in sight. */
    public void setLayout(int layout) {
        int position = channelInfo.getCurrentPosition();
        // In single-window layout the remembered single window, when it is 0 or more, is the one
        // kept in sight instead of the current position.
        if (channelInfo.getLayoutCount() == 1 && channelInfo.getSingleWindowPosition() >= 0) {
            position = channelInfo.getSingleWindowPosition();
        }
        channelInfo.refreshWindows(layout, position, true, true, -1);
    }

    public boolean isSingleWindow() {
        return channelInfo.getLayoutCount() == 1;
    }

    /** After a page or layout change: empty windows show the add icon, the others their label. */
    public void onLayoutChanged(int layout) {
        // Only the page shown is touched: with page 2 and layout 4, windows 8 to 11.
        int first = channelInfo.getCurrentPage() * layout;
        for (int position = first; position < first + layout; position++) {
            boolean empty = deviceList.getDevices().get(position) == null;
            getView().setAddDeviceIconVisible(position, empty);
            // The same label call that showPlayStates makes for a playing window.
            getView().updateDeviceName(position, 0, 0);
        }
    }

    @Override
    public void onWindowNumChanged(int preWindowNum, int curWindowNum, int pos, boolean windowUpdate,
                                   boolean refreshGrid, int windowType) {
        // Nothing is rebuilt until the view and its grid exist.
        if (!isViewAttached() || getView().getPagedDragDropGrid() == null) {
            return;
        }
        // A negative pos falls back to the selected window.
        int position = pos >= 0 ? pos : channelInfo.getCurrentPosition();
        // The adapter is rebuilt next with new pictures, so the cached pictures and states are
        // dropped before it, and playCurrentPage then binds every window of the page again.
        boundImages.clear();
        shownStates.clear();
        getView().initAdapter(true, 1);
        getView().refreshWindow(true, position);
        getView().onLayoutChanged(curWindowNum);
        playCurrentPage();
        // onDoubleTapFinished is called only when the window count really changed, telling the
        // view whether only one window is now shown.
        if (preWindowNum != curWindowNum) {
            getView().onDoubleTapFinished(curWindowNum == 1);
        }
    }

    @Override
    public void onWindowsReady(int numWnd) {
    }

    @Override
    public void restartWindow(int pos) {
        // Without its cached picture the window cannot pass bindWindow's skip check, so its device
        // is played again even when nothing changed.
        boundImages.remove(pos);
        bindWindow(pos);
    }

    @Override
    public void onPageRefresh(boolean stopping) {
    }

    @Override
    public void onZoomChanged(int windowNum, int zoomState) {
    }

    @Override
    public void attachPhotoViewer(int windowNum) {
        getView().attachPhotoView(windowNum);
    }

    @Override
    public ImageView getImageView(int pos) {
        return getView().findWindowImage(pos);
    }

    @Override
    public void startPreview() {
        playCurrentPage();
    }

    /** Plays every window of the page shown; empty windows show the add icon. */
    public void playCurrentPage() {
        if (!isViewAttached()) {
            return;
        }
        // With layout 4 on page 1 this binds windows 4 to 7.
        int layout = channelInfo.getLayoutCount();
        int first = channelInfo.getCurrentPage() * layout;
        for (int position = first; position < first + layout; position++) {
            bindWindow(position);
        }
        // The selected player is taken again after binding, because bindWindow can create or
        // remove players.
        setCurrentPlayer(deviceList.getPlayers().get(channelInfo.getCurrentPosition()));
        // States are shown at once instead of waiting for the next watcher run.
        showPlayStates();
    }

    /** Makes a window show its device: playing it, unless it already plays on this picture. */
    private void bindWindow(final int position) {
        Device device = deviceList.getDevices().get(position);
        PlayerCore windowPlayer = deviceList.getPlayers().get(position);
        if (device == null) {
            // The player of a window left without a device is stopped and dropped, so a device
            // placed there later starts on a new player.
            if (windowPlayer != null) {
                windowPlayer.Stop();
                deviceList.getPlayers().remove(position);
            }
            boundImages.remove(position);
            getView().setWindowLoading(position, false);
            getView().setRefreshIconVisible(position, false);
            getView().clearWindowImage(position);
            getView().setAddDeviceIconVisible(position, true);
            return;
        }
        getView().setAddDeviceIconVisible(position, false);
        if (windowPlayer == null) {
            windowPlayer = new PlayerCore(getContext());
            deviceList.getPlayers().put(position, windowPlayer);
        }
        ImageView image = getView().findWindowImage(position);
        // The window is left alone only if all four checks hold: playing, connection parameters
        // equal to the player's DeviceNo, a picture found, and that picture the one last bound; a
        // stream switch or a rebuilt grid breaks one of them and the device is played again.
        if (windowPlayer.PlayCoreGetCameraPlayerState() == 2
                && device.getPlaynode().connecParams != null
                && device.getPlaynode().connecParams.equals(windowPlayer.DeviceNo)
                && image != null && boundImages.get(position) == image) {
            return;
        }
        play(position, windowPlayer);
    }

    private void play(final int position, final PlayerCore windowPlayer) {
        // Observable.create has no scheduler here, so the consumer runs during subscribe, and only
        // when startPlayer emitted because the window has a device and the view is attached.
        startPlayer(windowPlayer, false).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean ready) {
                getView().setWindowLoading(position, true);
                windowPlayer.Play();
                windowPlayer.SetbCleanLastView(false);
                // Menus are refreshed only when the window played is the selected one.
                if (windowPlayer == player) {
                    updateMenuState();
                }
            }
        });
    }

    @Override
    public Observable<Boolean> startPlayer(final PlayerCore windowPlayer, final boolean refresh) {
        // Nothing happens until subscription; each subscription prepares and binds the player
        // again.
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                // A player not in the list gives a position with no device, so the observable only
                // completes and nothing plays.
                int position = deviceList.positionOf(windowPlayer);
                Device device = deviceList.getDevices().get(position);
                if (device != null && isViewAttached()) {
                    ImageView image = getView().findWindowImage(position);
                    getModel().preparePlayer(getContext(), windowPlayer);
                    windowPlayer.SetbCleanLastView(refresh);
                    // The stream is applied before InitParam so the connection parameters passed
                    // to it carry the device's preview stream.
                    useStream(device, device.previewStream);
                    windowPlayer.InitParam(device.getPlaynode().connecParams, image);
                    boundImages.put(position, image);
                    // Forgetting the shown state makes the next showPlayStates report this window
                    // again.
                    shownStates.remove(position);
                    emitter.onNext(true);
                }
                emitter.onComplete();
            }
        });
    }

    /** Shows each window's player state once it changes: loading, playing, or failed. */
    private void showPlayStates() {
        for (Map.Entry<Integer, PlayerCore> entry : deviceList.getPlayers().entrySet()) {
            int position = entry.getKey();
            int state = entry.getValue().PlayCoreGetCameraPlayerState();
            Integer shown = shownStates.get(position);
            // An unchanged state is skipped: a window staying at 2 is updated once, not on every
            // run.
            if (shown != null && shown == state) {
                continue;
            }
            shownStates.put(position, state);
            // Only states 2 (playing) and 4 (failed) change the window; any other state is only
            // remembered, so the loading spinner set by play stays.
            if (state == 2) {
                getView().setWindowLoading(position, false);
                getView().setRefreshIconVisible(position, false);
                getView().onPlayStateChanged(position, true);
                getView().updateDeviceName(position, 0, 0);
            } else if (state == 4) {
                getView().setWindowLoading(position, false);
                getView().setRefreshIconVisible(position, true);
                getView().onPlayStateChanged(position, false);
                getView().updateDeviceName(position, R.string.preview_play_fail, 1);
            }
            // A state change of the selected window also refreshes the menus.
            if (position == channelInfo.getCurrentPosition()) {
                updateMenuState();
            }
        }
    }

    /** Stops a window's player; callable from any thread. */
    public void stopPlayer(final PlayerCore windowPlayer) {
        if (windowPlayer == null) {
            return;
        }
        // The player is stopped at once on the calling thread; the map cleanup and the view update
        // are posted to the main handler, where the watcher reads the same maps.
        windowPlayer.Stop();
        handler.post(new Runnable() {
            @Override
            public void run() {
                int position = deviceList.positionOf(windowPlayer);
                boundImages.remove(position);
                shownStates.remove(position);
                // An unknown player gives a negative position; removing it from the maps changes
                // nothing, and the view is told only for a real window.
                if (isViewAttached() && position >= 0) {
                    getView().onPlayStateChanged(position, false);
                }
            }
        });
    }

    /** Stops every player (leaving the page); showStopped keeps the windows' last state shown. */
    public void stopAll(boolean endRecord, boolean showStopped) {
        // The stopping flag is set only while the players are stopped.
        channelInfo.setStopping(true);
        for (Map.Entry<Integer, PlayerCore> entry : deviceList.getPlayers().entrySet()) {
            entry.getValue().Stop();
            // Every window's record state is set to false together with its player.
            deviceList.getRecordStates().put(entry.getKey(), false);
        }
        stopTalk();
        // With the caches empty, the next playCurrentPage plays every window again.
        boundImages.clear();
        shownStates.clear();
        channelInfo.setStopping(false);
        if (isViewAttached()) {
            getView().onPlayStopped(showStopped);
        }
    }

    /** Leaving for the channel picker stops the players. */
    public void stopForSelect() {
        stopAll(true, true);
    }

    @Override
    public void refreshLayout(boolean orientationChanged) {
        // Only asks the grid for a new layout; no window is rebound here.
        if (isViewAttached() && getView().getPagedDragDropGrid() != null) {
            getView().getPagedDragDropGrid().requestLayout();
        }
    }

    @Override
    public void pausePlayback() {
        watching = false;
        // Clearing the flag and removing the pending run both stop the watcher.
        handler.removeCallbacks(watcher);
    }

    @Override
    public void resumePlayback() {
        // The watcher is started only once, so repeated resumes do not stack a second polling
        // loop.
        if (!watching) {
            watching = true;
            handler.postDelayed(watcher, WATCH_INTERVAL);
        }
        // The replay runs after the current main-thread work and plays the page shown only if no
        // pause came before it.
        handler.post(replay);
    }

    /** Plays the selected window's device on stream (0 main, 1 sub). */
    public void switchStream(int stream, int window) {
        Device device = deviceList.getDevices().get(window);
        if (device == null) {
            return;
        }
        // The new stream changes the device's connection parameters, and restartWindow then
        // replays the window with them.
        useStream(device, stream);
        restartWindow(window);
        getView().updateStreamType(stream);
    }

    /** The device's preview stream and its connection parameters become stream (0 main, 1 sub). */
    private void useStream(Device device, int stream) {
        device.setPreviewStream(stream);
        // If replaceStreamNo gives null the connection parameters stay as they were, though the
        // preview stream value is still set.
        String params = PlaybackDeviceManager.getInstance().replaceStreamNo(device.getPlaynode().connecParams, stream);
        if (params != null) {
            device.getPlaynode().connecParams = params;
        }
    }

    public void switchStream() {
        Device device = getCurrentDevice();
        if (device != null) {
            // Stream 0 becomes 1, and any other value becomes 0.
            switchStream(device.previewStream == 0 ? 1 : 0, channelInfo.getCurrentPosition());
        }
    }

    public boolean isPlaying() {
        return player != null && player.PlayCoreGetCameraPlayerState() == 2;
    }

    /** A JPEG of the selected window's picture goes to the picture folder. */
    public void snapshot() {
        if (!isPlaying()) {
            getView().showToast(R.string.preview_no_channel);
            return;
        }
        // The toast is shown right after the snapshot is asked for, without any result from the
        // player.
        player.SetSnapPicture(true);
        getView().showToast(R.string.preview_snapshot_saved);
    }

    public boolean isRecording() {
        return deviceList.getRecordStates().get(channelInfo.getCurrentPosition());
    }

    /** Starts or ends the selected window's local recording. */
    public boolean toggleRecord() {
        int position = channelInfo.getCurrentPosition();
        // A running recording is ended even when the window no longer plays.
        if (isRecording()) {
            if (player != null) {
                player.SetSnapVideo(false);
            }
            deviceList.getRecordStates().put(position, false);
            getView().showToast(R.string.preview_record_saved);
        } else if (isPlaying()) {
            player.SetSnapVideo(true);
            // The stored state is read back from the player, so a start the player refused stays
            // false.
            deviceList.getRecordStates().put(position, player.GetIsSnapVideo());
        } else {
            getView().showToast(R.string.preview_no_channel);
        }
        return isRecording();
    }

    public boolean isSoundOn() {
        return deviceList.getSoundStates().get(channelInfo.getCurrentPosition());
    }

    public boolean toggleSound() {
        if (player == null) {
            return false;
        }
        // The new state comes from the stored sound state, not from the player.
        boolean on = !isSoundOn();
        if (on) {
            player.OpenAudio();
        } else {
            player.CloseAudio();
        }
        deviceList.getSoundStates().put(channelInfo.getCurrentPosition(), on);
        return on;
    }

    public boolean isTalking() {
        return talking;
    }

    /** A recorder's channel asks whether to talk to the recorder or the camera. */
    public void onTalkClick() {
        if (talking) {
            stopTalk();
            return;
        }
        Device device = getCurrentDevice();
        if (device == null || !isPlaying()) {
            getView().showToast(R.string.preview_no_channel);
        } else if (device.getParentDevId() != null) {
            getView().showTalkDeviceSelector();
        } else {
            startTalk(0);
        }
    }

    /** target 1 the recorder (XVR), 0 the IP channel. */
    public void startTalk(int target) {
        if (player != null) {
            // The menu shows whatever StartTalk returned.
            talking = player.StartTalk(target);
            getView().getMenuController().setTalkState(talking);
        }
    }

    private void stopTalk() {
        // StopTalk is called only for a running talk, but the flag is cleared even without a
        // player.
        if (talking && player != null) {
            player.StopTalk();
        }
        talking = false;
    }

    public boolean isPtzMode() {
        return ptzMode != 0;
    }

    public int getPtzMode() {
        return ptzMode;
    }

    public void setPtzMode(int ptzMode) {
        this.ptzMode = ptzMode;
    }

    /** PTZ shows the selected window alone with the PTZ overlay; again goes back. */
    public void togglePtz() {
        // In PTZ mode this only asks the view to go back; ptzMode itself is changed through
        // setPtzMode.
        if (isPtzMode()) {
            getView().onModeChanged(1, 0);
            return;
        }
        if (getCurrentDevice() == null) {
            getView().showToast(R.string.preview_no_channel);
            return;
        }
        // PTZ needs a single window, so the layout is switched before the view changes mode.
        if (channelInfo.getLayoutCount() != 1) {
            setLayout(1);
        }
        getView().onModeChanged(0, 1);
    }

    public void sendPtzCommand(byte command) {
        // Sent to the selected player, which may be null.
        getModel().sendPtz(player, command);
    }

    /** Whole frame (1) or stretched (0). */
    public void toggleZoomType() {
        // True when the new mode is whole frame, so the view gets 1 and the photo viewer is
        // switched on.
        boolean proportion = channelInfo.getDisplayMode() != DisplayMode.EQUAL_PROPORTION_MODE;
        channelInfo.setDisplayMode(proportion ? DisplayMode.EQUAL_PROPORTION_MODE : DisplayMode.TILE_MODE);
        getView().updateZoomType(proportion ? 1 : 0);
        getView().onPhotoViewChanged(proportion);
    }

    /** Back to the device list the page was opened from. */
    public void onBackClick() {
        stopAll(true, true);
        // Players are stopped first, then the multi-playback flag is cleared before the device
        // list opens.
        AppState.isMultiPlayback = false;
        EventDispatcher.getDefault().post(new OpenFragmentEvent("DeviceManageFragment"));
    }

    @Override
    public void onDestroy() {
        // The watcher is stopped first so no polling run reads players while they are being
        // stopped.
        pausePlayback();
        for (PlayerCore windowPlayer : deviceList.getPlayers().values()) {
            windowPlayer.Stop();
        }
        super.onDestroy();
    }
}
