/*
 * Runs a four-window playback screen in one of two modes, chosen by the static
 * PlaybackPresenter.isPicMode. In record mode each window index has a PlayerCore that the
 * presenter drives; in picture mode the window queries a device's picture files and shows them one
 * at a time. Picture state for window indexes 0–3 lives in the static flag maps and in four
 * parallel name and time maps, which download callbacks fill and a worker thread polls. Results
 * reach the main thread through the handler: 1110 shows a picture, 291 ends a record stop, and 564
 * polls until a refresh request turns it into 837, which replays the windows.
 */
package com.taltalia.eye.playback.view.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.Player.Core.PlayerCore;
import com.Player.Source.TVideoFile;
import com.hmy.popwindow.PopItemAction;
import com.hmy.popwindow.PopWindow;
import com.velvelix.mvpart.util.AndPermissionUtils;
import com.velvelix.mvpart.util.ClickUtils;
import com.velvelix.mvpart.util.ColorUtils;
import com.velvelix.mvpart.util.DateUtils;
import com.velvelix.mvpart.util.FileUtils;
import com.velvelix.mvpart.util.Logger;
import com.taltalia.eye.main.view.MainActivity;
import com.taltalia.eye.play.view.fragment.PlayWindowBaseFragment;
import com.taltalia.eye.playback.view.SelectPlaybackSearchParamActivity;
import com.taltalia.eye.publico.entity.AlarmEntity;
import com.taltalia.eye.publico.entity.ChannelInfo;
import com.taltalia.eye.publico.entity.Device;
import com.taltalia.eye.publico.entity.SelectedWindow;
import com.taltalia.eye.publico.entity.PlaybackSearchInfo;
import com.taltalia.eye.publico.entity.RecordGroup;
import com.taltalia.eye.publico.entity.SearchResult;
import com.taltalia.eye.publico.entity.WindowSlot;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;
import com.taltalia.eye.publico.widget.photoview.PhotoViewAttacher;
import com.taltalia.eye.publico.widget.playwindow.DragDropGrid;
import com.taltalia.eye.publico.widget.timescaleshaft.TimeScaleShaft;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import playback.speed.SpeedAdapter;
import cache.PlaybackCache;
import callback.PlayWindowListener;
import mode.ChoiceMode;
import state.AppState;
import common.PlaybackConfig;
import playback.contract.DeviceListView;
import playback.device.PlaybackDeviceManager;
import device.PlayerHelper;
import adapter.PlayWindowAdapter;
import callback.ItemClickListener;
import menu.PlaybackMenuCallback;
import app.playback.PlaybackControllerImpl;
import presenter.PlaybackPresenter;
import com.taltalia.eye.publico.entity.PlaybackSpeed;
import executor.TaskExecutors;
import app.preview.state.SystemUtils;
import app.preview.state.PathValidator;
import app.preview.state.VideoFileUtils;
import window.WindowHelper;

/**
 * 视频回放播放页面
 */
@SuppressLint("UseSparseArrays")
public class PlaybackFragment extends PlayWindowBaseFragment<PlaybackPresenter> implements DeviceListView,
        View.OnClickListener, ChannelInfo.WindowListener, PlayWindowListener, TimeScaleShaft.OnValueChangeListener {
    /**
     * Per-window flag, keyed 0–3, set to true by nextPicture and previousPicture. While it is
     * true, the worker in loadSnapshots fetches only the one picture at the requested index
     * instead of walking the list, and showSnapshot draws even when the window is paused. The
     * reads unbox the stored Boolean, so initViews seeds every key before any read.
     */
    public static HashMap<Integer, Boolean> cancelledMap = new HashMap<>();
    /**
     * Index of the picture each window shows. showSnapshot and showLoadFailed store it, and
     * nextPicture and previousPicture step it by one. onResume uses it to restart loading from
     * that picture when it is nonzero. setWindowStatus shows it plus one as the "n/total" counter.
     */
    public static volatile HashMap<Integer, Integer> positionMap = new HashMap<>();
    /**
     * Picture-mode pause flag per window. While it is true, queued load tasks and the worker loop
     * stop, and status type 6 shows "pause". onPause sets all four windows to true, and
     * showPlayingControls toggles the flag for one window.
     */
    public static HashMap<Integer, Boolean> pausedMap = new HashMap<>();
    /**
     * Becomes true once loadSnapshots receives a non-empty file list for a window. Close, seek,
     * next and previous, snapshot saving and the status counter act only on windows where this is
     * true.
     */
    public static HashMap<Integer, Boolean> hasDataMap = new HashMap<>();
    /**
     * seekToTime sets this to true so the running worker loop and any queued tasks of that window
     * stop. The worker resets it to false when it starts, and onActivityResult clears all four
     * windows.
     */
    public static volatile HashMap<Integer, Boolean> loadStoppedMap = new HashMap<>();
    private PopWindow rewindPopWindow;
    private GestureDetector gestureDetector;
    /**
     * Picture index chosen by seekToTime. The runnable posted one second later reads the field at
     * run time, so a second seek within that second changes the target of both runnables.
     */
    private int pendingPosition;
    public PlayBackBottomMenuPanel bottomMenuPanel;
    @BindView(com.ramona0.eye.R.id.playback_fl_timer_shaft)
    FrameLayout flTimerShaft;
    /**
     * 顶部信息条
     */
    @BindView(com.ramona0.eye.R.id.playback_layout_navigation_bar)
    View layoutTopNavigationBar;
    /**
     * 搜索参数
     */
    @BindView(com.ramona0.eye.R.id.playback_ll_playback_params)
    LinearLayout llPlaybackParams;
    /**
     * 图片切换按钮
     */
    @BindView(com.ramona0.eye.R.id.playback_rb_photo)
    RadioButton rbPhoto;
    /**
     * 录像切换按钮
     */
    @BindView(com.ramona0.eye.R.id.playback_rb_record)
    RadioButton rbRecord;
    /**
     * 录像/图片 切换按钮
     */
    @BindView(com.ramona0.eye.R.id.playback_rg_navigation)
    RadioGroup rgNavigation;
    @BindView(com.ramona0.eye.R.id.playback_tv_end_time)
    TextView tvEndTime;
    @BindView(com.ramona0.eye.R.id.playback_tv_search_date)
    TextView tvSearchDate;
    @BindView(com.ramona0.eye.R.id.playback_tv_start_time)
    TextView tvStartTime;
    @BindView(com.ramona0.eye.R.id.playback_tv_type)
    TextView tvType;
    private TimeScaleShaft timeScaleShaft;
    private Button scaleAdjustButton;
    private PopWindow forwardPopWindow;
    /**
     * Gap between queued picture loads in loadSnapshots. Task n runs n × 1000 ms after queuing, so
     * the third picture from the start index is requested at 2000 ms.
     */
    private int loadIntervalMs = 1000;
    /**
     * Start index last requested for each window by queryFilesAt. A worker sends pictures only
     * while this still equals the index it was started with, so a newer request silences an older
     * worker.
     */
    private HashMap pageIndexMap = new HashMap<>();
    /**
     * File count per window. nextPicture and previousPicture use it as a bound, and
     * setWindowStatus shows it as the total.
     */
    private HashMap totalCountMap = new HashMap<>();
    /**
     * Window index mapped to the ImageView inside its cell. refreshWindowViews rebuilds it, and
     * showSnapshotImage and showLoadFailed draw into it, so a window must be registered here
     * before a picture arrives.
     */
    public HashMap imageViewMap = new HashMap<>();
    /**
     * Search range strings per window, here and in endTimeMap. queryFilesAt parses them with the
     * pattern "yyyy-MM-dd HH:mm:ss", and resetWindow sets both to null.
     */
    public HashMap startTimeMap = new HashMap<>();
    public HashMap endTimeMap = new HashMap<>();
    /**
     * Scratch map that seekToTime rebuilds from each file's start time before it searches for the
     * picture nearest the chosen time.
     */
    public HashMap calendarMap = new HashMap<>();
    /**
     * Delayed load Runnables for window 0; pendingTasks1 to pendingTasks3 hold them for windows 1
     * to 3. They are kept so cancelLoadTasks and cancelAllTasks can remove them from the handler
     * before they run.
     */
    private ArrayList pendingTasks0 = new ArrayList<>();
    private ArrayList pendingTasks1 = new ArrayList<>();
    private ArrayList pendingTasks2 = new ArrayList<>();
    private ArrayList pendingTasks3 = new ArrayList<>();
    /**
     * SearchResult per window. queryFilesAt stores it before the query starts, so loadSnapshots
     * can find it. A later call that is not forced reuses the stored result instead of searching
     * again.
     */
    private SparseArray searchResults = new SparseArray<>();
    /**
     * setWindowStatus marks a window here when it blanks the title. A full record-mode search in
     * onActivityResult clears it.
     */
    protected SparseBooleanArray emptyWindows = new SparseBooleanArray();
    /**
     * Picture names per file index for windows 0, 1, 2 and 3: cachedPaths1, cachedPaths2,
     * snapshotPaths2 and snapshotPaths3, in that order. Null means the download is pending and
     * "FAIL" means it failed. The worker polls these maps, and loadSnapshot's callbacks fill them.
     */
    private HashMap cachedPaths1 = new HashMap<>();
    private HashMap cachedPaths2 = new HashMap<>();
    private HashMap snapshotPaths2 = new HashMap<>();
    private HashMap snapshotPaths3 = new HashMap<>();
    /**
     * Start time of each downloaded file per window, here for window 0 and in the next three maps
     * for windows 1 to 3. loadPictureAt hands it to showSnapshot so the time shaft moves to the
     * cached picture.
     */
    private HashMap snapshotTimes0 = new HashMap<>();
    private HashMap snapshotTimes1 = new HashMap<>();
    private HashMap snapshotTimes2 = new HashMap<>();
    private HashMap snapshotTimes3 = new HashMap<>();
    private boolean viewActive = true;
    /**
     * Set after the search page opens. onPause then calls the presenter's onLeaveForSearch instead
     * of turning off picture mode on the shaft, and resets the flag.
     */
    private boolean returningFromSearch = false;
    private boolean stopping = false;
    /**
     * 回放-搜索参数
     */
    private int fileTypeFilter = 255;
    /**
     * Container that receives the bottom menu panel in initViews and serves as windowContainer in
     * initGrid.
     */
    private int menuContainerId = com.ramona0.eye.R.id.menu_layout_container;
    /**
     * Main-thread message loop for this screen, bound to the looper of the thread that creates the
     * fragment. Workers post 291 and 1110 to it, and it carries the 564 and 837 refresh chain.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            boolean needReplay;
            boolean stopAll;
            switch (msg.what) {
                // 全部停止完成
                case 291:
                    // Sent at the end of the worker in stopPlayback. Without needReplay, every
                    // device, player and window setting is dropped, so nothing can replay.
                    needReplay = msg.getData().getBoolean("needReplay");
                    stopAll = msg.getData().getBoolean("stopAll");
                    if (!needReplay) {
                        getDeviceList().clear();
                        getDeviceList().getDevices().clear();
                        getDeviceList().getPlayers().clear();
                        getWindowController().reset();
                    }
                    Logger.info("handler StopAllCompleted");
                    // stopAll puts the grid back into four-window mode, keeping the fullscreen
                    // window selected. isAdded guards against a fragment that was detached while
                    // the worker ran.
                    if (stopAll && PlaybackFragment.this.isAdded()) {
                        getWindowController().setWindowMode(4, getWindowController().getFullscreenPosition(), true, false, -1);
                    }
                    // Ends any pending 564 poll, so a stopped screen does not replay when a
                    // refresh comes later.
                    PlaybackFragment.this.handler.removeMessages(564);
                    break;
                // 等待刷新后重新播放
                case 564:
                    // Reposts itself with no delay until needsRefresh becomes true, which
                    // onPageRefresh and restartWindow set. It then hands over to 837 once and
                    // clears the flag. onWindowsReady and result code 203 start the poll; message
                    // 291 and onPause end it.
                    if (getWindowController().needsRefresh) {
                        PlaybackFragment.this.handler.sendEmptyMessage(837);
                        getWindowController().needsRefresh = false;
                    } else {
                        PlaybackFragment.this.handler.sendEmptyMessage(564);
                    }
                    break;
                case 837:
                    // Replays every window that has a player, in record mode only. Clearing
                    // stopping re-enables the state that onPageRefresh stored.
                    if (!PlaybackPresenter.isPicMode) {
                        playAllWindows();
                    }
                    stopping = false;
                    break;
                // 显示已加载的图片
                case 1110:
                    // Dropped if the user has switched back to record mode since the worker sent
                    // it. The calendar is present only when the picture belongs to the current
                    // window, so only then does the shaft move.
                    if (PlaybackPresenter.isPicMode) {
                        Calendar time = (Calendar) msg.getData().getSerializable("calendar");
                        int position = msg.getData().getInt("position");
                        String fileName = msg.getData().getString("fileName");
                        int index = msg.getData().getInt("index");
                        showSnapshot(fileName, position, time, index);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Switches between picture and record mode. Choosing the mode already shown returns at once.
     * Otherwise stopPlayback runs while the old value of isPicMode is still set, so the stop path
     * of the mode being left runs, and only then is the flag flipped.
     */
    public RadioGroup.OnCheckedChangeListener navigationCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, final int checkedId) {
            switch (checkedId) {
                case com.ramona0.eye.R.id.playback_rb_photo:
                    if (PlaybackPresenter.isPicMode) return;

                    getWindowController().setSelection(-1);
                    timeScaleShaft.isPictureMode = true;
                    // stopPlayback(false, true) drops all record players and devices before
                    // picture mode starts with empty windows.
                    stopPlayback(false, true);
                    PlaybackPresenter.isPicMode = true;
                    // Windows are set to state 0 only after 300 ms, after the stop above has been
                    // posted.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < 4; i++) {
                                getPresenter().setWindowState(i, 0);
                            }
                        }
                    }, 300L);
                    bottomMenuPanel.showZoomMenu();

                    // 关联图像缩放关联
                    if (getWindowController().getWindowNum() == 1) {
                        // In single-window layout the selected window's image gets a
                        // PhotoViewAttacher so the picture can be zoomed. With more windows, any
                        // old attacher is cleaned up instead.
                        ImageView view = getWindowImageView(getWindowController().getSelectedPosition());
                        if (view != null) {
                            photoViewer = new PhotoViewAttacher(view);
                            photoViewer.attachTo(PlaybackFragment.this);
                        }
                        break;
                    }
                    if (photoViewer != null) {
                        photoViewer.cleanup();
                        photoViewer = null;
                    }
                    break;
                case com.ramona0.eye.R.id.playback_rb_record:
                    if (!PlaybackPresenter.isPicMode) return;
                    getWindowController().setSelection(-1);

                    timeScaleShaft.isPictureMode = false;
                    stopPlayback(false, true);
                    // The picture-mode stop does not remove player entries, so the players and
                    // devices are cleared here before record mode starts with empty windows.
                    getDeviceList().getPlayers().clear();
                    getDeviceList().getDevices().clear();
                    PlaybackPresenter.isPicMode = false;
                    bottomMenuPanel.showPlaybackMenu();
                    if (photoViewer != null) {
                        photoViewer.cleanup();
                        photoViewer = null;
                    }
                    break;
                default:
                    break;
            }

            // Both paths end here. The type icon shows the new mode, and the presenter is told the
            // selection changed, since setSelection(-1) ran above.
            setTypeIcon(PlaybackPresenter.isPicMode);

            getPresenter().onWindowSelected(getWindowController().getSelectedPosition(), false);
        }
    };
    private boolean unusedFlag = false;
    String searchDate = "";
    String startTimeText = "";
    String endTimeText = "";
    private boolean resultReturned = false;

    /**
     * Applies to the player at one window index. In single-window layout every player except the
     * one at currentPage is paused; onWindowNumChanged sets currentPage to the fullscreen window
     * there. In multi-window layout each player is resumed. Windows without a player are skipped.
     */
    private void pauseOrResumeCore(int position, ConcurrentHashMap playerMap, int currentPage, int windowNum) {
        PlayerCore player = (PlayerCore) playerMap.get(position);
        if (windowNum == 1) {
            if (position != currentPage && player != null) {
                player.Pause();
            }
        } else if (player != null) {
            player.Resume();
        }
    }

    /**
     * Compares against the trimmed current text, so setText runs only when the visible words
     * change. "Cam  Playing" over "Cam  Playing" is skipped.
     */
    private void setTextIfChanged(TextView textView, String newText) {
        String text = textView.getText().toString().trim();
        if (!newText.equals(text)) {
            textView.setText(newText);
        }

    }

    /**
     * Puts a fresh PlayerCore at the window only when a device is assigned there; the dragging
     * flag is raised around the change. restartWindow then plays that window.
     */
    private void recreatePlayerCore(int pos) {
        this.getWindowController().setDragging(true);
        this.getWindowController().getWindowNum();
        if (getDeviceList().getDevices().get(pos) != null) {
            getDeviceList().getPlayers().put(pos, new PlayerCore(this.getHostActivity()));
        }

        this.getWindowController().setDragging(false);
    }

    /**
     * In MULTIPLE mode, for windows 0–3, an existing player is paused or resumed by
     * pauseOrResumeCore, and a missing one is created where a Device is assigned. In SINGLE mode
     * only the selected window gets a player, and only if it lacks one. That window is the
     * fullscreen position in one-window layout, otherwise currentPos + page × windowNum, e.g.
     * position 1 on page 1 of four windows gives index 5.
     */
    private void preparePlayerCores(int pos, boolean firstStart) {
        this.getWindowController().setDragging(true);
        int windowNum = this.getWindowController().getWindowNum();
        if (getPresenter().getChoiceMode() == ChoiceMode.MULTIPLE) {
            // The key set is copied into an array first because the loop below adds entries to the
            // same players map.
            Integer[] keys = new Integer[getDeviceList().getPlayers().keySet().size()];
            getDeviceList().getPlayers().keySet().toArray(keys);
            Arrays.sort(keys);
            for (int i = 0; i < 4; ++i) {
                int index = SystemUtils.arrayContains(keys, i) ? i : -1;
                if (index >= 0) {
                    this.pauseOrResumeCore(index, getDeviceList().getPlayers(), this.getWindowController().getCurrentPage(), windowNum);
                } else if (getDeviceList().getDevices().get(i) != null && getDeviceList().getDevices().get(i) instanceof Device) {
                    getDeviceList().getPlayers().put(i, new PlayerCore(this.getHostActivity()));
                }
            }
        } else if (getPresenter().getChoiceMode() == ChoiceMode.SINGLE) {
            int index = windowNum == 1 ?
                    getWindowController().getFullscreenPosition() :
                    getWindowController().getCurrentPos() + getWindowController().getCurrentPage() * windowNum;
            if (getDeviceList().getDevices().get(index) != null && getDeviceList().getPlayers().get(index) == null) {
                getDeviceList().getPlayers().put(index, new PlayerCore(this.getHostActivity()));
            }
        }

        Logger.info("playcore.size=" + getDeviceList().getPlayers().size());
        this.getWindowController().setDragging(false);
    }

    /**
     * Removes the window's queued Runnables from the handler and forgets them. Any position
     * outside 0–3 is ignored. A task that has already run is not affected.
     */
    private void cancelLoadTasks(int position) {
        int i;
        if (position == 0) {
            for (i = 0; i < pendingTasks0.size(); ++i) {
                handler.removeCallbacks((Runnable) pendingTasks0.get(i));
            }

            pendingTasks0.clear();
        } else if (position == 1) {
            for (i = 0; i < pendingTasks1.size(); ++i) {
                handler.removeCallbacks((Runnable) pendingTasks1.get(i));
            }

            pendingTasks1.clear();
        } else if (position == 2) {
            for (i = 0; i < pendingTasks2.size(); ++i) {
                handler.removeCallbacks((Runnable) pendingTasks2.get(i));
            }

            pendingTasks2.clear();
        } else if (position == 3) {
            for (i = 0; i < pendingTasks3.size(); ++i) {
                handler.removeCallbacks((Runnable) pendingTasks3.get(i));
            }

            pendingTasks3.clear();
        }

    }

    /**
     * Takes the file list from a picture search and starts showing pictures from index. It only
     * acts in picture mode with a non-empty list. When startPlay is false, one delayed download
     * task is queued per file. When it is true, only the picture at index is downloaded now.
     * Either way, a worker thread then waits for each download name in turn and posts message 1110
     * so the main thread shows it.
     */
    private void loadSnapshots(Device device, int position, int index, boolean startPlay, List files) {
        if (PlaybackPresenter.isPicMode && files != null && files.size() > 0) {
            // The parent device is registered with the presenter only the first time its id is
            // seen.
            if (!getPresenter().getLoadedDeviceIds().contains(device.getParentDevId())) {
                getPresenter().getLoadedDeviceIds().add(device.getParentDevId());
                getPresenter().registerDevice(device);
            }
            hasDataMap.put(position, Boolean.TRUE);
            totalCountMap.put(position, files.size());
            int delayIndex = 0;
            getWindowController().setStopping(false);
            SearchResult result = (SearchResult) searchResults.get(position);
            // stopPlayback clears searchResults, so a file list that arrives after a stop finds no
            // result here and is dropped.
            if (result == null) return;
            result.setFiles(files);
            // Only the current window drives the time shaft; the other windows load without moving
            // it.
            if (position == this.computeWindowIndex(getWindowController().getCurrentPos(), false)) {
                timeScaleShaft.setTimeShaftData(result.getTimeShaftData());
            }

            // Each task rechecks the pause and load-stopped flags when it runs, so pausing after
            // queuing skips the remaining downloads. For example, with index 2 and five files,
            // tasks for files 2, 3 and 4 run at 0, 1000 and 2000 ms.
            if (!startPlay) {
                for (int i = index; i < files.size(); ++i) {
                    final int fileIndex = i;
                    Runnable task = () -> {
                        if (!pausedMap.get(position) && !loadStoppedMap.get(position)) {
                            this.loadSnapshot(device, position, files, fileIndex, false);
                        }

                    };
                    this.handler.postDelayed(task, loadIntervalMs * delayIndex);
                    this.addLoadTask(task, position);
                    delayIndex++;
                }
            } else {
                // A single immediate download with needsSnapshot true. next and previous take this
                // path through loadPictureAt.
                this.loadSnapshot(device, position, files, index, true);
            }

            this.getImageView(position);
            // The worker blocks with sleeps, so it runs on the executor's worker thread instead of
            // the main thread.
            TaskExecutors.getInstance().workExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Clears a stop left by an earlier seek, so this new loop can run.
                    loadStoppedMap.put(position, Boolean.FALSE);
                    // If cancelledMap is false, the slideshow walks the files from index onward.
                    // If it is true, the else branch fetches only the picture at index.
                    if (!cancelledMap.get(position)) {
                        for (int i = index; i < files.size() && !PlaybackFragment.this.getWindowController().isStopping() &&
                                !loadStoppedMap.get(position) &&
                                !pausedMap.get(position); i++) {

                            // Stops sending once a newer queryFilesAt has stored a different start
                            // index for this window.
                            if ((Integer) pageIndexMap.get(position) == index &&
                                    !cancelledMap.get(position)) {
                                TVideoFile file = (TVideoFile) files.get(i);
                                if (file != null) {
                                    // A picture already cached as picDir + FileName + ".jpeg" is
                                    // sent at once, without waiting for a download.
                                    File saveFile = new File(PlaybackConfig.picDir + file.FileName + ".jpeg");
                                    if (!saveFile.exists()) {
                                        // The name slot is reset to null so the poll waits for
                                        // this download's result and does not read one left from
                                        // an earlier run.
                                        PlaybackFragment.this.setSnapshotPath(position, i, null);
                                        long beginTime = System.currentTimeMillis();
                                        boolean fail = false;
                                        String snapshotPath;

                                        // Checks every 100 ms for up to 5000 ms, about 50 checks,
                                        // and leaves early as soon as the window is stopped,
                                        // paused or cancelled.
                                        do {
                                            snapshotPath = PlaybackFragment.this.getSnapshotPath(position, i);
                                            if (snapshotPath != null) {
                                                break;
                                            }

                                            fail = System.currentTimeMillis() - beginTime > 5000L;
                                            SystemClock.sleep(100L);
                                        } while (!fail &&
                                                !PlaybackFragment.this.getWindowController().isStopping() &&
                                                !loadStoppedMap.get(position) &&
                                                !pausedMap.get(position) &&
                                                !cancelledMap.get(position));

                                        // After the timeout the name becomes "FAIL".
                                        // showSnapshotImage then finds no picDir + "FAIL.jpeg" and
                                        // shows the load-failed picture with the counter still
                                        // advancing.
                                        String loadedPath = fail ? "FAIL" : snapshotPath;
                                        // The flags are checked again after the wait, so a stop
                                        // during it sends nothing. return ends the whole worker,
                                        // not just this file.
                                        if (cancelledMap.get(position) || pausedMap.get(position)
                                                || PlaybackFragment.this.getWindowController().isStopping()
                                                || loadStoppedMap.get(position)) {
                                            return;
                                        }

                                        PlaybackFragment.this.sendSnapshotMessage(saveFile, position, file, loadedPath, i);
                                    } else {
                                        PlaybackFragment.this.sendSnapshotMessage(saveFile, position, file,
                                                file.FileName, i);
                                    }
                                    // One picture per second, the same pace as loadIntervalMs in
                                    // the queued tasks.
                                    SystemClock.sleep(1000L);
                                }
                            }
                        }
                    } else {
                        // Single-picture path for next and previous. Its wait ignores the stop
                        // flags, so it always ends within about five seconds and sends either a
                        // name or "FAIL".
                        TVideoFile file = (TVideoFile) files.get(index);
                        if (file == null) {
                            return;
                        }
                        File saveFile = new File(PlaybackConfig.picDir + file.FileName + ".jpeg");
                        if (!saveFile.exists()) {
                            PlaybackFragment.this.setSnapshotPath(position, index, null);
                            long start = System.currentTimeMillis();
                            boolean fail = false;
                            String snapshotPath;

                            do {
                                snapshotPath = PlaybackFragment.this.getSnapshotPath(position, index);
                                if (snapshotPath != null) {
                                    break;
                                }

                                fail = System.currentTimeMillis() - start > 5000L;
                                SystemClock.sleep(100L);
                            } while (!fail);

                            String loadedPath = fail ? "FAIL" : snapshotPath;
                            PlaybackFragment.this.sendSnapshotMessage(saveFile, position, file, loadedPath, index);
                            return;
                        }
                        PlaybackFragment.this.sendSnapshotMessage(saveFile, position, file, file.FileName, index);
                    }

                }
            });
        }
    }

    /**
     * Stores into the name map of windows 0 to 3; other positions are ignored. The worker calls it
     * with null to reset a slot.
     */
    private void setSnapshotPath(int position, int index, String path) {
        if (position == 0) {
            cachedPaths1.put(index, path);
        } else if (1 == position) {
            cachedPaths2.put(index, path);
        } else if (2 == position) {
            snapshotPaths2.put(index, path);
        } else if (3 == position) {
            snapshotPaths3.put(index, path);
        }
    }

    /**
     * Draws the failure image and still records the index and status, so the counter and the next
     * step continue past a missing picture. Needs imageViewMap to hold the window.
     */
    private void showLoadFailed(int position, int index) {
        ImageView showPicHolder = (ImageView) this.imageViewMap.get(position);
        showPicHolder.setImageResource(com.ramona0.eye.R.drawable.pic_load_fail);
        RelativeLayout layout = (RelativeLayout) getWindowController().getWindowViews().get(position);
        positionMap.put(position, index);
        if (this.isAdded()) {
            if (pausedMap.get(position)) {
                this.setWindowStatus(position, com.ramona0.eye.R.string.pause, 6);
            } else {
                this.setWindowStatus(position, com.ramona0.eye.R.string.playing, 2);
            }
        }

    }

    /**
     * Skipped while the window controller is stopping. A picture is drawn when the window is not
     * paused, or when cancelledMap shows a manual next or previous, so stepping while paused still
     * updates the view.
     */
    private void showSnapshot(String path, int position, Calendar calendar, int index) {

        if (this.getWindowController().isStopping()) {
            return;
        }

        if (!pausedMap.get(position) || cancelledMap.get(position)) {
            if (calendar != null) {
                timeScaleShaft.setCalendar(calendar);
            }

            positionMap.put(position, index);
            if (this.isAdded()) {
                RelativeLayout layout = (RelativeLayout) this.getWindowController().getWindowViews().get(position);
                if (pausedMap.get(position)) {
                    this.setWindowStatus(position, com.ramona0.eye.R.string.pause, 6);
                } else {
                    this.setWindowStatus(position, com.ramona0.eye.R.string.playing, 2);
                }
            }

            showSnapshotImage(position, path, index);
        }
    }

    /**
     * Reads the file's size with inJustDecodeBounds and then decodes a down-sampled bitmap, so the
     * full-size picture is never loaded into memory.
     */
    private void showSnapshotImage(int position, String path, int index) {
        // A layout change flagged by the presenter makes the cell and ImageView maps stale, so
        // they are rebuilt before drawing.
        if (getPresenter().isLayoutChanged()) {
            getPresenter().setLayoutChanged(false);
            this.refreshWindowViews();
        }
        this.setWindowLoading(position, false);
        this.setRefreshIconVisible(position, false);
        this.setWindowLoading(position, false);
        String fullPath = PlaybackConfig.picDir + path + ".jpeg";
        if (new File(fullPath).exists()) {
            ImageView showPicHolder = (ImageView) this.imageViewMap.get(position);
            ViewGroup.LayoutParams params = showPicHolder.getLayoutParams();
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fullPath, opts);
            // The usual sample size is used outside fullscreen and zoom, or for the current
            // window. Any other window decodes 16 times smaller; for example a factor of 4 becomes
            // 64.
            if (!this.getWindowController().isFullScreen() && !PlayBackBottomMenuPanel.zoomActive
                    || this.computeWindowIndex(getWindowController().getCurrentPos(), false) == position) {
                opts.inSampleSize = calculateInSampleSize(opts, params.width, params.height);
            } else {
                opts.inSampleSize = calculateInSampleSize(opts, params.width, params.height) * 16;
            }

            opts.inJustDecodeBounds = false;
            showPicHolder.setImageBitmap(BitmapFactory.decodeFile(fullPath, opts));
        } else {
            this.showLoadFailed(position, index);
        }

    }

    /**
     * Shows the loading indicator on the selected window and hides its refresh icon while a
     * picture is fetched again.
     */
    private void refreshCurrentMenu() {
        this.setWindowLoading(getWindowController().getSelectedPosition(), true);
        this.setRefreshIconVisible(getWindowController().getSelectedPosition(), false);
    }

    /**
     * Plays every window that has a player, then switches to MULTIPLE choice mode. Message 837 is
     * the caller.
     */
    private void playAllWindows() {
        Iterator iterator = getDeviceList().getPlayers().keySet().iterator();

        while (iterator.hasNext()) {
            Integer pos = (Integer) iterator.next();
            this.playWindow(false, false, pos);
        }
        getPresenter().setChoiceMode(ChoiceMode.MULTIPLE);
    }

    private void playWindowMultiple(int position) {
        this.playWindow(false, false, position);
        getPresenter().setChoiceMode(ChoiceMode.MULTIPLE);
    }

    /**
     * Swaps the RecordGroups of two windows. A window without a group hands null to the other one.
     */
    private void swapWindowInfos(int draggedPos, int targetPos) {
        RecordGroup draggedGroup = getDeviceList().getRecords().get(draggedPos);
        getDeviceList().getRecords().put(draggedPos, getDeviceList().getRecords().get(targetPos));
        getDeviceList().getRecords().put(targetPos, draggedGroup);
    }

    private void addLoadTask(Runnable runnable, int position) {
        if (position == 0) {
            pendingTasks0.add(runnable);
        } else if (position == 1) {
            pendingTasks1.add(runnable);
        } else if (position == 2) {
            pendingTasks2.add(runnable);
        } else if (position == 3) {
            pendingTasks3.add(runnable);
        }

    }

    /**
     * Picks the smaller of the two rounded ratios, so the decoded bitmap stays at least as large
     * as the target in one dimension. For example, 1280×720 into 320×240 gives ratios 4 and 3, so
     * 3. A picture within the target keeps 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int heightRatio = Math.round((float) height / reqHeight);
            int computeSize = Math.round((float) width / reqWidth);
            inSampleSize = heightRatio < computeSize ? heightRatio : computeSize;
        }

        return inSampleSize;
    }

    /**
     * Removes every queued task of all four windows from the handler. The lists keep their entries
     * until cancelLoadTasks clears them.
     */
    private void cancelAllTasks() {
        int i;
        for (i = 0; i < pendingTasks0.size(); ++i) {
            handler.removeCallbacks((Runnable) pendingTasks0.get(i));
        }

        for (i = 0; i < pendingTasks1.size(); ++i) {
            handler.removeCallbacks((Runnable) pendingTasks1.get(i));
        }

        for (i = 0; i < pendingTasks2.size(); ++i) {
            handler.removeCallbacks((Runnable) pendingTasks2.get(i));
        }

        for (i = 0; i < pendingTasks3.size(); ++i) {
            handler.removeCallbacks((Runnable) pendingTasks3.get(i));
        }

    }

    /**
     * The list shows the speeds with current marked. The click listener receives the row position,
     * which indexes speeds.
     */
    private View buildSpeedList(PlaybackSpeed[] speeds, PlaybackSpeed current,
                                AdapterView.OnItemClickListener listener) {

        View view = View.inflate(this.getHostActivity(), com.ramona0.eye.R.layout.publico_include_list, null);
        ListView lvSpeeds = (ListView) view.findViewById(com.ramona0.eye.R.id.publico_lv_list);
        lvSpeeds.setAdapter(new SpeedAdapter(this.getHostActivity(), speeds, current));
        lvSpeeds.setOnItemClickListener(listener);
        return view;
    }

    /**
     * In record mode the player stops, an active video recording also stops, and every per-window
     * entry for pos is dropped before the view resets. In picture mode, a window with data has its
     * tasks cancelled and is marked paused, which also ends its running worker loop.
     */
    private void closeWindow(int pos) {
        if (!PlaybackPresenter.isPicMode) {
            PlayerCore playerCore = getDeviceList().getPlayers().get(pos);
            // A player that is still writing a video has its recording stopped before the player
            // itself is stopped.
            if (playerCore != null && playerCore.GetIsSnapVideo()) {
                getPresenter().stopRecording();
            }
            if (playerCore != null) {
                playerCore.SetbCleanLastView(true);
            }
            getPresenter().stopPlay(playerCore);
            getDeviceList().getPlayers().remove(Integer.valueOf(pos));
            getDeviceList().getDevices().remove(Integer.valueOf(pos));
            getDeviceList().getRecords().remove(pos);
            getDeviceList().getSoundStates().delete(pos);
            getDeviceList().removeSlot(pos);
            getDeviceList().removeSpeed(pos);
            selectSpeed(getDeviceList().getSpeed(pos));
            setCurrentPlayer(null);
            getPresenter().resetWindowView(pos);
            setWindowStatus(pos, -1, 4);
            showCalendarRecords(null, null);
            // Once no players are left, the screen may turn off again.
            if (getDeviceList().getPlayers().size() == 0) {
                this.getHostActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getPresenter().resetWindowView(pos);
                    setWindowStatus(pos, -1, 4);
                    showCalendarRecords(null, null);
                }
            }, 800L);
        } else if (hasDataMap.get(pos)) {
            this.cancelLoadTasks(pos);
            hasDataMap.put(pos, Boolean.FALSE);
            // Marking the window paused ends the worker loop and the queued tasks, since each
            // checks pausedMap before loading.
            pausedMap.put(pos, Boolean.TRUE);
            RelativeLayout layout = (RelativeLayout) getWindowController().getWindowViews().get(pos);
            getPresenter().resetWindowView(pos);
            setWindowStatus(pos, -1, 4);
            this.cancelLoadTasks(pos);
            getDeviceList().getDevices().remove(Integer.valueOf(pos));
            positionMap.put(pos, 0);
            showCalendarRecords(null, null);
        }
    }

    /**
     * Asks PlaybackDeviceManager to download the thumbnail for files[index]. onSuccess stores the
     * file's start time and the returned name in the window's maps; onFailure stores "FAIL". The
     * worker in loadSnapshots reads these maps. Positions outside 0–3 store nothing.
     */
    private void loadSnapshot(Device device, int position, List files, int index, boolean needsSnapshot) {
        PlaybackDeviceManager.getInstance().startThumbnailDownload(device.getPlaynode().connecParams, (TVideoFile) files.get(index), index,
                needsSnapshot, this, new LoadListenerImpl() {
            @Override
            public void onSuccess(Object file) {
                if (position == 0) {
                    snapshotTimes0.put(index, VideoFileUtils.getStartCalendar((TVideoFile) files.get(index)));
                    cachedPaths1.put(index, (String) file);
                } else if (1 == position) {
                    snapshotTimes1.put(index, VideoFileUtils.getStartCalendar((TVideoFile) files.get(index)));
                    cachedPaths2.put(index, (String) file);
                } else if (2 == position) {
                    snapshotTimes2.put(index, VideoFileUtils.getStartCalendar((TVideoFile) files.get(index)));
                    snapshotPaths2.put(index, (String) file);
                } else if (3 == position) {
                    snapshotTimes3.put(index, VideoFileUtils.getStartCalendar((TVideoFile) files.get(index)));
                    snapshotPaths3.put(index, (String) file);
                }

            }

            @Override
            public void onFailure(Object error) {
                super.onFailure(error);
                if (position == 0) {
                    cachedPaths1.put(index, "FAIL");
                } else if (1 == position) {
                    cachedPaths2.put(index, "FAIL");
                } else if (2 == position) {
                    snapshotPaths2.put(index, "FAIL");
                } else if (3 == position) {
                    snapshotPaths3.put(index, "FAIL");
                }

            }
        }, position);
    }

    /**
     * Returns null for any position outside 0–3 or for an index that has not been downloaded yet.
     */
    private Calendar getSnapshotCalendar(int position, int index) {
        if (position == 0) {
            return (Calendar) snapshotTimes0.get(index);
        } else if (1 == position) {
            return (Calendar) snapshotTimes1.get(index);
        } else if (2 == position) {
            return (Calendar) snapshotTimes2.get(index);
        } else {
            return 3 == position ? (Calendar) snapshotTimes3.get(index) : null;
        }
    }

    /**
     * Same position-to-map routing as setSnapshotPath. Null means still pending or never
     * requested.
     */
    private String getSnapshotPath(int position, int index) {
        if (position == 0) {
            return (String) cachedPaths1.get(index);
        } else if (1 == position) {
            return (String) cachedPaths2.get(index);
        } else if (2 == position) {
            return (String) snapshotPaths2.get(index);
        } else {
            return 3 == position ? (String) snapshotPaths3.get(index) : null;
        }
    }

    /**
     * A usable cached name is shown at once. An empty name, a "FAIL" name, or showSnapShot false
     * makes the window load again through preparePlayerCoreAt, which reuses the stored search.
     * With showSnapShot true that download starts immediately.
     */
    private void loadPictureAt(Device device, int position, int index, boolean showSnapShot) {
        String snapshotPath = this.getSnapshotPath(position, index);
        if (!TextUtils.isEmpty(snapshotPath) && !"FAIL".equals(snapshotPath) && showSnapShot) {
            this.showSnapshot(snapshotPath, position, this.getSnapshotCalendar(position, index), index);
        } else {
            this.refreshCurrentMenu();
            this.preparePlayerCoreAt(device, position, index, showSnapShot);
        }

    }

    /**
     * Brings one window's picture state back to the state initViews gives it, and removes its
     * device.
     */
    private void resetWindow(int position) {
        getDeviceList().getDevices().remove(Integer.valueOf(position));
        this.pageIndexMap.put(position, 0);
        this.totalCountMap.put(position, 0);
        cancelledMap.put(position, Boolean.FALSE);
        positionMap.put(position, 0);
        pausedMap.put(position, Boolean.FALSE);
        hasDataMap.put(position, Boolean.FALSE);
        this.startTimeMap.put(position, null);
        this.endTimeMap.put(position, null);
        loadStoppedMap.put(position, Boolean.FALSE);
    }

    /**
     * 初始化缩放按钮
     */
    private void initScaleButton() {
        // Scale 1 is labelled 60 minutes. onClick cycles through 1, 2 and 12, labelled 60, 30 and
        // 5 minutes.
        this.scaleAdjustButton = (Button) rootView.findViewById(com.ramona0.eye.R.id.scaleAdjustBtn);
        scaleAdjustButton.setOnClickListener(this);
        PlaybackConfig.timeScale = 1;
        scaleAdjustButton.setText("60" + getString(com.ramona0.eye.R.string.minute));
    }

    /**
     * 初始化播放控制栏
     */
    private void initGrid() {
        // initViews must set gestureDetector first, because it is handed to the grid below.
        initScaleButton();
        this.windowContainer = (ViewGroup) rootView.findViewById(this.menuContainerId);
        timeScaleShaft = (TimeScaleShaft) rootView.findViewById(com.ramona0.eye.R.id.scalePanel);
        timeScaleShaft.setValueChangeListener(this);
        adapter = new PlayWindowAdapter(getHostActivity(), getWindowController(), getDeviceList(), this, true, 1);
        this.mPagedDragDropGrid.setAdapter(adapter);
        this.mPagedDragDropGrid.setGestureScanner(gestureDetector);
        this.mPagedDragDropGrid.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(ViewGroup viewGroup, int page, int count, int windowPos) {
                onWindowClicked(page, count, windowPos);
            }
        });
        this.mPagedDragDropGrid.setOnGestureDetectorListener(new DragDropGrid.GestureListener() {
            @Override
            public void onSwap(int dragged, int target) {
                // Dragging windows to swap them only applies in record mode; picture windows stay
                // in place.
                if (!PlaybackPresenter.isPicMode) {
                    swapWindows(dragged, target);
                }
            }

            @Override
            public void onWindowDeleted(int windowPos) {
                closeWindow(windowPos);
            }

            @Override
            public void onTouchUp() {}

            @Override
            public void onLongPress(int position) {}

            @Override
            public void onDragStop() {
                PlaybackFragment.this.getWindowController().setDragging(false);
            }

            @Override
            public void onDragStart() {
                PlaybackFragment.this.getWindowController().setDragging(true);
            }
        });
        // Returning true marks every touch on the grid as consumed by this listener; the gesture
        // detector sees each one for double taps and flings.
        this.mPagedDragDropGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * In record mode, the delete popup is allowed only for a player that has a device number and
     * is not in camera state 4, and the shaft resets to now unless the player is in state 2. When
     * the chosen window differs from currentWindowInfo, the sound, record and pause buttons mirror
     * its player. In picture mode, the pause button follows pausedMap, and the shaft jumps to the
     * start of the file shown.
     */
    private void onWindowClicked(int pageIndex, int windowIndex, int windowPos) {
        if (!PlaybackPresenter.isPicMode) {
            setCurrentPlayer(getDeviceList().getPlayers().get(windowPos));
            boolean offlineOrStopped = getPlayer() == null
                    || getPlayer().PlayCoreGetCameraPlayerState() == 4
                    || TextUtils.isEmpty(getPlayer().DeviceNo);
            mPagedDragDropGrid.setIsPopDeleteView(!offlineOrStopped);
            boolean notActivePlayback = getPlayer() == null || getPlayer().PlayCoreGetCameraPlayerState() != 2;
            if (notActivePlayback) {
                timeScaleShaft.setTimeShaftData(null);
                timeScaleShaft.setCalendar(Calendar.getInstance());
                windowController.setRecordState(false);
            }
            getWindowController().setCurrentPos(windowIndex);
            if (!PlaybackConfig.currentWindowInfo.equals(new SelectedWindow(pageIndex, windowIndex, windowPos))) {
                selectWindow(windowPos);
                Device spareDevice = getDeviceList().getDevices().get(windowPos);
                // No player, or a device marked stopped, turns all three toggles off.
                boolean disabledMics = getPlayer() == null || (spareDevice != null && spareDevice.isStop());
                if (disabledMics) {
                    windowController.setSoundState(false);
                    windowController.setRecordState(false);
                    windowController.setPauseState(false);
                } else if (getPlayer() != null) {
                    if (getPlayer().GetIsVoicePause()) {
                        windowController.setSoundState(false);
                    } else {
                        windowController.setSoundState(true);
                    }
                    if (getPlayer().GetIsSnapVideo()) {
                        windowController.setRecordState(true);
                    } else {
                        windowController.setRecordState(false);
                    }
                    if (getPlayer().IsPausing) {
                        windowController.setPauseState(true);
                    } else {
                        windowController.setPauseState(false);
                    }
                }
                selectSpeed(getDeviceList().getSpeed(windowPos));
            }
        } else {
            getWindowController().setCurrentPos(windowIndex);
            if (!PlaybackConfig.currentWindowInfo.equals(new SelectedWindow(pageIndex, windowIndex, windowPos))) {
                selectWindow(windowPos);
            }
            boolean hasData = hasDataMap.get(windowPos);
            if (hasData) {
                boolean paused = pausedMap.get(windowPos);
                if (paused) {
                    windowController.setPauseState(true);
                } else {
                    windowController.setPauseState(false);
                }
                mPagedDragDropGrid.setIsPopDeleteView(true);

                SearchResult result = (SearchResult) searchResults.get(windowPos);
                if (result != null) {
                    timeScaleShaft.setTimeShaftData(result.getTimeShaftData());
                    if (result.getFiles().size() == 0) {
                        return;
                    }
                    // positionMap must hold an index inside the file list here; the check above
                    // only rules out an empty list.
                    TVideoFile file = (TVideoFile) result.getFiles().get(positionMap.get(windowPos));
                    Calendar cal = VideoFileUtils.getStartCalendar(file);
                    timeScaleShaft.setCalendar(cal);
                }
            } else {
                mPagedDragDropGrid.setIsPopDeleteView(false);
                timeScaleShaft.setTimeShaftData(null);
                timeScaleShaft.setCalendar(Calendar.getInstance());
                windowController.setPauseState(false);
            }
        }
        getPresenter().onWindowSelected(windowPos, false);
    }

    /**
     * 初始化操作-打开侧边栏
     */
    private void onMenuClick(View v) {
        if (getHostActivity() instanceof MainActivity) {
            ((MainActivity) getHostActivity()).openDrawer();
        }
    }

    /**
     * Stores the grid's measured width. It is posted after a layout change, so the new width is
     * read.
     */
    private void refreshGrid() {
        AppState.setScreenWidth(this.mPagedDragDropGrid.getWidth());
        this.mPagedDragDropGrid.setScrollAble(getWindowController().isPageEnabled());
    }

    /**
     * Runs on the worker thread. It waits until the file stops growing: it reads the length,
     * sleeps 50 ms and repeats while the file got longer. For example, 100 KB and then 150 KB
     * loops again, while two equal reads end the wait. A missing file reads 0 both times and
     * passes at once.
     */
    private void sendSnapshotMessage(File saveFile, int position, TVideoFile file, String filePath, int index) {
        long length;
        do {
            length = saveFile.length();
            SystemClock.sleep(50L);
        } while (length < saveFile.length());

        Message m = Message.obtain();
        Bundle b = new Bundle();
        // The calendar is added only for the current window, so message 1110 moves the shaft only
        // for it.
        if (position == this.computeWindowIndex(getWindowController().getCurrentPos(), false)) {
            b.putSerializable("calendar", VideoFileUtils.getStartCalendar(file));
        }

        b.putInt("position", position);
        b.putString("fileName", filePath);
        b.putInt("index", index);
        m.setData(b);
        m.what = 1110;
        this.handler.sendMessage(m);
    }

    @Override
    public void onTimeScaleZoom(float zoomPercent) {}

    /**
     * Time-shaft seek. In record mode without flag 64, each file is checked in order: a time
     * before the first file plays it from its start; a time in a gap plays the next file from its
     * start; a time inside a file plays at its offset; a time past the last file plays at the last
     * file's end. For example, with files from 10:00 to 10:10 and 10:20 to 10:30, 10:15 starts the
     * second file at 0, and 10:25 starts it at 300000 ms.
     */
    @Override
    public void seekToTime(Calendar time) {
        int currentWindow = getWindowController().getSelectedPosition();
        if (!PlaybackPresenter.isPicMode) {
            RecordGroup group = getDeviceList().getRecords().get(currentWindow);
            if (group == null) {
                return;
            }

            // With flag 64 set, the group is treated as one continuous span from its start to its
            // end instead of file by file.
            boolean hasFlag = getDeviceList().hasFlag(currentWindow, 64);
            List files = group.getFiles();
            if (!hasFlag) {
                Calendar prevEnd = null;
                for (int i = 0; i < files.size(); ++i) {
                    TVideoFile file = (TVideoFile) files.get(i);
                    Calendar startCalendar = VideoFileUtils.getStartCalendar(file);
                    Calendar endCalendar = VideoFileUtils.getEndCalendar(file);
                    if (i == 0 && time.before(startCalendar)) {
                        timeScaleShaft.setCalendar(startCalendar);
                        playFileAtOffset(currentWindow, 0L, file, group, i);
                        return;
                    }

                    if (prevEnd != null && time.after(prevEnd) && time.before(startCalendar)) {
                        timeScaleShaft.setCalendar(startCalendar);
                        playFileAtOffset(currentWindow, 0L, file, group, i);
                        return;
                    }

                    if (!time.before(startCalendar) && !time.after(endCalendar)) {
                        long sOffset = startCalendar.getTimeInMillis();
                        playFileAtOffset(currentWindow, time.getTimeInMillis() - sOffset, file, group, i);
                        return;
                    }

                    if (i == files.size() - 1) {
                        Logger.info("last seek到最后一点");
                        timeScaleShaft.setCalendar(endCalendar);
                        playFileAtOffset(currentWindow, VideoFileUtils.getDurationMillis(file), file, group, i);
                    } else {
                        prevEnd = endCalendar;
                    }
                }
                return;
            }
            if (files == null || files.size() <= 0) {
                return;
            }
            Calendar startCalendar = DateUtils.toCalendar(group.getStartTime());
            Calendar endCalendar = DateUtils.toCalendar(group.getEndTime());
            long seekTime = time.getTimeInMillis() - startCalendar.getTimeInMillis();
            if (time.before(startCalendar)) {
                timeScaleShaft.setCalendar(startCalendar);
                playAtOffset(currentWindow, 0L, group);
            } else if (time.after(endCalendar)) {
                timeScaleShaft.setCalendar(endCalendar);
                // Past the end, playback lands 2000 ms before it. A span from 08:00 to 09:00
                // therefore seeks to 3598000 ms.
                playAtOffset(currentWindow, endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis() - 2000L, group);
            } else {
                timeScaleShaft.setCalendar(time);
                playAtOffset(currentWindow, seekTime, group);
            }
        } else {
            // Picture mode, only for a window with data. Loading stops, the pause is cleared, and
            // after one second loading restarts from the chosen picture with queued tasks.
            final int pos = currentWindow;
            if (getDeviceList().getDevices().get(pos) == null) {
                return;
            }

            if (hasDataMap.get(pos)) {
                this.cancelLoadTasks(pos);
                loadStoppedMap.put(pos, Boolean.TRUE);
                pausedMap.put(pos, Boolean.FALSE);
                cancelledMap.put(pos, Boolean.FALSE);
                windowController.setPauseState(false);
                this.refreshCurrentMenu();
                SearchResult result = (SearchResult) searchResults.get(pos);
                if (result != null) {
                    List files = result.getFiles();
                    if (files != null && files.size() > 0) {
                        TVideoFile firstFile = (TVideoFile) files.get(0);
                        TVideoFile lastFile = (TVideoFile) files.get(files.size() - 1);
                        Calendar startCalendar = VideoFileUtils.getStartCalendar(firstFile);
                        Calendar endCalendar = VideoFileUtils.getStartCalendar(lastFile);
                        // A time at or before the first picture's start picks index 0. A time
                        // strictly between the first and last start picks i + 1 where start[i] <
                        // time ≤ start[i+1], the first picture starting at or after it. For
                        // example, with starts 10:00, 10:05 and 10:10, the time 10:03 picks 1. A
                        // time at or after the last start picks the last index.
                        if (!time.before(startCalendar) && !time.equals(startCalendar)) {
                            if (time.after(startCalendar) && time.before(endCalendar)) {
                                calendarMap.clear();

                                int i;
                                for (i = 0; i < files.size(); ++i) {
                                    Calendar t = VideoFileUtils.getStartCalendar((TVideoFile) files.get(i));
                                    calendarMap.put(i, t);
                                }

                                for (i = 0; i < calendarMap.size() - 1; ++i) {
                                    if (time.after(calendarMap.get(i)) &&
                                            (time.before(calendarMap.get(i + 1)) || time.equals(calendarMap.get(i + 1)))) {
                                        pendingPosition = i + 1;
                                    }
                                }

                                this.handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        preparePlayerCoreAt(getDeviceList().getDevices().get(pos), pos, pendingPosition, false);
                                    }
                                }, 1000L);
                            } else if (!time.before(endCalendar)) {
                                // The toast appears only when the window already shows the last
                                // picture; the load still restarts there.
                                pendingPosition = files.size() - 1;
                                if (positionMap.get(pos) + 1 == (Integer) totalCountMap.get(pos)) {
                                    this.showToast("It's already the last picture");
                                }

                                this.handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        preparePlayerCoreAt(getDeviceList().getDevices().get(pos), pos, pendingPosition, false);
                                    }
                                }, 1000L);
                            }
                        } else {
                            this.handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    preparePlayerCoreAt(getDeviceList().getDevices().get(pos), pos, 0, false);
                                }
                            }, 1000L);
                        }
                    }
                }
            }
        }

    }

    /**
     * Record-mode seek into one file. A paused player resumes first. Only in camera state 2 or 4
     * is the file restarted; 50 ms later the group stores the offset as seek and resume time and
     * the file index, and needSeek is set. Other states do nothing.
     */
    public void playFileAtOffset(int pos, long offset, TVideoFile startFile, RecordGroup recordGroup, int index) {
        PlayerCore playerCore = this.getDeviceList().getPlayers().get(pos);
        if (playerCore != null && !TextUtils.isEmpty(playerCore.DeviceNo)) {
            if (playerCore.IsPausing) {
                playerCore.Resume();
                this.windowController.setPauseState(false);
            }

            if (2 == playerCore.PlayCoreGetCameraPlayerState() ||
                    4 == playerCore.PlayCoreGetCameraPlayerState()) {
                getPresenter().startPlayback(pos, handler,
                        playerCore, this.getDeviceList().getDevices().get(pos), startFile);
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recordGroup.setSeekTime(offset);
                        recordGroup.setResumeTime(offset);
                        recordGroup.setFileIndex(index);
                        recordGroup.setNeedSeek(true);
                    }
                }, 50L);
            }
        }
    }

    /**
     * If the player is playing, the seek fields are set at once. If it is stopped, playback starts
     * and the fields follow after 50 ms. In any other state nothing changes.
     */
    public void playAtOffset(int pos, long offset, RecordGroup recordGroup) {
        PlayerCore playerCore = this.getDeviceList().getPlayers().get(pos);
        if (playerCore != null && !TextUtils.isEmpty(playerCore.DeviceNo)) {
            if (playerCore.IsPausing) {
                playerCore.Resume();
                this.windowController.setPauseState(false);
            }

            if (PlayerHelper.isPlaying(playerCore)) {
                recordGroup.setSeekTime(offset);
                recordGroup.setResumeTime(offset);
                recordGroup.setNeedSeek(true);
            } else if (PlayerHelper.isStopped(playerCore)) {
                getPresenter().startPlayback(pos, handler, playerCore,
                        this.getDeviceList().getDevices().get(pos), null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recordGroup.setSeekTime(offset);
                        recordGroup.setResumeTime(offset);
                        recordGroup.setNeedSeek(true);
                    }
                }, 50L);
            }
        }

    }

    /**
     * Steps the current window forward one picture. Setting cancelledMap makes the load fetch only
     * that picture and draw it even while paused. A running slideshow is first paused through
     * showPlayingControls. At the last index, e.g. index 3 of 4, only the toast appears.
     */
    public void nextPicture() {
        int position = computeWindowIndex(getWindowController().getCurrentPos(), false);
        int pos = positionMap.get(position);
        Device device = getDeviceList().getDevices().get(position);
        cancelledMap.put(position, Boolean.TRUE);
        if (hasDataMap.get(position)) {
            if (!pausedMap.get(position)) {
                showPlayingControls(true);
                if (pos < (Integer) totalCountMap.get(position) - 1) {
                    positionMap.put(position, pos + 1);
                    loadPictureAt(device, position, pos + 1, true);
                } else {
                    this.showToast("It's already the last picture");
                }
                return;
            }

            if (pos < (Integer) totalCountMap.get(position) - 1) {
                positionMap.put(position, pos + 1);
                loadPictureAt(device, position, pos + 1, true);
            } else {
                this.showToast("It's already the last picture");
            }
        }

    }

    /**
     * The rewind choice goes to the presenter, which answers through onRewindSpeedSelected; that
     * method closes this popup.
     */
    @Override
    public void onShowSpeedList(PlaybackSpeed[] speeds, PlaybackSpeed current) {
        View view = this.buildSpeedList(speeds, current, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View itemView, int position, long id) {
                getPresenter().setRewindSpeed(speeds[position]);
            }
        });
        rewindPopWindow = new PopWindow.Builder(this.getHostActivity()).setStyle(PopWindow.PopWindowStyle.PopUp).
                setTitle(com.ramona0.eye.R.string.playback_select_rewind_speed).addContentView(view).
                addItemAction(new PopItemAction(this.getString(com.ramona0.eye.R.string.cancel),
                        PopItemAction.PopItemStyle.Cancel)).create();
        rewindPopWindow.show();
    }

    /**
     * Mirrors nextPicture: it pauses a running slideshow, steps back one picture, and at index 0
     * only shows the toast.
     */
    public void previousPicture() {
        int position = computeWindowIndex(getWindowController().getCurrentPos(), false);
        int pos = positionMap.get(position);
        Device device = getDeviceList().getDevices().get(position);
        cancelledMap.put(position, Boolean.TRUE);
        if (hasDataMap.get(position)) {
            if (!pausedMap.get(position)) {
                showPlayingControls(true);

                if (pos > 0) {
                    positionMap.put(position, pos - 1);
                    loadPictureAt(device, position, pos - 1, true);
                    return;
                }

                this.showToast("It's already the first picture");
            } else if (pos > 0) {
                positionMap.put(position, pos - 1);
                loadPictureAt(device, position, pos - 1, true);
            } else {
                this.showToast("It's already the first picture");
            }

        }
    }

    /**
     * In picture mode the shaft keeps its picture data; calendar records are applied only while it
     * has none.
     */
    @Override
    public void showRecords(List fileList, Calendar calendar, boolean isPhoto) {
        if (!isPhoto || this.timeScaleShaft.getTimeShaftData() == null) {
            timeScaleShaft.setRecordFiles(fileList, calendar);
        }
    }

    /**
     * If no window is playing this player's device: a player in state 6 is left alone, camera
     * state 1 resumes, and otherwise the group's current file restarts and needSeek is set. If the
     * device is playing somewhere, the window searches again with the current range and type.
     * Without a player the window view resets.
     */
    public void updateControlsForDevice(PlayerCore playerCore, int pos) {
        if (playerCore != null && !this.isDeviceConnected(playerCore.DeviceNo)) {
            if (playerCore.GetPlayerState() == 6) {
                return;
            }

            if (playerCore.PlayCoreGetCameraPlayerState() == 1) {
                playerCore.Resume();
                this.windowController.setPauseState(false);
            } else {
                RecordGroup recordGroup = getDeviceList().getRecords().get(pos);
                if (recordGroup != null) {
                    TVideoFile file = recordGroup.getCurrentFile();
                    if (file != null) {
                        getPresenter().startPlayback(pos, new Handler(), playerCore,
                                this.getDeviceList().getDevices().get(pos), file);
                        recordGroup.setNeedSeek(true);
                    }
                }
            }
        } else if (playerCore != null) {
            Device device = getDeviceList().getDevices().get(pos);
            PlaybackSearchInfo playbackSearchParamsInfo = new PlaybackSearchInfo(fileTypeFilter, startTimeText, endTimeText);
            getPresenter().searchAndPlay(pos, device, playbackSearchParamsInfo);
        } else {
            getPresenter().resetWindowView(pos);
            this.setWindowStatus(pos, -1, 4);
        }
    }

    public void initPlaybackState() {
        Bundle b = getArguments();
        if (b != null) {
            List deviceList = (List) b.getSerializable("devicelist");
            if (deviceList != null) {
                AlarmEntity alarmInfo = (AlarmEntity) b.getSerializable("messageInfo");
                // Alarm launch. Every listed device is put into window i, and the search runs from
                // one minute before the alarm time to three days after that start.
                if (alarmInfo != null) {
                    for (int i = 0; i < deviceList.size(); ++i) {
                        if (i == 0) {
                            getDeviceList().getDevices().clear();
                        }

                        Device device = (Device) deviceList.get(i);
                        if (device != null) {
                            device.setStop(false);
                            getDeviceList().getDevices().put(i, device);
                        }

                        getPresenter().setWindowState(i, 1);
                        long searchEndTime = DateUtils.parse(alarmInfo.getAlarm_time()) - 60000L;
                        Date searchStartDate = new Date(searchEndTime);
                        startTimeText = DateUtils.format(searchStartDate);
                        Calendar endCalendar = Calendar.getInstance();
                        endCalendar.setTime(searchStartDate);
                        // Calendar is lenient, so the day overflows into the next month, e.g. day
                        // 30 plus 3 in a 31-day month gives day 2.
                        endCalendar.set(Calendar.DATE, endCalendar.get(Calendar.DATE) + 3);
                        endTimeText = DateUtils.format(endCalendar.getTime());
                        fileTypeFilter = 255;
                        Device intentDevice = PlaybackDeviceManager.getInstance().getLatestDevice(device);
                        // Selects window 0 on every pass, so the last search runs with window 0
                        // selected.
                        onWindowClicked(0, 0, 0);
                        PlaybackSearchInfo playbackSearchParamsInfo = new PlaybackSearchInfo(fileTypeFilter, startTimeText, endTimeText);
                        getDeviceList().getSearchParams().put(i, playbackSearchParamsInfo);
                        setSearchParam(getDeviceList().getSearchParams().get(i));
                        getPresenter().searchAndPlay(i, intentDevice, playbackSearchParamsInfo);
                    }
                }
            }
        }

        // The arguments are cleared so a later onResume does not start the same alarm search
        // again.
        if (b != null) {
            b.clear();
        }
    }

    /**
     * Replaces the window's player, then sets needsRefresh so a pending 564 poll turns into 837,
     * and plays the window in MULTIPLE mode.
     */
    @Override
    public synchronized void restartWindow(int pos) {
        this.recreatePlayerCore(pos);
        this.getWindowController().needsRefresh = true;
        this.playWindowMultiple(pos);
    }

    public void refreshWindowViews() {
        for (int i = 0; i < 4; ++i) {
            if (WindowHelper.getWindowView(i, this.getWindowController()) != null) {
                // Expects each grid cell's first child to be a RelativeLayout whose first child is
                // the ImageView; both are stored for picture drawing and status updates.
                ViewGroup containerView = (RelativeLayout) ((ViewGroup) this.mPagedDragDropGrid.getItemView(i)).getChildAt(0);
                ImageView playView = (ImageView) containerView.getChildAt(0);
                this.imageViewMap.put(i, playView);
                this.getWindowController().getWindowViews().put(i, containerView);
            }
        }
    }

    /**
     * Any earlier attacher is released first, so only one window reacts to zoom gestures.
     */
    @Override
    public void attachPhotoViewer(int windowNum) {
        ImageView imageView = WindowHelper.getZoomImageView(windowNum, this.getWindowController());
        if (imageView == null) {
            return;
        }

        this.releasePhotoViewer();
        photoViewer = new PhotoViewAttacher(imageView);
        photoViewer.attachTo(this);
    }

    /**
     * The listener is removed while the button is checked, so restoring the visible mode does not
     * run a mode switch.
     */
    public void setNavigationChecked(boolean isPicMode) {
        rgNavigation.setOnCheckedChangeListener(null);
        if (isPicMode) {
            rbPhoto.setChecked(true);
        } else {
            rbRecord.setChecked(true);
        }
        rgNavigation.setOnCheckedChangeListener(navigationCheckListener);
    }

    /**
     * Reuses a stored search for the window if one exists. Otherwise it searches, then loads from
     * index.
     */
    public void preparePlayerCoreAt(Device device, int position, int index, boolean startPlay) {
        this.queryFilesAt(device, position, index, startPlay, false);
    }

    @Override
    public void showCalendarRecords(List files, Calendar calendar) {
        this.showRecords(files, calendar, false);
    }

    /**
     * Stores index as the window's current start, which silences older workers. Forced, or with no
     * stored result, it builds a SearchResult from the device id and the window's time range and
     * queries the files. Otherwise the stored file list goes straight to loadSnapshots. A null
     * device does nothing.
     */
    public void queryFilesAt(final Device device, final int position, int index,
                             boolean startPlay, boolean forceSearchPic) {
        if (device != null) {
            pageIndexMap.put(position, index);
            if (forceSearchPic || searchResults.get(position) == null) {
                final SearchResult result = new SearchResult();
                result.setDeviceId(device.getDeviceId());
                result.setStartTime(SystemUtils.parseDate((String) startTimeMap.get(position), "yyyy-MM-dd HH:mm:ss"));
                result.setEndTime(SystemUtils.parseDate((String) endTimeMap.get(position), "yyyy-MM-dd HH:mm:ss"));
                searchResults.put(position, result);
                PlaybackDeviceManager.getInstance().queryPlaybackFiles(device.getPlaynode().connecParams, result, new LoadListenerImpl() {
                    @Override
                    public void onSuccess(Object files) {
                        super.onSuccess(files);
                        Logger.info("searchPicFileList onSuccess isViewVisible = " + isViewAlive());
                        // Results that arrive after the view is gone are dropped, so nothing
                        // touches released views.
                        if (!isViewAlive()) {
                            return;
                        }
                        loadSnapshots(device, position, index, startPlay, (List) files);
                    }

                    @Override
                    public void onFailure(Object error) {
                        super.onFailure(error);
                        Logger.info("searchPicFileList onFail isViewVisible = " + isViewAlive());
                        if (isViewAlive()) {
                            // A failed search toasts "no result" and frees the window, unless the
                            // request came from next or previous.
                            if (!cancelledMap.get(position)) {
                                if (getHostActivity() != null) {
                                    String noResultStr = String.format(getHostActivity()
                                            .getString(com.ramona0.eye.R.string.no_result), device.getDevicename());
                                    Toast.makeText(getHostActivity(), noResultStr, Toast.LENGTH_SHORT).show();
                                }

                                getPresenter().setWindowState(position, 0);
                                getDeviceList().getDevices().remove(Integer.valueOf(position));
                                hasDataMap.put(position, Boolean.FALSE);
                            }
                        }
                    }
                });
            } else {
                SearchResult result = (SearchResult) searchResults.get(position);
                if (result != null) {
                    this.loadSnapshots(device, position, index, startPlay, result.getFiles());
                }
            }

        }
    }

    /**
     * 搜索参数选择页面
     */
    public void openSearchParamPage(ChoiceMode mode) {

        // The search page opens only after storage permission. It receives the mode, the devices
        // (just the selected window's for SINGLE, every window's otherwise), isPicMode and the
        // starting parameters. Request code 100 is the one onActivityResult handles.
        AndPermissionUtils.requestStoragePermission(this.getHostActivity(), new AndPermissionUtils.SimpleRequestPermission(this.getHostActivity()) {
            @Override
            public void onRequestPermissionSuccess() {
                if (!isViewAlive()) {
                    return;
                }
                getPresenter().setChoiceMode(mode);

                Intent intent = new Intent(getHostActivity(), SelectPlaybackSearchParamActivity.class);
                intent.putExtra("choiceMode", mode);
                intent.putExtra("isFromPlayback", true);
                HashMap selectDevs = new HashMap<>();
                if (mode == ChoiceMode.SINGLE) {
                    int selected = PlaybackFragment.this.getWindowController().getSelectedPosition();
                    Device device = PlaybackFragment.this.getDeviceList().getDevices().get(selected);
                    if (device != null) {
                        selectDevs.put(selected, device);
                    }
                } else {
                    for (Map.Entry<Integer, Device> entry : PlaybackFragment.this.getDeviceList().getDevices().entrySet()) {
                        selectDevs.put(entry.getKey(), entry.getValue());
                    }
                }
                intent.putExtra("selectDevs", selectDevs);
                intent.putExtra("isPicMode", PlaybackPresenter.isPicMode);
                if (mode == ChoiceMode.SINGLE) {
                    intent.putExtra("searchParam",
                            (Serializable) getDeviceList().getSearchParams().get(getWindowController().getSelectedPosition()));
                } else {
                    intent.putExtra("searchParam", PlaybackSearchInfo.getDefaultInstance());
                }
                // The flag is set so the onPause that follows tells the presenter the screen is
                // left for the search.
                PlaybackFragment.this.startActivityForResult(intent, 100);
                returningFromSearch = true;
            }
        });


    }

    @Override
    public void dismissRewindPopup() {
        if (rewindPopWindow != null && rewindPopWindow.isShowing()) {
            rewindPopWindow.dismiss();
        }
    }

    /**
     * Changes the layout, keeping the selected window. When picture mode returns to four windows,
     * the view maps are rebuilt and each window's playing or paused status is drawn again, since
     * the cells were recreated.
     */
    public void selectWindowMode(int windowType) {
        if (getWindowController() == null) {
            return;
        }

        int windowNum = getWindowController().getWindowNum();
        Logger.info("selectWindow page = " + getWindowController().getCurrentPage() + ";position=" +
                (windowNum * getWindowController().getCurrentPage() + getWindowController().getCurrentPos()));
        getWindowController().setWindowMode(windowType, getWindowController().getSelectedPosition(), false, true, -1);
        if (windowType == 4 && PlaybackPresenter.isPicMode) {
            refreshWindowViews();
            for (int i = 0; i < 4; i++) {
                RelativeLayout layout = (RelativeLayout) getWindowController().getWindowViews().get(i);
                if (hasDataMap.get(i)) {
                    if (!pausedMap.get(i)) {
                        setWindowStatus(i, com.ramona0.eye.R.string.playing, 2);
                        windowController.setPauseState(false);
                    } else {
                        setWindowStatus(i, com.ramona0.eye.R.string.pause, 6);
                        windowController.setPauseState(true);
                    }
                } else {
                    getPresenter().resetWindowView(i);
                }
            }
        }
    }

    /**
     * Marks the device in a window as stopped or not; empty windows are skipped. The stopPlayback
     * worker sets it, and onResume clears it.
     */
    void setStopped(int index, boolean stop) {
        Device device = getDeviceList().getDevices().get(index);
        if (device != null) {
            device.setStop(stop);
        }
    }

    public void setWindowController(PlaybackMenuCallback windowCallback) {
        this.windowController = windowCallback;
    }

    /**
     * Zoom state 0 attaches the viewer to the zoom window; any other state leaves it detached.
     */
    @Override
    public void onZoomChanged(int windowNum, int zoomState) {
        releasePhotoViewer();
        if (zoomState == 0) {
            attachPhotoViewer(getWindowController().getZoomWindow());
        }
    }

    /**
     * 时间轴显示切换
     */
    public void updateTypeIcon(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        timeScaleShaft.setVisibility(visibility);
    }

    /**
     * 设置类型切换图标
     */
    public void setTypeIcon(boolean isPicMode) {
        if (isPicMode) {
            tvType.setCompoundDrawables(null, null, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(com.ramona0.eye.R.drawable.playback_icon_more_type);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            tvType.setCompoundDrawables(drawable, null, null, null);
        }
    }

    @Override
    public void initListeners() {
        this.rgNavigation.setOnCheckedChangeListener(this.navigationCheckListener);
        llPlaybackParams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ClickUtils.isFastClick drops repeated taps, so one tap opens one search page.
                if (ClickUtils.isFastClick()) {
                    return;
                }
                onAddDevice(getWindowController().getSelectedPosition());
            }
        });
    }

    @Override
    public void selectSpeed(PlaybackSpeed speed) {
        getPlaybackPresenter().setSpeed(speed);
        getPlaybackPresenter().showSpeed(speed);
    }

    /**
     * Updates the controls first, then plays only when the window has a group and a player and
     * lies on or before the current page. pos must be below windowNum × (page + 1); with four
     * windows on page 0 that is 0–3. A player in state 2 or 6 is left running. A stopped device
     * stops its player. A player with a device number, or one without, starts the group's current
     * file.
     */
    public void playWindow(boolean needReplay, boolean stopAll, int pos) {
        Device device = getDeviceList().getDevices().get(pos);
        updateControlsForDevice(pos, device);
        PlayerCore playerCore = getDeviceList().getPlayers().get(pos);
        Logger.info("play position=" + pos);
        RecordGroup recordgroup = getDeviceList().getRecords().get(pos);
        if (recordgroup != null && playerCore != null && pos < this.getWindowController().getWindowNum() * (this.getWindowController().getCurrentPage() + 1)) {
            TVideoFile file = recordgroup.getCurrentFile();

            if (device != null && device.isStop() || !TextUtils.isEmpty(playerCore.DeviceNo)) {
                Logger.info("playing play position");
                if (playerCore.PlayCoreGetCameraPlayerState() == 2 || playerCore.GetPlayerState() == 6) {
                    return;
                }

                if (device != null && device.isStop()) {
                    getPresenter().stopPlay(playerCore);
                } else if (!TextUtils.isEmpty(playerCore.DeviceNo) && file != null) {
                    getPresenter().startPlayback(pos, handler, playerCore, device, file);
                }
            } else {
                Logger.info("no play play position");
                if (file != null) {
                    getPresenter().startPlayback(pos, handler, playerCore, device, file);
                }
            }
        }

    }

    @Override
    public int getLayoutId() {
        return com.ramona0.eye.R.layout.fragment_playback;
    }

    /**
     * In picture mode, queued tasks are cancelled and the view maps rebuilt. Without needReplay,
     * the results, the devices and all four windows' flags are dropped, and the windows are set to
     * state 4. needReplay, as in onStop, keeps the data so onResume can continue.
     */
    public void stopPlayback(boolean needReplay, boolean stopAll) {
        this.getWindowController().setStopping(true);
        if (PlaybackPresenter.isPicMode) {
            windowController.setZoomed(false);
            cancelAllTasks();
            refreshWindowViews();
            if (!needReplay) {
                searchResults.clear();
                getDeviceList().getDevices().clear();
                for (int i = 0; i < 4; ++i) {
                    totalCountMap.remove(Integer.valueOf(i));
                    positionMap.put(i, 0);
                    cancelledMap.put(i, Boolean.FALSE);
                    pausedMap.put(i, Boolean.FALSE);
                    hasDataMap.put(i, Boolean.FALSE);
                    loadStoppedMap.put(i, Boolean.FALSE);
                    getPresenter().setWindowState(i, 4);
                }

            }
        } else {
            // Record mode: recording players are released on the main thread first. The rest are
            // released on the IO thread, which then posts message 291 with the two flags. That
            // thread reads copies of the maps taken here, as hiding the page clears them. With no
            // devices this returns early, which skips the screen-on, pause and shaft resets below.
            getDeviceList().searchedWindows.clear();
            getDeviceList().activeWindows.clear();
            getDeviceList().getTimeCache().clear();
            this.selectSpeed(PlaybackSpeed.NORMAL);
            if (this.getWindowController().isFullScreen()) {
                windowController.setZoomed(false);
            }

            if (this.getDeviceList().getPlayers() == null || getDeviceList().getDevices().size() == 0) {
                return;
            }

            this.getWindowController().needsRefresh = false;
            this.windowController.setSoundState(false);
            Iterator playerIt = getDeviceList().getDevices().keySet().iterator();
            while (playerIt.hasNext()) {
                Integer pos = (Integer) playerIt.next();
                PlayerCore playerCore = this.getDeviceList().getPlayers().get(pos);
                if (PlayerHelper.isRecording(playerCore)) {
                    playerCore.SetSnapVideo(false);
                    if (this.getHostActivity() != null) {
                        this.releaseWindowCore(pos, false);
                    }
                }
            }

            final Map<Integer, Device> devices = new HashMap<>(getDeviceList().getDevices());
            final Map<Integer, PlayerCore> players = new HashMap<>(getDeviceList().getPlayers());
            TaskExecutors.getInstance().workExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    Iterator deviceIt = devices.keySet().iterator();

                    while (deviceIt.hasNext()) {
                        Integer pos = (Integer) deviceIt.next();
                        if (stopAll) {
                            setStopped(pos, true);
                        }

                        PlayerCore playerCore = players.get(pos);
                        if (playerCore == null) {
                            continue;
                        }
                        playerCore.SetbCleanLastView(true);
                        getPresenter().releasePlayer(playerCore);
                        Logger.info("playerCore.PlayCoreGetCameraPlayerState()=" + playerCore.PlayCoreGetCameraPlayerState());
                    }

                    Message m = Message.obtain();
                    Bundle b = new Bundle();
                    b.putBoolean("needReplay", needReplay);
                    b.putBoolean("stopAll", stopAll);
                    m.setData(b);
                    m.what = 291;
                    handler.sendMessage(m);
                }
            });
        }

        // Shared end of both modes. Keep-screen-on is cleared, the pause button resets, and
        // without needReplay the shaft is emptied.
        this.getHostActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        windowController.setPauseState(false);
        if (!needReplay) {
            timeScaleShaft.setTimeShaftData(null);
        }
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setTitleLeftButton(com.ramona0.eye.R.drawable.selector_title_menu, view -> onMenuClick(view));
        setRightButton(com.ramona0.eye.R.drawable.selector_add_chanel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) return;
                openSearchParamPage(ChoiceMode.MULTIPLE);
            }
        });
        this.setTitleText("");
        this.rgNavigation.setVisibility(View.VISIBLE);
        if (ColorUtils.isLight(getResources().getColor(com.ramona0.eye.R.color.public_titlebar_bg))) {
            this.rbRecord.setTextColor(getResources().getColorStateList(com.ramona0.eye.R.color.publico_selector_indicator_color));
            this.rbPhoto.setTextColor(getResources().getColorStateList(com.ramona0.eye.R.color.publico_selector_indicator_color));
        } else {
            this.rbRecord.setTextColor(getResources().getColorStateList(com.ramona0.eye.R.color.publico_selector_indicator_color_white));
            this.rbPhoto.setTextColor(getResources().getColorStateList(com.ramona0.eye.R.color.publico_selector_indicator_color_white));
        }
        // Every flag map gets a value for windows 0–3 before any read, since the reads unbox
        // Booleans.
        AppState.isPermissionGranted = true;
        for (int index = 0; index < 4; ++index) {
            hasDataMap.put(index, Boolean.FALSE);
            pausedMap.put(index, Boolean.FALSE);
            cancelledMap.put(index, Boolean.FALSE);
            loadStoppedMap.put(index, Boolean.FALSE);
            positionMap.put(index, 0);
        }
        AndPermissionUtils.requestStoragePermission(this.getHostActivity(), new AndPermissionUtils.SimpleRequestPermission(this.getHostActivity()) {
            @Override
            public void onRequestPermissionSuccess() {
                if (!isViewAlive()) {
                    return;
                }
                // The picture cache becomes the app cache directory plus ".load_pic/".
                // savePictureToAlbum builds the same path itself.
                PathValidator.ensureDir(PlaybackConfig.picDir = FileUtils.getCacheDir(PlaybackFragment.this.getHostActivity().getApplicationContext()) + ".load_pic/");
            }
        });
        gestureDetector = new GestureDetector(this.getHostActivity(), new GestureListener());
        initGrid();
        // The screen starts in four-window layout with window 0 selected, and the bottom menu
        // panel is added as a child fragment.
        getWindowController().setWindowMode(4, 0, false, true, -1);
        bottomMenuPanel = new PlayBackBottomMenuPanel();
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.add(menuContainerId, bottomMenuPanel);
        fragmentTransaction.commit();
    }

    /**
     * Called once the grid's windows exist. In record mode the players are prepared, then the 564
     * poll starts and waits for a refresh request to replay.
     */
    @Override
    public void onWindowsReady(int numWnd) {
        if (!PlaybackPresenter.isPicMode) {
            preparePlayerCores(numWnd, true);
        }
        handler.sendEmptyMessage(564);
    }

    /**
     * Every per-window attribute moves with its content: active flag (default true), player,
     * controller state, record group, device, sound, slot and speed. Selection follows the dragged
     * item, e.g. target 5 in four-window layout on page 1 gives currentPos 1. Unless both windows
     * are playing (state 2), every window with a device gets its state redrawn: state 1 if active,
     * otherwise reset.
     */
    protected void swapWindows(int draggedPos, int targetPos) {
        boolean dragActive = getDeviceList().activeWindows.get(draggedPos, true);
        boolean targetActive = getDeviceList().activeWindows.get(targetPos, true);
        getDeviceList().activeWindows.put(draggedPos, targetActive);
        getDeviceList().activeWindows.put(targetPos, dragActive);
        getDeviceList().swapPlayers(draggedPos, targetPos);
        getWindowController().swapWindows(draggedPos, targetPos);
        this.swapWindowInfos(draggedPos, targetPos);
        int windowNum = this.getWindowController().getWindowNum();
        Logger.info("dragged=" + draggedPos + ";target = " + targetPos +
                "mCurrentPos=" + getWindowController().getCurrentPos() + "currentPage" +
                getWindowController().getCurrentPage() + "windowNum=" + windowNum);
        this.getWindowController().setCurrentPos(targetPos - this.getWindowController().getCurrentPage() * windowNum);
        PlaybackConfig.currentWindowInfo = new SelectedWindow(this.getWindowController().getCurrentPage(),
                this.getWindowController().getCurrentPos(), targetPos);
        Device dragDevice = getDeviceList().getDevices().get(draggedPos);
        Device targetDevice = getDeviceList().getDevices().get(targetPos);
        if (targetDevice != null) {
            getDeviceList().getDevices().put(draggedPos, targetDevice);
        } else {
            getDeviceList().getDevices().remove(Integer.valueOf(draggedPos));
        }

        if (dragDevice != null) {
            getDeviceList().getDevices().put(targetPos, dragDevice);
        } else {
            getDeviceList().getDevices().remove(Integer.valueOf(targetPos));
        }

        boolean dragSound = getDeviceList().getSoundStates().get(draggedPos, false);
        boolean targetSound = getDeviceList().getSoundStates().get(targetPos, false);
        getDeviceList().getSoundStates().put(draggedPos, targetSound);
        getDeviceList().getSoundStates().put(targetPos, dragSound);
        WindowSlot dragSlot = getDeviceList().getSlot(draggedPos);
        WindowSlot targetSlot = getDeviceList().getSlot(targetPos);
        getDeviceList().setSlot(draggedPos, targetSlot);
        getDeviceList().setSlot(targetPos, dragSlot);
        PlaybackSpeed dragSpeed = getDeviceList().getSpeed(draggedPos);
        PlaybackSpeed targetSpeed = getDeviceList().getSpeed(targetPos);
        getDeviceList().setSpeed(draggedPos, targetSpeed);
        getDeviceList().setSpeed(targetPos, dragSpeed);
        mPagedDragDropGrid.refreshLayout(false);
        Set deviceIdSet = getDeviceList().getDevices().keySet();
        if (getDeviceList().getPlayers().get(draggedPos) == null
                || getDeviceList().getPlayers().get(draggedPos).PlayCoreGetCameraPlayerState() != 2
                || getDeviceList().getPlayers().get(targetPos) == null
                || getDeviceList().getPlayers().get(targetPos).PlayCoreGetCameraPlayerState() != 2) {
            for (Integer pos : (Set<Integer>) deviceIdSet) {
                RelativeLayout layout = (RelativeLayout) this.getWindowController().getWindowViews().get(pos.intValue());
                if (!PlaybackPresenter.isPicMode) {
                    if (getDeviceList().activeWindows.get(pos.intValue(), true)) {
                        getPresenter().setWindowState(pos, 1);
                        continue;
                    }
                    getPresenter().resetWindowView(pos);
                }
            }
        }
        this.refreshWindowViews();
    }

    /**
     * The selected window's speed: the presenter keeps it and shows it on the menu.
     */
    public PlaybackPresenter getPlaybackPresenter() {
        return getPresenter();
    }

    /**
     * A device counts as connected while one of the windows plays it.
     */
    public boolean isDeviceConnected(String deviceNo) {
        // A device counts as connected when any player has the same device number and camera state
        // 2.
        for (PlayerCore player : getDeviceList().getPlayers().values()) {
            if (TextUtils.equals(player.DeviceNo, deviceNo) && player.PlayCoreGetCameraPlayerState() == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Releases a window's player; clearImage also drops its last picture.
     */
    public void releaseWindowCore(int pos, boolean clearImage) {
        getPresenter().releasePlayer(getDeviceList().getPlayers().get(pos));
        if (clearImage) {
            clearWindowImage(pos);
        }
    }

    @Override
    public ImageView getImageView(int position) {
        return WindowHelper.getImageView(position, this.getWindowController());
    }

    public void updateControlsForDevice(int win, Device device) {
        // In single-window layout the current window is the fullscreen position; otherwise win is
        // compared with currentPos. A null device turns pause and sound off and returns.
        boolean isCurrent = this.getWindowController().getWindowNum() == 1 ?
                win == this.getWindowController().getFullscreenPosition() : win == this.getWindowController().getCurrentPos();
        if (device == null) {
            this.windowController.setPauseState(false);
            this.windowController.setSoundState(false);
            return;
        }
        if (isCurrent) {
            this.setCurrentPlayer(this.getDeviceList().getPlayers().get(win));
            if (this.getPlayer() != null && !this.getPlayer().GetIsVoicePause()) {
                Logger.debug("isStop=" + device.isStop());
                device.isStop();
                this.windowController.setSoundState(true);
            } else {
                this.windowController.setSoundState(false);
            }

            // In picture mode a player that is not pausing keeps the pause button as it was.
            if (this.getPlayer() != null && (this.getPlayer().IsPausing || PlaybackPresenter.isPicMode)) {
                if (this.getPlayer().IsPausing) {
                    this.windowController.setPauseState(true);
                }
            } else {
                this.windowController.setPauseState(false);
            }

            if (this.getPlayer() != null && device.isStop()) {
                this.windowController.setControlsEnabled(false);
            } else {
                this.windowController.setControlsEnabled(true);
            }
        }
    }

    @Override
    public void setPlaying(boolean playing) {
        getPlaybackPresenter().setPlaying(playing);
    }

    @Override
    public void onRefreshRequested() {}

    /**
     * In record mode a snapshot is requested only when the player state is 1 or 6, and the player
     * saves it. In picture mode, a window with data copies its current picture into the album; a
     * failure shows "picture is not found".
     */
    public void snapPicture() {
        if (!PlaybackPresenter.isPicMode) {
            if (this.getPlayer() != null && (this.getPlayer().GetPlayerState() == 1 ||
                    this.getPlayer().GetPlayerState() == 6)) {
                AndPermissionUtils.requestStoragePermission(this.getHostActivity(), new AndPermissionUtils.SimpleRequestPermission(this.getHostActivity()) {
                    @Override
                    public void onRequestPermissionSuccess() {
                        if (!isViewAlive()) {
                            return;
                        }
                        PlaybackFragment.this.getPlayer().SetSnapPicture(true);
                        PlaybackFragment.this.showToast(PlaybackFragment.this.getString(com.ramona0.eye.R.string.pic_saved));
                    }
                });
            }
        } else if (hasDataMap.get(this.computeWindowIndex(getWindowController().getCurrentPos(), false))) {
            AndPermissionUtils.requestStoragePermission(this.getHostActivity(), new AndPermissionUtils.SimpleRequestPermission(getHostActivity()) {
                @Override
                public void onRequestPermissionSuccess() {
                    if (!isViewAlive()) {
                        return;
                    }

                    try {
                        PlaybackFragment.this.savePictureToAlbum();
                        PlaybackFragment.this.showToast(PlaybackFragment.this.getString(com.ramona0.eye.R.string.pic_saved));
                    } catch (Exception e) {
                        e.printStackTrace();
                        PlaybackFragment.this.showToast("picture is not found");
                    }
                }
            });
        }

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {}

    @Override
    public void hideLoading() {
        super.hideLoading();
        if (forwardPopWindow != null && forwardPopWindow.isShowing()) {
            forwardPopWindow.dismiss();
        }

    }

    /**
     * Copies the cached picture of the current window and index into AppState's picture folder.
     * The new name is a timestamp with millisecond precision ("yyyyMMddHHmmssSSS"), so two saves
     * in the same second do not collide. A missing source file throws, and snapPicture reports it.
     */
    public void savePictureToAlbum() throws IOException {
        int position = this.computeWindowIndex(getWindowController().getCurrentPos(), false);
        String snapshotPath = this.getSnapshotPath(position, positionMap.get(position));
        String fileName = FileUtils.getCacheDir(this.getHostActivity()) + ".load_pic/" + snapshotPath + ".jpeg";
        Date date = new Date();
        String picFileName = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(date);
        // The streams are closed in reverse order, also when a read or a write throws.
        try (FileInputStream fin = new FileInputStream(fileName);
             BufferedInputStream bin = new BufferedInputStream(fin);
             FileOutputStream fos = new FileOutputStream(AppState.getPictureDir() + picFileName + ".jpeg");
             BufferedOutputStream bos = new BufferedOutputStream(fos)) {
            byte[] buf = new byte[4096];

            // The first pass writes zero bytes (len starts at 0). The loop then copies in
            // 4096-byte blocks until read returns -1.
            for (int len = 0; len != -1; len = bin.read(buf)) {
                bos.write(buf, 0, len);
            }
        }
    }

    @Override
    public void onShowForwardSpeedList(PlaybackSpeed[] speeds, PlaybackSpeed current) {
        View view = this.buildSpeedList(speeds, current, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View itemView, int position, long id) {
                getPresenter().setForwardSpeed(speeds[position]);
            }
        });
        forwardPopWindow = new PopWindow.Builder(this.getHostActivity()).setStyle(PopWindow.PopWindowStyle.PopUp).
                setTitle(com.ramona0.eye.R.string.playback_select_forward_speed).addContentView(view).
                addItemAction(new PopItemAction(this.getString(com.ramona0.eye.R.string.cancel),
                        PopItemAction.PopItemStyle.Cancel)).create();
        forwardPopWindow.show();
    }

    @Override
    public PlaybackPresenter createPresenter() {
        return new PlaybackPresenter(new PlaybackControllerImpl(), this, this);
    }

    /**
     * A null value falls back to the default parameters. Types 1, 2 and 4 get their own labels;
     * any other value, such as the default 255, shows "all".
     */
    @Override
    public void setSearchParam(PlaybackSearchInfo info) {
        if (info == null) {
            info = PlaybackSearchInfo.getDefaultInstance();
        }
        String typeStr;
        switch (info.getType()) {
            case 1:
                typeStr = getString(com.ramona0.eye.R.string.channel_type1);
                break;
            case 2:
                typeStr = getString(com.ramona0.eye.R.string.alarmmanager_menu);
                break;
            case 4:
                typeStr = getString(com.ramona0.eye.R.string.channel_type2);
                break;
            default:
                typeStr = getString(com.ramona0.eye.R.string.str_all);
        }
        tvType.setText(typeStr);
        tvSearchDate.setText(info.getSearchDate());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any return from another page sets resultReturned, so onResume restarts the windows, and
        // the load-stop flags are cleared for that restart.
        resultReturned = true;
        for (int i = 0; i < 4; i++) {
            loadStoppedMap.put(i, Boolean.FALSE);
        }
        windowController.setPauseState(false);

        if (requestCode == 100) {
            // Result 203 brings no new search, so the 564 poll just resumes and waits for a
            // refresh.
            if (resultCode == 203) {
                handler.sendEmptyMessage(564);
                return;
            }

            if (data != null) {
                searchDate = data.getStringExtra("searchDate");
                // The date arrives as a day plus "HH:mm". The range runs from that minute with
                // ":00" added to 23:59:59 on the same day; for example day d at 08:30 gives d
                // 08:30:00 to d 23:59:59.
                startTimeText = searchDate + ":00";
                endTimeText = searchDate.split(" ")[0] + " 23:59:59";
                fileTypeFilter = data.getIntExtra("fileType", 255);

                // 根据图片类型或者录像类型分类
                if (!PlaybackPresenter.isPicMode) {
                    // 录像
                    if (resultCode == 200) {
                        // Result 200 in record mode replaces everything. The devices are placed in
                        // windows 0, 1, … in list order, and each window not yet marked searched
                        // is searched and played.
                        getDeviceList().activeWindows.clear();
                        this.getWindowController().setStopping(false);
                        getDeviceList().clear();
                        getDeviceList().getDevices().clear();
                        getDeviceList().getPlayers().clear();
                        emptyWindows.clear();
                        getWindowController().reset();

                        if (getWindowController().getWindowNum() == 1) {
                            getWindowController().setWindowMode(4, 0, false, true, -1);
                        }

                        // 设置通道信息
                        List selectedDevices = (List) data.getSerializableExtra("selectedDevices");
                        for (int i = 0; i < selectedDevices.size(); ++i) {
                            Device device = (Device) selectedDevices.get(i);
                            if (device != null) {
                                device.setStop(false);
                                getDeviceList().getDevices().put(i, device);
                                getDeviceList().getSearchParams().put(i, new PlaybackSearchInfo(fileTypeFilter, searchDate));
                            }
                        }

                        Logger.info("channel list size=" + selectedDevices.size());
                        Iterator iterator = this.getDeviceList().getDevices().keySet().iterator();
                        while (iterator.hasNext()) {
                            Integer pos = (Integer) iterator.next();
                            if (!getDeviceList().searchedWindows.get(pos.intValue(), false)) {
                                Device device = getDeviceList().getDevices().get(pos);
                                PlaybackDeviceManager.getInstance().getLatestDevice(device);
                                PlaybackSearchInfo playbackSearchParamsInfo = new PlaybackSearchInfo(fileTypeFilter, searchDate);
                                getPresenter().searchAndPlay(pos, device, playbackSearchParamsInfo);
                            }
                        }
                    } else if (resultCode == 201) {
                        // Result 201 in record mode replaces only the selected window. If the
                        // device already sits in another window, it is first swapped into the
                        // selected one; the loop stops at the first matching entry.
                        this.getWindowController().setStopping(false);
                        List selectedDevices = (List) data.getSerializableExtra("selectedDevices");
                        if (selectedDevices == null || selectedDevices.size() <= 0) {
                            return;
                        }
                        Device intentDevice = (Device) selectedDevices.get(0);
                        int win = getWindowController().getSelectedPosition();
                        showLoading();
                        getDeviceList().getSearchParams().put(win, new PlaybackSearchInfo(fileTypeFilter, searchDate));
                        if (getDeviceList().getDevices().contains(intentDevice)) {
                            Iterator iterator = getDeviceList().getDevices().entrySet().iterator();
                            int foundPos = 0;

                            while (true) {
                                if (iterator.hasNext()) {
                                    Map.Entry next = (Map.Entry) iterator.next();
                                    Device value = (Device) next.getValue();
                                    if (value == null || !value.equals(intentDevice)) {
                                        continue;
                                    }

                                    foundPos = (Integer) next.getKey();
                                }

                                if (foundPos != win) {
                                    swapWindows(foundPos, win);
                                }
                                break;
                            }
                        }
                        final Device latestDevice = PlaybackDeviceManager.getInstance().getLatestDevice(intentDevice);
                        latestDevice.setStop(false);
                        getDeviceList().getDevices().put(win, latestDevice);
                        getDeviceList().activeWindows.delete(win);
                        // The old player is stopped and released on an IO thread. The main thread
                        // then hides loading and searches and plays the new device; an error only
                        // hides loading.
                        Observable.create(new ObservableOnSubscribe() {
                            @Override
                            public void subscribe(ObservableEmitter e) {
                                PlayerCore playerCore = getDeviceList().getPlayers().get(win);
                                if (playerCore != null) {
                                    getDeviceList().getPlayers().remove(Integer.valueOf(win));
                                    getPresenter().stopPlayer(playerCore);
                                    getPresenter().releasePlayer(playerCore);
                                }

                                e.onNext(new Object());
                            }
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Object o) {
                                hideLoading();
                                PlaybackSearchInfo info = new PlaybackSearchInfo(fileTypeFilter, searchDate);
                                getDeviceList().getSearchParams().put(win, info);
                                getPresenter().searchAndPlay(win, latestDevice, info);
                            }

                            @Override
                            public void onError(Throwable e) {
                                hideLoading();
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                    }
                } else {
                    // 图片
                    getDeviceList().clear();
                    // In picture mode, result 200 resets all four windows and fills them from the
                    // list with the new range. Result 201 resets and refills only the selected
                    // window, or the fullscreen window in one-window layout. The loading itself
                    // starts in onResume, because resultReturned is set and positionMap is 0.
                    getWindowController().reset();

                    if (resultCode == 200) {
                        for (int i = 0; i < 4; i++) {
                            resetWindow(i);
                        }
                        getDeviceList().getDevices().clear();
                        if (getWindowController().getWindowNum() == 1) {
                            getWindowController().setWindowMode(4, 0, false, true, -1);
                        }
                        List selectedDevices = (List) data.getSerializableExtra("selectedDevices");
                        for (int i = 0; i < selectedDevices.size(); i++) {
                            Device device = (Device) selectedDevices.get(i);
                            getDeviceList().getDevices().put(i, device);
                            startTimeMap.put(i, startTimeText);
                            endTimeMap.put(i, endTimeText);
                            getDeviceList().getSearchParams().put(i, new PlaybackSearchInfo(fileTypeFilter, startTimeText, endTimeText));
                        }
                        windowController.setPauseState(false);
                    } else if (resultCode == 201) {
                        cancelLoadTasks(getWindowController().getSelectedPosition());
                        resetWindow(getWindowController().getSelectedPosition());
                        getPresenter().resetWindowView(getWindowController().getSelectedPosition());
                        List selectedDevices = (List) data.getSerializableExtra("selectedDevices");
                        if (selectedDevices == null || selectedDevices.size() <= 0) {
                            return;
                        }
                        Device device = (Device) selectedDevices.get(0);
                        int index;
                        if (getWindowController().getWindowNum() == 1) {
                            index = getWindowController().getFullscreenPosition();
                        } else {
                            index = getWindowController().getSelectedPosition();
                        }

                        startTimeMap.put(index, startTimeText);
                        endTimeMap.put(index, endTimeText);
                        getDeviceList().getDevices().put(index, device);
                        fileTypeFilter = 255;
                        getDeviceList().getSearchParams().put(index, new PlaybackSearchInfo(fileTypeFilter, startTimeText, endTimeText));
                    }
                }

                // The screen stays on while the new search plays.
                this.getHostActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == this.scaleAdjustButton) {
            // Cycles scale 1, 2, 12 and back to 1, labelled 60, 30 and 5 minutes; the shaft then
            // resets its scale and redraws.
            int scale = PlaybackConfig.timeScale;
            if (1 == scale) {
                PlaybackConfig.timeScale = 2;
                this.scaleAdjustButton.setText("30" + this.getString(com.ramona0.eye.R.string.minute));
            } else if (2 == scale) {
                PlaybackConfig.timeScale = 12;
                this.scaleAdjustButton.setText("5" + this.getString(com.ramona0.eye.R.string.minute));
            } else if (12 == scale) {
                PlaybackConfig.timeScale = 1;
                this.scaleAdjustButton.setText("60" + getString(com.ramona0.eye.R.string.minute));
            }

            timeScaleShaft.resetScale();
            this.timeScaleShaft.invalidate();
        }
    }

    /**
     * Rotation recreates the cells. The view maps are rebuilt, and each picture window with data
     * gets its playing or paused status again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (PlaybackPresenter.isPicMode) {
            refreshWindowViews();
            for (int i = 0; i < 4; i++) {
                RelativeLayout layout = (RelativeLayout) getWindowController().getWindowViews().get(i);
                if (hasDataMap.get(i)) {
                    if (!pausedMap.get(i)) {
                        setWindowStatus(i, com.ramona0.eye.R.string.playing, 2);
                    } else {
                        setWindowStatus(i, com.ramona0.eye.R.string.pause, 6);
                    }
                }
            }
        }
    }

    /**
     * Clears the playback cache, the device list and the window controller before the views go.
     * The zoomed flag is kept only for zoom mode 1.
     */
    @Override
    public void onDestroyView() {
        viewActive = false;
        PlaybackCache.getInstance(getHostActivity()).clear();
        getDeviceList().clear();
        windowController.setZoomed(getWindowController().getZoomMode() == 1);
        getWindowController().reset();
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Hiding the page stops everything without replay, clears the devices, players and shaft,
        // and sets all four windows to state 4. Showing it again goes through onResume.
        if (hidden) {
            onPause();

            this.stopPlayback(false, true);
            getDeviceList().clear();
            getDeviceList().getDevices().clear();
            getDeviceList().getPlayers().clear();
            timeScaleShaft.setTimeShaftData(null);
            getWindowController().reset();
            for (int i = 0; i < 4; i++) {
                getPresenter().setWindowState(i, 4);
            }
        } else {
            onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A hidden page was already stopped by onHiddenChanged, so the rest is skipped.
        if (isHidden()) {
            return;
        }

        Logger.info("PlaybackFragment onPause");
        isPlaying = true;
        viewActive = false;
        // Removing every callback and message ends the 564 poll, queued picture tasks and
        // undelivered 1110 messages in one call.
        handler.removeCallbacksAndMessages(null);
        if (returningFromSearch) {
            getPresenter().onLeaveForSearch();
            returningFromSearch = false;
        } else {
            timeScaleShaft.isPictureMode = false;
        }

        this.getHostActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (!PlaybackPresenter.isPicMode) {
            timeScaleShaft.setTimeShaftData(null);
        }

        // Each record group is set to seek back to its current play time, so resuming continues
        // where playback stopped.
        for (int index = 0; index < getDeviceList().getRecords().size(); ++index) {
            int pos = getDeviceList().getRecords().keyAt(index);
            RecordGroup recordGroup = getDeviceList().getRecords().get(pos);
            if (recordGroup != null) {
                recordGroup.setNeedSeek(true);
                recordGroup.setResumeTime(recordGroup.getPlayTime());
            }
        }

        // Picture windows are marked paused, so running workers stop. cancelledMap is cleared so
        // the next resume uses the slideshow path.
        if (PlaybackPresenter.isPicMode) {
            cancelAllTasks();
            for (int i = 0; i < 4; i++) {
                cancelledMap.put(i, Boolean.FALSE);
                pausedMap.put(i, Boolean.TRUE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isHidden()) {
            return;
        }

        if (PlaybackPresenter.isPicMode) {
            bottomMenuPanel.showZoomMenu();
        } else {
            bottomMenuPanel.showPlaybackMenu();
        }

        setNavigationChecked(PlaybackPresenter.isPicMode);
        setTypeIcon(PlaybackPresenter.isPicMode);
        // The mobile-data warning appears once, only with permission granted and a mobile network
        // without Wi-Fi.
        if (!PlaybackCache.networkTipShown && AppState.isPermissionGranted && SystemUtils.isNetworkAvailable(getHostActivity())
                && SystemUtils.isMobileConnected(getHostActivity()) && !SystemUtils.isWifiConnected(getHostActivity())) {
            MainActivity.showNetworkTip(getHostActivity());
        }

        getWindowController().setStopping(false);
        viewActive = true;
        isPlaying = true;
        focusedWindow = -1;
        int playerSize = getDeviceList().getPlayers().size();

        // The screen stays on while any player has a device number.
        for (PlayerCore player : getDeviceList().getPlayers().values()) {
            if (player != null && player.DeviceNo != null) {
                this.getHostActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }

        Set deviceKeys = getDeviceList().getDevices().keySet();
        refreshWindowViews();
        getPresenter().onWindowSelected(getWindowController().getSelectedPosition(), true);

        if (AppState.hasLaunchArgs) {
            this.setTitleLeftButton(com.ramona0.eye.R.drawable.publico_selector_btn_back, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickUtils.isFastClick()) return;
                    getPresenter().onBackClick();
                }
            });
        } else {
            this.setTitleLeftButton(com.ramona0.eye.R.drawable.selector_title_menu, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickUtils.isFastClick()) return;
                    if (getHostActivity() instanceof MainActivity) {
                        ((MainActivity) getHostActivity()).openDrawer();
                    }
                }
            });
        }

        // After a return from another page, each window with a device is restarted. Record windows
        // are set to state 1 if active, otherwise reset. Picture windows resume from their saved
        // index, or search again from 0 when the index is 0.
        if (resultReturned) {
            // onStop cleared it when a full-screen page, like the form's day calendar, hid this one.
            timeScaleShaft.isPictureMode = PlaybackPresenter.isPicMode;
            for (int i = 0; i < 4; i++) {
                pausedMap.put(i, Boolean.FALSE);
            }
            resultReturned = false;
            for (Integer pos : (Set<Integer>) deviceKeys) {
                Logger.info("searchRemoteFile position = " + pos);
                // A paused player ends the whole loop, so the windows after it are not restarted.
                if (getDeviceList().getPlayers().get(pos) != null &&
                        getDeviceList().getPlayers().get(pos).IsPausing) {
                    return;
                }
                if (!PlaybackPresenter.isPicMode) {
                    if (getDeviceList().activeWindows.get(pos.intValue(), true)) {
                        getPresenter().setWindowState(pos, 1);
                        continue;
                    }
                    getPresenter().resetWindowView(pos);
                    continue;
                }
                if (positionMap.get(pos) != 0) {
                    int position = positionMap.get(pos);
                    if (searchResults.get(pos) != null) {
                        SearchResult result = (SearchResult) searchResults.get(pos);
                        if (result.getFiles() != null) {
                            // A saved index equal to the file count means the slideshow ran past
                            // the end, so the window is freed instead of restarted.
                            if (position == result.getFiles().size()) {
                                getDeviceList().getDevices().remove(pos);
                                hasDataMap.put(pos, Boolean.FALSE);
                                continue;
                            }

                            getPresenter().setWindowState(pos, 1);
                            preparePlayerCoreAt(getDeviceList().getDevices().get(pos), pos, position, false);
                        }
                    }
                    continue;
                }
                // From index 0 the window's cached names and times are cleared, and the search is
                // forced, so stale downloads are not reused.
                getPresenter().setWindowState(pos, 1);
                if (pos == 0) {
                    snapshotTimes0.clear();
                    cachedPaths1.clear();
                } else if (1 == pos) {
                    snapshotTimes1.clear();
                    cachedPaths2.clear();
                } else if (2 == pos) {
                    snapshotTimes2.clear();
                    snapshotPaths2.clear();
                } else if (3 == pos) {
                    snapshotTimes3.clear();
                    snapshotPaths3.clear();
                }
                queryFilesAt(getDeviceList().getDevices().get(pos), pos, 0, false, true);
            }
            return;
        }

        // Plain resume in picture mode. Unpaused windows continue from their saved index, paused
        // ones redraw as paused, and windows at index 0 search again from the start.
        if (PlaybackPresenter.isPicMode) {
            timeScaleShaft.isPictureMode = true;
            for (Integer pos : (Set<Integer>) deviceKeys) {
                setRefreshIconVisible(pos, false);
                if (positionMap.get(pos) != null && positionMap.get(pos) != 0) {
                    int position = positionMap.get(pos);
                    if (!pausedMap.get(pos)) {
                        getPresenter().setWindowState(pos, 1);
                        preparePlayerCoreAt(getDeviceList().getDevices().get(pos), pos, position, false);
                        continue;
                    }
                    windowController.setPauseState(true);
                    setWindowStatus(pos, com.ramona0.eye.R.string.pause, 6);
                    continue;
                }
                getPresenter().setWindowState(pos, 1);
                pausedMap.put(pos, Boolean.FALSE);
                queryFilesAt(getDeviceList().getDevices().get(pos), pos, 0, false, true);
            }
            return;
        }

        // Record mode with launch arguments plays each passed device with the passed parameters,
        // then clears the arguments so they run only once. Without them, initPlaybackState handles
        // an alarm launch.
        if (AppState.hasLaunchArgs) {
            Bundle b = getArguments();
            if (b != null) {
                List deviceList = (List) b.getSerializable("devicelist");
                if (deviceList != null) {
                    PlaybackSearchInfo playbackSearchParamsInfo = (PlaybackSearchInfo) b.getSerializable("searchParam");
                    if (playbackSearchParamsInfo != null) {
                        for (int i = 0; i < deviceList.size(); ++i) {
                            if (i == 0) {
                                getDeviceList().getDevices().clear();
                            }

                            Device device = (Device) deviceList.get(i);
                            if (device != null) {
                                device.setStop(false);
                                getDeviceList().getDevices().put(i, device);
                            }

                            getPresenter().setWindowState(i, 1);
                            startTimeText = playbackSearchParamsInfo.getStartTime();
                            endTimeText = playbackSearchParamsInfo.getEndTime();
                            fileTypeFilter = playbackSearchParamsInfo.getType();
                            Device intentDevice = PlaybackDeviceManager.getInstance().getLatestDevice(device);
                            getPresenter().searchAndPlay(i, intentDevice, playbackSearchParamsInfo);
                        }
                    }
                }
            }

            if (b != null) {
                b.clear();
            }
        } else {
            initPlaybackState();
        }

        // Devices that stopPlayback marked stopped are unmarked and restarted through
        // updateControlsForDevice.
        Iterator stopIt = getDeviceList().getPlayers().keySet().iterator();
        while (stopIt.hasNext()) {
            Integer position = (Integer) stopIt.next();
            PlayerCore player = getDeviceList().getPlayers().get(position);
            Device device = getDeviceList().getDevices().get(position);
            if (device != null && device.isStop()) {
                device.setStop(false);
                updateControlsForDevice(player, position);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.isHidden()) {
            return;
        }

        Logger.info("PlaybackFragment onStop");
        // needReplay true keeps devices and picture data, so onResume can continue them.
        stopPlayback(true, true);
        timeScaleShaft.isPictureMode = false;
    }

    /**
     * Runs when the layout changes window count. Going to one window stores pos as fullscreen,
     * remembers the old count, and marks every other record group to resume, then shows page =
     * fullscreen position. Between two multi-window layouts, a window that has a device number
     * gives pos % n and pos / n, e.g. pos 5 with n 4 gives window 1 on page 1. Leaving one window
     * restores the position from the fullscreen index, and the grid gets a new adapter.
     */
    @Override
    public void onWindowNumChanged(int preWindowNum, int curWindowNum, int pos, boolean windowUpdate, boolean refreshGrid, int windowType) {
        if (windowUpdate || this.adapter != null && preWindowNum != curWindowNum) {
            getWindowController().getWindowTitles().clear();
            if (curWindowNum == 1) {
                if (preWindowNum != curWindowNum) {
                    this.getWindowController().setFullscreenPosition(pos);
                    this.getWindowController().setLastWindowNum(preWindowNum);
                    this.getWindowController().setCurrentPos(0);

                    for (int index = 0; index < getDeviceList().getRecords().size(); ++index) {
                        int position = getDeviceList().getRecords().keyAt(index);
                        RecordGroup record = getDeviceList().getRecords().get(position);
                        if (position != pos && record != null) {
                            record.setNeedSeek(true);
                            record.setResumeTime(record.getPlayTime());
                        }
                    }

                    windowType = 4;
                }

                this.getWindowController().setCurrentPage(this.getWindowController().getFullscreenPosition());
                this.mPagedDragDropGrid.scrollToPage(this.getWindowController().getCurrentPage());
                PlaybackConfig.currentWindowInfo = new SelectedWindow(this.getWindowController().getCurrentPage(), this.getWindowController().getCurrentPos(), pos);
            }

            if (preWindowNum != 1 && curWindowNum != 1 && preWindowNum != curWindowNum) {
                PlayerCore playerCore = this.getDeviceList().getPlayers().get(pos);
                if (playerCore != null && !TextUtils.isEmpty(playerCore.DeviceNo)) {
                    this.getWindowController().setCurrentPos(pos % curWindowNum);
                    this.getWindowController().setCurrentPage(pos / curWindowNum);
                } else if (this.getWindowController().getCurrentPos() >= curWindowNum) {
                    this.getWindowController().setCurrentPos(0);
                    this.getWindowController().setCurrentPage(0);
                } else {
                    this.getWindowController().setCurrentPos(pos % curWindowNum);
                    this.getWindowController().setCurrentPage(pos / curWindowNum);
                }

                this.mPagedDragDropGrid.scrollToPage(this.getWindowController().getCurrentPage());
                PlaybackConfig.currentWindowInfo = new SelectedWindow(this.getWindowController().getCurrentPage(), this.getWindowController().getCurrentPos(), pos);
            }

            if (preWindowNum == 1 && curWindowNum != 1) {
                this.getWindowController().setCurrentPos(this.getWindowController().getFullscreenPosition() % curWindowNum);
                this.getWindowController().setCurrentPage(this.getWindowController().getFullscreenPosition() / curWindowNum);
                this.mPagedDragDropGrid.scrollToPage(this.getWindowController().getCurrentPage());
                PlaybackConfig.currentWindowInfo = new SelectedWindow(this.getWindowController().getCurrentPage(), this.getWindowController().getCurrentPos(), pos);
                this.getWindowController().setFullscreenPosition(-1);
            }
            Logger.info("onnumChanged mCurrentPos=" + getWindowController().getCurrentPos() + ";currentPage=" + this.getWindowController().getCurrentPage() + "position=" + pos);
            adapter = new PlayWindowAdapter(this.getHostActivity(), this.getWindowController(), getDeviceList(), this, refreshGrid, windowType);
            this.mPagedDragDropGrid.setAdapter(adapter);
            // The new cells may hold more pages than the old ones, so the page is shown again.
            this.mPagedDragDropGrid.scrollToPage(this.getWindowController().getCurrentPage());
        }

        if (this.mPagedDragDropGrid == null) {
            return;
        }

        // Zoom mode 2 relays out four windows, or drops the viewer for one window. Zoom mode 0
        // attaches a viewer to the image at pos.
        if (this.getWindowController().getZoomMode() == 2) {
            if (curWindowNum == 4) {
                this.mPagedDragDropGrid.refreshLayout(false);
            } else if (curWindowNum == 1) {
                if (photoViewer != null) {
                    photoViewer.cleanup();
                    photoViewer = null;
                }
                this.mPagedDragDropGrid.setScrollAble(true);
            }
        } else if (this.getWindowController().getZoomMode() == 0) {
            this.mPagedDragDropGrid.setScrollAble(true);
            ViewGroup zoomWrapper = (ViewGroup) ((RelativeLayout) this.mPagedDragDropGrid.getItemView(pos)).getChildAt(0);
            photoViewer = new PhotoViewAttacher((ImageView) zoomWrapper.getChildAt(0));
            photoViewer.attachTo(this);
        }

    }

    /**
     * Writes the window's title line as device name plus status text. A type 2 status adds the
     * speed, " (x)" for direction 1 and " (-x)" for direction -2. In picture mode it adds a
     * counter, e.g. index 2 of 10 shows "3/10". A null device or a negative id blanks the title
     * and records the window in emptyWindows.
     */
    @Override
    public void setWindowStatus(int position, int descriptionResId, int type) {
        // Falls back to the grid cell when the map has no entry, and gives up if neither exists.
        View cellView = (RelativeLayout) this.getWindowController().getWindowViews().get(position);
        if (cellView == null) {
            cellView = this.getPlayCellLayout(position);
        }

        if (cellView == null) {
            return;
        }

        TextView title = (TextView) ((ViewGroup) cellView.getParent()).findViewById(com.ramona0.eye.R.id.device_name);
        Device device = this.getDeviceList().getDevices().get(position);
        String lastTitle = this.getWindowController().getWindowTitles().get(position);
        String description = descriptionResId > 0 ? this.getString(descriptionResId) : "";
        PlaybackSpeed speed = this.getDeviceList().getSpeed(position);
        if (type == 2) {
            int direction = speed.getDirection();
            if (direction != -2) {
                if (direction == 1) {
                    description = description + " (" + speed.getLabel() + ")";
                }
            } else {
                description = description + " (-" + speed.getLabel() + ")";
            }
        }

        if (device != null && descriptionResId >= 0) {
            // The title is written when no status text is stored yet or when the new text is not
            // empty; types 4 and 7 instead clear a stored title.
            if (TextUtils.isEmpty(lastTitle) || !TextUtils.isEmpty(description)) {
                if (type != 4 && type != 7) {
                    if (!PlaybackPresenter.isPicMode) {
                        if (descriptionResId < 0) {
                            this.setTextIfChanged(title, "");
                        } else {
                            this.setTextIfChanged(title, device.getDevicename() + "  " + description);
                        }
                    } else if (hasDataMap.get(position)) {
                        // The counter is written only once the file count is known, and not while
                        // a seek has stopped loading.
                        if (this.totalCountMap.get(position) != null) {
                            if (!loadStoppedMap.get(position)) {
                                this.setTextIfChanged(title, device.getDevicename() + "  " + description + "     " +
                                        (positionMap.get(position) + 1) + "/" + this.totalCountMap.get(position));
                            }
                        } else {
                            this.setTextIfChanged(title, device.getDevicename() + "  " + description);
                        }
                    } else {
                        this.setTextIfChanged(title, "");
                    }

                    this.getWindowController().getWindowTitles().put(position, description);
                } else if (!"".equals(lastTitle)) {
                    this.setTextIfChanged(title, "");
                    this.getPresenter().getChannelInfo().getWindowTitles().put(position, "");
                }
            }
            return;
        }

        this.setTextIfChanged(title, "");
        this.emptyWindows.put(position, true);
    }

    /**
     * Selects the window on the current page first, so the single-mode search page receives that
     * window's device and parameters.
     */
    @Override
    public void onAddDevice(int playingWindow) {
        int page = this.getWindowController().getCurrentPage();
        int win = this.getWindowController().getWindowIndex(playingWindow);
        this.getWindowController().setCurrentPos(win);
        this.onWindowClicked(page, win, playingWindow);
        openSearchParamPage(ChoiceMode.SINGLE);
    }

    @Override
    public void setBottomMenuBackground(View view, boolean windowMode, boolean isBottomMenu) {
        int alpha;
        if (windowMode) {
            if (isBottomMenu) {
                view.setBackgroundColor(getResources().getColor(com.ramona0.eye.R.color.play_bottom_menu_bg_landscape));
                alpha = 150;
            } else {
                alpha = 100;
            }
        } else {
            if (isBottomMenu) {
                view.setBackgroundColor(getResources().getColor(com.ramona0.eye.R.color.bottom_menu_bg));
            } else {
                view.setBackgroundColor(-1);
            }
            alpha = 255;
        }

        // In fullscreen the bottom menu uses the landscape color at alpha 150, and other views
        // keep their color at alpha 100; otherwise both are opaque (255). The view must already
        // have a background.
        view.getBackground().setAlpha(alpha);
    }

    @Override
    public void onPageRefresh(boolean stopping) {
        this.stopping = stopping;
        // needsRefresh ends a running 564 poll, which then posts 837 and replays the record
        // windows.
        this.getWindowController().needsRefresh = true;
        if (!PlaybackPresenter.isPicMode) {
            Iterator it = this.getDeviceList().getPlayers().keySet().iterator();
            while (it.hasNext()) {
                Integer pos = (Integer) it.next();
                this.getImageView(pos);
            }
        } else {
            for (Integer pos : hasDataMap.keySet()) {
                this.getImageView(pos);
            }
        }
    }

    @Override
    public void onForwardSpeedSelected(PlaybackSpeed speed) {
        this.hideLoading();
        selectSpeed(speed);
    }

    @Override
    public void onRewindSpeedSelected(PlaybackSpeed speed) {
        dismissRewindPopup();
        selectSpeed(speed);
    }

    @Override
    protected void setFullscreenMode(boolean enterFullscreen) {
        this.refreshWindowViews();
        int visibility = View.GONE;
        if (enterFullscreen) {
            this.getTitleBar().setVisibility(View.GONE);
            // Outside zoom mode 2, fullscreen hides the shaft, the menu container and the scale
            // button. In zoom mode 2 the shaft stays visible over the picture with a
            // semi-transparent background.
            if (getWindowController().getZoomMode() != 2) {
                timeScaleShaft.setVisibility(View.GONE);
                windowContainer.setVisibility(View.GONE);
                scaleAdjustButton.setVisibility(View.GONE);
            } else {
                setBottomMenuBackground(timeScaleShaft, true, false);
            }
            setBottomMenuBackground(((ViewGroup) bottomMenuPanel.getView()).getChildAt(0), true, true);

            // 全屏布局
            setMenuAboveAnchor(flTimerShaft, false);
            layoutTopNavigationBar.setVisibility(View.GONE);
        } else {
            setBottomMenuBackground(timeScaleShaft, false, false);
            setBottomMenuBackground(((ViewGroup) bottomMenuPanel.getView()).getChildAt(0), false, true);

            // 竖屏布局
            setMenuAboveAnchor(flTimerShaft, true);
            this.getTitleBar().setVisibility(View.VISIBLE);
            windowContainer.setVisibility(View.VISIBLE);
            scaleAdjustButton.setVisibility(View.VISIBLE);
            timeScaleShaft.setVisibility(View.VISIBLE);
            layoutTopNavigationBar.setVisibility(View.VISIBLE);
        }

        llPlaybackParams.setVisibility(!enterFullscreen ? View.VISIBLE : visibility);
        Logger.info("currentPage=" + getWindowController().getCurrentPage());
        mPagedDragDropGrid.scrollToPage(getWindowController().getCurrentPage());
        // refreshGrid is posted so it runs after the new layout is measured and reads the new grid
        // width.
        this.mPagedDragDropGrid.post(this::refreshGrid);
    }

    public void showPlayingControls(boolean manual) {
        int position = computeWindowIndex(getWindowController().getCurrentPos(), false);
        if (!PlaybackPresenter.isPicMode) {
            if (getPlayer() == null) {
                return;
            }
            // Record mode toggles pause only in player state 1 or 6.
            if (getPlayer().GetPlayerState() == 1 || getPlayer().GetPlayerState() == 6) {
                if (!getPlayer().IsPausing) {
                    getPlayer().Pause();
                    windowController.setPauseState(true);
                } else {
                    getPlayer().Resume();
                    windowController.setPauseState(false);
                }
            }
        } else if (hasDataMap.get(position)) {
            // In picture mode, pausing cancels the window's queued tasks. Resuming clears the
            // manual-step flag and reloads from the current index with queued tasks.
            if (!pausedMap.get(position)) {
                pausedMap.put(position, Boolean.TRUE);
                cancelLoadTasks(position);
                windowController.setPauseState(true);
                setWindowStatus(position, com.ramona0.eye.R.string.pause, 6);
            } else {
                pausedMap.put(position, Boolean.FALSE);
                cancelledMap.put(position, Boolean.FALSE);
                cancelLoadTasks(position);
                windowController.setPauseState(false);
                setWindowLoading(position, true);
                preparePlayerCoreAt(getDeviceList().getDevices().get(position), position,
                        positionMap.get(position), false);
            }
        }
    }

    /**
     * Double tap in picture mode hands the layout toggle to the bottom menu panel. In one-window
     * layout it returns to the previous window count and drops the zoom viewer. In record mode it
     * selects the tapped window's player and switches between one and four windows.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (PlaybackPresenter.isPicMode) {
                if (PlaybackFragment.this.getWindowController().getWindowNum() != 1) {
                    PlaybackFragment.this.bottomMenuPanel.toggleWindowMode();
                } else {
                    PlaybackFragment.this.selectWindowMode(PlaybackFragment.this.getWindowController().getLastWindowNum());
                    if (PlaybackFragment.this.photoViewer != null) {
                        PlaybackFragment.this.photoViewer.cleanup();
                        PlaybackFragment.this.photoViewer = null;
                    }
                }
                return true;
            }
            PlaybackFragment.this.setCurrentPlayer(PlaybackFragment.this.getDeviceList().getPlayers()
                    .get(PlaybackFragment.this.getWindowController().getSelectedPosition()));
            if (PlaybackFragment.this.getWindowController().getWindowNum() != 1) {
                PlaybackFragment.this.selectWindowMode(1);
            } else {
                PlaybackFragment.this.selectWindowMode(4);
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Logger.info("velocityX=" + velocityX);
            // A fling turns the page only in multi-window layout; in one-window layout it is
            // consumed without effect.
            if (PlaybackFragment.this.getWindowController().getWindowNum() != 1) {
                return PlaybackFragment.this.mPagedDragDropGrid.flingPage(velocityX);
            }
            Logger.info("Gesture velocityX=" + velocityX + ";velocityY");
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Logger.info("onSingleTapConfirmed");
            return true;
        }
    }
}
