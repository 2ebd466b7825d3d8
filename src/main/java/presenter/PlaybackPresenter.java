package presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.Player.Core.PlayerCore;
import com.Player.Source.TVideoFile;
import com.hjq.toast.ToastUtils;
import com.ramona0.eye.R;
import com.taltalia.eye.App;
import com.taltalia.eye.publico.entity.ChannelInfo;
import com.taltalia.eye.publico.entity.Device;
import com.taltalia.eye.publico.entity.DeviceListState;
import com.taltalia.eye.publico.entity.PlaybackQuery;
import com.taltalia.eye.publico.entity.PlaybackSearchInfo;
import com.taltalia.eye.publico.entity.RecordFilter;
import com.taltalia.eye.publico.entity.RecordGroup;
import com.taltalia.eye.publico.entity.SelectedWindow;
import com.velvelix.mvpart.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.preview.state.SystemUtils;
import app.preview.state.VideoFileUtils;
import cache.PlaybackCache;
import common.PlaybackConfig;
import contract.PlayWindowPresenter;
import dispatch.EventDispatcher;
import event.OpenFragmentEvent;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import menu.PlaybackMenuCallback;
import mode.ChoiceMode;
import playback.contract.DeviceListView;
import playback.contract.PlaybackContract;
import playback.device.PlaybackDeviceManager;
import com.taltalia.eye.publico.entity.PlaybackSpeed;

/**
 * Presenter of the playback page: searches the windows' recordings on their devices and plays
 * them file after file, follows the play time on the time axis, and carries out the bottom menu's
 * sound, record, speed, zoom and jump actions.
 * Picture mode (isPicMode) is run by the page itself.
 */
public class PlaybackPresenter implements PlayWindowPresenter {
    /** Picture mode (Photo) instead of record mode (Record); shared by the page and its menu. */
    public static boolean isPicMode;
    private static final long TICK_MS = 1000L;

    private PlaybackContract model;
    private DeviceListView view;
    private final ChannelInfo channelInfo;
    private final DeviceListState deviceList = new DeviceListState();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CompositeDisposable disposables = new CompositeDisposable();
    /** Windows whose recording is meant to play; a file that ends there goes on to the next one. */
    private final SparseBooleanArray playingWindows = new SparseBooleanArray();
    /** The picture each window's player draws into; the grid rebuilds its windows on layout changes. */
    private final SparseArray<ImageView> boundViews = new SparseArray<>();
    private final Set<String> loadedDeviceIds = new HashSet<>();
    private final List<Device> registeredDevices = new ArrayList<>();
    private final List<PlayerCore> pausedPlayers = new ArrayList<>();
    private PlayerCore player;
    private ChoiceMode choiceMode = ChoiceMode.MULTIPLE;
    private boolean layoutChanged;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            followPlayback();
        }
    };

    public PlaybackPresenter(PlaybackContract model, DeviceListView view, ChannelInfo.WindowListener listener) {
        this.model = model;
        this.view = view;
        this.channelInfo = new ChannelInfo(listener);
    }

    private Context context() {
        return App.getInstance();
    }

    private PlaybackMenuCallback menu() {
        PlaybackMenuCallback menu = view == null ? null : view.getMenuController();
        return menu != null ? menu : new PlaybackMenuCallback() {
        };
    }

    private int selected() {
        return channelInfo.getSelectedPosition();
    }

    /** "yyyy-MM-dd HH:mm:ss", or without the seconds. */
    private static Date parseTime(String text) {
        return text != null && text.length() > 16 ? SystemUtils.parseDate(text, "yyyy-MM-dd HH:mm:ss") : DateUtils.parseDate(text);
    }

    @Override
    public ChannelInfo getChannelInfo() {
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

    public ChoiceMode getChoiceMode() {
        return choiceMode;
    }

    public void setChoiceMode(ChoiceMode choiceMode) {
        this.choiceMode = choiceMode;
    }

    /** Parent ids of the devices whose pictures are loaded. */
    public Set<String> getLoadedDeviceIds() {
        return loadedDeviceIds;
    }

    public void registerDevice(Device device) {
        registeredDevices.add(device);
    }

    public boolean isLayoutChanged() {
        return layoutChanged;
    }

    public void setLayoutChanged(boolean layoutChanged) {
        this.layoutChanged = layoutChanged;
    }

    /**
     * A window's look: 1 loading; 0 idle and 4 stopped show the add icon when it has no device.
     */
    public void setWindowState(int pos, int state) {
        view.setWindowLoading(pos, state == 1);
        view.setRefreshIconVisible(pos, false);
        view.setAddDeviceIconVisible(pos, state != 1 && deviceList.getDevices().get(pos) == null);
    }

    /** Clears a window's picture, spinner and refresh icon. */
    public void resetWindowView(int pos) {
        setWindowState(pos, 4);
        view.clearWindowImage(pos);
    }

    public void onWindowSelected(int pos, boolean resume) {
        if (pos < 0) {
            return;
        }
        PlaybackConfig.currentWindowInfo = new SelectedWindow(channelInfo.getCurrentPage(), channelInfo.getCurrentPos(), pos);
        setCurrentPlayer(deviceList.getPlayers().get(pos));
        view.setSearchParam(deviceList.getSearchParams().get(pos));
        view.selectSpeed(deviceList.getSpeed(pos));
        if (!isPicMode) {
            RecordGroup group = deviceList.getRecords().get(pos);
            view.showRecords(group == null ? null : group.getFiles(), playTimeOf(pos), false);
            view.setPlaying(player != null && player.PlayCoreGetCameraPlayerState() == 2);
        }
    }

    /** The time now played in a window, or now when it plays nothing. */
    private Calendar playTimeOf(int pos) {
        Calendar calendar = Calendar.getInstance();
        PlayerCore core = deviceList.getPlayers().get(pos);
        if (core != null && playingWindows.get(pos) && core.GetCurrentPlayTime() > 0) {
            calendar.setTimeInMillis(core.GetCurrentPlayTime());
        }
        return calendar;
    }

    /**
     * Searches the window's recordings in the span of the search and plays them. A search that
     * finds nothing says so and leaves the window stopped.
     */
    public void searchAndPlay(final int pos, final Device device, final PlaybackSearchInfo info) {
        if (device == null || info == null) {
            return;
        }
        setWindowState(pos, 1);
        final Date start = parseTime(info.getStartTime());
        final Date end = parseTime(info.getEndTime());
        PlaybackQuery query = new PlaybackQuery(start, end, info.getType());
        model.searchVideoFiles(device, query, new RecordFilter(0)).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(Object result) {
                        List<TVideoFile> files = (List<TVideoFile>) result;
                        if (view == null || deviceList.getDevices().get(pos) != device) {
                            return;
                        }
                        if (files == null || files.isEmpty()) {
                            noResult(pos, device);
                            return;
                        }
                        RecordGroup group = new RecordGroup(files, start, end);
                        deviceList.getRecords().put(pos, group);
                        deviceList.searchedWindows.put(pos, true);
                        PlayerCore core = deviceList.getPlayers().get(pos);
                        if (core == null) {
                            core = new PlayerCore(context());
                            deviceList.getPlayers().put(pos, core);
                        }
                        startPlayback(pos, mainHandler, core, device, group.getCurrentFile());
                        if (pos == selected()) {
                            onWindowSelected(pos, false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view != null) {
                            noResult(pos, device);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void noResult(int pos, Device device) {
        ToastUtils.show(context().getString(R.string.no_result, device.getDevicename()));
        setWindowState(pos, 4);
        view.setWindowStatus(pos, -1, 4);
    }

    /**
     * Plays a recording file of the window (its record group's current one when file is null) in
     * the window's picture. A seek asked on the group is done once the file plays.
     */
    public void startPlayback(int pos, Handler handler, PlayerCore core, Device device, TVideoFile file) {
        RecordGroup group = deviceList.getRecords().get(pos);
        if (core == null || device == null || group == null) {
            return;
        }
        if (file == null) {
            file = group.getCurrentFile();
        }
        int index = group.getFiles().indexOf(file);
        if (index < 0) {
            return;
        }
        group.setFileIndex(index);
        String connParams = device.getPlaynode().connecParams;
        String streamParams = PlaybackDeviceManager.getInstance().replaceStreamNo(connParams, device.getPlaybackStream());
        ImageView window = view.getImageView(pos);
        core.InitParam(streamParams != null ? streamParams : connParams, window);
        boundViews.put(pos, window);
        core.PlayBack(file);
        if (core.PlayCoreGetCameraPlayerState() != 2) {
            playingWindows.delete(pos);
            setWindowState(pos, 4);
            view.setRefreshIconVisible(pos, true);
            return;
        }
        PlaybackSpeed speed = deviceList.getSpeed(pos);
        if (!speed.isSame(PlaybackSpeed.NORMAL)) {
            core.SetPlayBackSpeed(speed.getDirection(), speed.getSpeed());
        }
        playingWindows.put(pos, true);
        setWindowState(pos, 2);
        view.setWindowStatus(pos, R.string.playing, 2);
        if (pos == selected()) {
            setCurrentPlayer(core);
            view.setPlaying(true);
        }
        mainHandler.removeCallbacks(tick);
        mainHandler.postDelayed(tick, TICK_MS);
    }

    /**
     * Once a second: a pending seek is done, the selected window's play time moves the time axis,
     * a finished file goes on to the next one, and a window rebuilt by the grid gets its player's
     * picture again.
     */
    private void followPlayback() {
        if (view == null) {
            return;
        }
        for (int i = 0; i < playingWindows.size(); i++) {
            int pos = playingWindows.keyAt(i);
            PlayerCore core = deviceList.getPlayers().get(pos);
            RecordGroup group = deviceList.getRecords().get(pos);
            if (core == null || group == null || !playingWindows.valueAt(i)) {
                continue;
            }
            ImageView window = view.getImageView(pos);
            if (window != null && window != boundViews.get(pos)) {
                core.InitParam(core.DeviceNo, window);
                boundViews.put(pos, window);
                core.SeekTo(core.GetPosition());
            }
            int state = core.PlayCoreGetCameraPlayerState();
            if (state == 2 || state == 1) {
                if (group.isNeedSeek()) {
                    group.setNeedSeek(false);
                    core.SeekTo((int) group.getResumeTime());
                }
                group.setPlayTime(core.GetPosition());
                if (pos == selected()) {
                    view.showRecords(group.getFiles(), playTimeOf(pos), false);
                }
            } else if (state == 4 && group.getFileIndex() + 1 < group.getFiles().size()) {
                group.setFileIndex(group.getFileIndex() + 1);
                startPlayback(pos, mainHandler, core, deviceList.getDevices().get(pos), group.getCurrentFile());
            } else if (state == 4) {
                playingWindows.delete(pos);
                view.setWindowStatus(pos, -1, 4);
                i--;
            }
        }
        mainHandler.removeCallbacks(tick);
        if (playingWindows.size() > 0) {
            mainHandler.postDelayed(tick, TICK_MS);
        }
    }

    private void stopCore(PlayerCore core) {
        if (core == null) {
            return;
        }
        int pos = deviceList.positionOf(core);
        if (pos >= 0) {
            playingWindows.delete(pos);
            boundViews.remove(pos);
        }
        core.Stop();
    }

    public void stopPlay(PlayerCore core) {
        stopCore(core);
    }

    public void stopPlayer(PlayerCore core) {
        stopCore(core);
    }

    public void releasePlayer(PlayerCore core) {
        stopCore(core);
    }

    public void stopRecording() {
        if (player != null && player.GetIsSnapVideo()) {
            player.SetSnapVideo(false);
        }
        menu().setRecordState(false);
    }

    public void toggleSound() {
        if (player == null) {
            return;
        }
        boolean soundOn = player.GetIsVoicePause();
        if (soundOn) {
            player.OpenAudio();
        } else {
            player.CloseAudio();
        }
        deviceList.getSoundStates().put(selected(), soundOn);
        menu().setSoundState(soundOn);
    }

    /** Starts or ends a local recording of the selected window while it plays. */
    public void toggleRecord() {
        if (player == null || player.PlayCoreGetCameraPlayerState() != 2 && !player.GetIsSnapVideo()) {
            return;
        }
        player.SetSnapVideo(!player.GetIsSnapVideo());
        menu().setRecordState(player.GetIsSnapVideo());
    }

    public void toggleRewindSpeed() {
        view.onShowSpeedList(model.loadSpeedItems(context()), deviceList.getSpeed(selected()));
    }

    public void toggleForwardSpeed() {
        view.onShowForwardSpeedList(model.getSpeedItems(), deviceList.getSpeed(selected()));
    }

    public void setRewindSpeed(PlaybackSpeed speed) {
        applySpeed(speed, true);
    }

    public void setForwardSpeed(PlaybackSpeed speed) {
        applySpeed(speed, false);
    }

    /**
     * Sets the selected window's player to the speed; the pop-up closes and the window keeps its
     * speed only when the player takes it.
     */
    private void applySpeed(final PlaybackSpeed speed, final boolean rewind) {
        final int pos = selected();
        final PlayerCore core = deviceList.getPlayers().get(pos);
        if (core == null) {
            speedApplied(rewind, deviceList.getSpeed(pos));
            return;
        }
        model.setPlaybackSpeed(core, speed.getDirection(), speed.getSpeed()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(Object status) {
                        if (view == null) {
                            return;
                        }
                        if (Integer.valueOf(0).equals(status)) {
                            deviceList.setSpeed(pos, speed);
                            view.setWindowStatus(pos, R.string.playing, 2);
                        }
                        speedApplied(rewind, deviceList.getSpeed(pos));
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void speedApplied(boolean rewind, PlaybackSpeed speed) {
        if (rewind) {
            view.onRewindSpeedSelected(speed);
        } else {
            view.onForwardSpeedSelected(speed);
        }
    }

    /** The selected window's speed (the page's speed player). */
    public void setSpeed(PlaybackSpeed speed) {
        if (selected() >= 0) {
            deviceList.setSpeed(selected(), speed);
        }
    }

    /** Shows the speed on the menu's rewind and forward badges. */
    public void showSpeed(PlaybackSpeed speed) {
        menu().onRewindSpeedChanged(speed);
        menu().onForwardSpeedChanged(speed);
    }

    public void setPlaying(boolean playing) {
        menu().setPauseState(!playing);
    }

    /** Leaves for the live preview with the selected window's channel. */
    public void toggleJumpPreview() {
        Device device = deviceList.getDevices().get(selected());
        if (device != null) {
            PlaybackCache.pendingDevices.add(device);
        }
        EventDispatcher.getDefault().post(new OpenFragmentEvent("PreviewFragment"));
    }

    /** A digital zoom of one window is on (its zoom mode is not 2, none). */
    public boolean isLocked() {
        return channelInfo.getZoomMode() != 2;
    }

    /** Starts a digital zoom of a window: with zoomMode 0 its picture gets the zoom viewer. */
    public void startZoom(int zoomMode, int window) {
        channelInfo.setZoomMode(zoomMode, window);
    }

    /**
     * True when the zoom is not in the given mode; it is then set back to it (2 ends the zoom), so
     * the page can show its windows again.
     */
    public boolean isWindowAvailable(int zoomMode) {
        if (channelInfo.getZoomMode() == zoomMode) {
            return false;
        }
        channelInfo.setZoomMode(zoomMode, -1);
        return true;
    }

    /** Plays the window's recordings when it has a device and a search. */
    public void openWindow(int pos) {
        Device device = deviceList.getDevices().get(pos);
        PlaybackSearchInfo info = deviceList.getSearchParams().get(pos);
        searchAndPlay(pos, device, info != null ? info : PlaybackSearchInfo.getDefaultInstance());
    }

    /** The search screen opens: playback waits, paused, until the page comes back. */
    public void onLeaveForSearch() {
        pausePlayback();
    }

    public void onBackClick() {
        if (view instanceof Fragment && ((Fragment) view).getActivity() != null) {
            ((Fragment) view).getActivity().onBackPressed();
        }
    }

    /** Plays every window's recording again. */
    @Override
    public void startPreview() {
        for (int i = 0; i < deviceList.getRecords().size(); i++) {
            int pos = deviceList.getRecords().keyAt(i);
            startPlayback(pos, mainHandler, deviceList.getPlayers().get(pos), deviceList.getDevices().get(pos), null);
        }
    }

    /** The refresh icon plays the window's recording again; nothing is played live. */
    @Override
    public Observable<Boolean> startPlayer(PlayerCore core, boolean refresh) {
        int pos = deviceList.positionOf(core);
        if (pos >= 0) {
            startPlayback(pos, mainHandler, core, deviceList.getDevices().get(pos), null);
        }
        return Observable.empty();
    }

    @Override
    public void refreshLayout(boolean orientationChanged) {
        layoutChanged = true;
    }

    @Override
    public void pausePlayback() {
        for (PlayerCore core : deviceList.getPlayers().values()) {
            if (core.PlayCoreGetCameraPlayerState() == 2 && !core.IsPausing) {
                core.Pause();
                pausedPlayers.add(core);
            }
        }
    }

    /** Resumes what pausePlayback paused; the grid is then ready for a waiting replay. */
    @Override
    public void resumePlayback() {
        for (PlayerCore core : pausedPlayers) {
            core.Resume();
        }
        pausedPlayers.clear();
        channelInfo.getWindowListener().onPageRefresh(false);
        if (playingWindows.size() > 0) {
            mainHandler.removeCallbacks(tick);
            mainHandler.postDelayed(tick, TICK_MS);
        }
    }

    @Override
    public void onDestroy() {
        mainHandler.removeCallbacks(tick);
        disposables.clear();
        for (PlayerCore core : deviceList.getPlayers().values()) {
            core.Stop();
        }
        playingWindows.clear();
        boundViews.clear();
        view = null;
    }
}
