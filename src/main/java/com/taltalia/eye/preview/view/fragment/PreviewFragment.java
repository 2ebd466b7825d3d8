/*
 * Runs the live-preview screen: a paged grid of play windows, plus portrait and landscape menus, a
 * device strip, PTZ gestures and dialogs for alarm outputs and favorite folders. Each window is an
 * integer position that keys both a Device and a PlayerCore in the shared device list. Grid, menu
 * and dialog input goes to PreviewPresenter, which calls back through the PreviewView methods here
 * to update menus, stream type, speed text and window images. Window state is persisted to
 * UserSettings on pause, rebuilt on resume from saved maps, pending devices and fragment
 * arguments, and replaced when the channel picker returns. Alarm pushes come in through the player
 * SDK's static P2P callback and are posted to this fragment's Handler before any view is touched.
 */
package com.taltalia.eye.preview.view.fragment;

import contract.PreviewView;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import adapter.AlarmOutputAdapter;
import adapter.DevListAdapter;

import butterknife.BindView;

import callback.ItemClickListener;
import callback.PageChangeListener;

import com.Player.Core.PlayerCore;
import com.Player.Source.OnP2PDataListener;
import com.Player.Source.TDevNodeInfor;
import com.hjq.toast.ToastUtils;
import com.hmy.popwindow.PopItemAction;
import com.hmy.popwindow.PopWindow;
import com.velvelix.mvpart.util.ClickUtils;
import com.velvelix.mvpart.util.DensityUtil;
import com.velvelix.mvpart.util.Logger;
import com.velvelix.mvpart.util.NetworkUtils;
import com.velvelix.mvpart.util.ScreenUtil;
import com.taltalia.eye.App;
import com.taltalia.eye.device.view.SelectChannelActivity;
import com.taltalia.eye.main.view.MainActivity;
import com.taltalia.eye.play.view.fragment.PlayWindowBaseFragment;
import com.taltalia.eye.preview.widget.PTZView;
import com.taltalia.eye.preview.widget.PreviewLayout;
import com.taltalia.eye.preview.widget.VerticalMenuLayout;
import com.taltalia.eye.preview.widget.WindowMenuLayout;
import com.taltalia.eye.publico.entity.AlarmOutputEntity;
import com.taltalia.eye.publico.entity.Device;
import com.taltalia.eye.publico.entity.FavoriteFolder;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;
import com.taltalia.eye.publico.widget.CircleFlowIndicator;
import com.taltalia.eye.publico.widget.HorizontalListView;
import com.taltalia.eye.publico.widget.photoview.ImageZoomAttacher;
import com.taltalia.eye.publico.widget.playwindow.DragDropGrid;
import com.taltalia.eye.publico.widget.playwindow.PagedDragDropGrid;
import com.taltalia.eye.publico.widget.playwindow.PlayCellLayout;
import com.ramona0.eye.R;

import menu.PlaybackMenuCallback;

import cache.AlarmStateCache;

import event.DeviceUpdateEvent;

import org.greenrobot.eventbus.Subscribe;

import exception.DeviceException;

import adapter.PlayWindowAdapter;

import handler.CallbackHandler;

import helper.PreviewWindowHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import callback.PlayWindowListener;

import playback.device.PlaybackDeviceManager;
import device.PlayerHelper;

import mode.ChoiceMode;
import mode.DisplayMode;

import model.PreviewModel;

import org.greenrobot.eventbus.ThreadMode;

import presenter.PreviewPresenter;

import push.PlayerEvent;

import repository.DeviceRepository;

import state.AppState;
import cache.PlaybackCache;

import task.IndexedTask;

import executor.TaskExecutors;

import app.preview.state.HandlerMessages;
import app.preview.state.UserSettings;

public class PreviewFragment extends PlayWindowBaseFragment<PreviewPresenter>
        implements PreviewView, PlayWindowListener {

    @BindView(R.id.rl_preview) PreviewLayout llPreviewLayout;
    @BindView(R.id.hlv_dev_list) HorizontalListView hlvDevListView;
    @BindView(R.id.iv_refresh_dev) ImageView ivRefreshDev;
    @BindView(R.id.progress_dev) ProgressBar progressDev;
    @BindView(R.id.indicator) CircleFlowIndicator indicator;
    @BindView(R.id.layout_dev_list) View layoutDevList;
    @BindView(R.id.preview_ll_window_menu) WindowMenuLayout llWindowMenu;
    @BindView(R.id.menu_vertical) VerticalMenuLayout mVerticalMenu;
    @BindView(R.id.menu_layout_container) View bottomMenuLayout;
    @BindView(R.id.tv_speed) TextView tvSpeed;

    private LinearLayout llCollect;
    private LinearLayout llAlarmOutput;
    private RelativeLayout rlSecondMenu;
    /**
     * Child fragment holding the portrait menu; initViews reuses one already registered with the
     * child fragment manager after recreation instead of adding a second.
     */
    private BottomMenuPanel bottomMenu;

    private GestureDetector gestureDetector;
    private PTZView ptzView;

    /**
     * Built and emptied inside saveSelectState; between those steps it maps each window position
     * to 0 when selected and 1 when not, and is then serialized to JSON.
     */
    public static LinkedHashMap selectedStateMap;
    /** The page whose P2P callback the player SDK holds; only that page lets it go. */
    private static PreviewFragment p2pPage;
    /**
     * Sent on touch-up after a PTZ drag, and on lens-button release through the same value 0, to
     * end continuous movement.
     */
    public final byte ptzStop = 0;
    public final byte ptzFirst = 1;
    public final byte ptzSecond = 2;
    public final byte ptzThird = 3;

    /**
     * Gates initPlayWindows: while false, that method only sets the title and menu state, flips
     * this to true and returns before the window refresh. onLazyLoad sets it true; choosing a
     * device group, returning from the channel picker and destroying the view set it false, and
     * those paths redraw the windows on their own.
     */
    private boolean hasResumed = false;
    /**
     * True once a PTZ scroll has sent a direction; the next touch-up sends ptzStop, hides the
     * direction overlay and clears it, so the stop is sent once even though two handlers check it.
     */
    private boolean isDragging = false;
    /**
     * Set when a double tap starts in category 2 and cleared 200 ms after onDoubleTapFinished;
     * while set, ACTION_UP skips the page-snap logic.
     */
    private boolean isDoubleTapping = false;

    /**
     * Filled together by loadAlarmOutputList: the entity at index i is parsed from the 84-byte
     * record at index i of alarmOutputBytes.
     */
    private List alarmOutputList;
    private List alarmOutputBytes;

    /**
     * Per-window flags; each window that receives a new device from the picker or a device group
     * has its flag reset to false.
     */
    private SparseBooleanArray playWindowSelected = new SparseBooleanArray();

    private DevListAdapter devListAdapter = null;
    /**
     * Backing list of devListAdapter; showDeviceList refills it in place so the adapter keeps the
     * same list reference.
     */
    private List devList = new ArrayList<Device>();

    /**
     * Shared by the alarm-output and collect dialogs; the folder callbacks and the cancel button
     * dismiss whichever one was created last.
     */
    private Dialog dialog;
    private AlertDialog favoriteDialog = null;
    private List favoriteFolders;

    private PopWindow popWindow;

    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs the fragment; the P2P callback posts here so alarm overlays are changed on
     * that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            // Message 1298 carries a PlayerEvent built in the P2P callback; message 1638
            // re-applies the gesture flag to the window controller. Any other code is ignored.
            if (what != 1298) {
                if (what == 1638) {
                    windowController.setGestureMode(getPlayWindowInfo().isGestureEnabled());
                }
            } else {
                handleDeviceEvent((PlayerEvent) msg.obj);
            }
        }
    };

    //把播放窗口上选中的窗口状态保存起来
    private void saveSelectState() {
        // A fresh map on each call. Keys come from the players map, so only windows that own a
        // PlayerCore are saved. Example: players at 0 and 2 with only window 2 selected give {0:1,
        // 2:0}.
        selectedStateMap = new LinkedHashMap();
        //保存播放界面通道选中状态
        for (Object o : getDeviceList().getPlayers().keySet()) {
            int position = (int) o;
            if (getDeviceList().getSelectedStates().get(position)) {
                selectedStateMap.put(position, 0);
            } else {
                selectedStateMap.put(position, 1);
            }
        }
        String state = UserSettings.getInstance(getHostActivity()).toJson(selectedStateMap);
        UserSettings.getInstance(getHostActivity()).saveSelectStates(state);
        // The map only stages the JSON; emptying it after serializing leaves the static field
        // empty between saves.
        selectedStateMap.clear();

        // Window devices, the single-playback flag and the layout count are saved beside the
        // selection so the same grid can be rebuilt later.
        String stateMap = UserSettings.getInstance(getHostActivity()).toJson(getDeviceList().getDevices());
        UserSettings.getInstance(getHostActivity()).saveWindowDevices(stateMap);

        UserSettings.getInstance(getHostActivity()).saveSinglePlayback(getPlayWindowInfo().isSinglePlayback());
        UserSettings.getInstance(getHostActivity()).saveLayoutCount(getPlayWindowInfo().getLayoutCount());
    }

    @Override
    public PreviewPresenter createPresenter() {
        return new PreviewPresenter(new PreviewModel(), this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.preview_fragment_preview;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        ptzView = new PTZView(getHostActivity());

        // The left button opens the host's side menu only when the host is MainActivity;
        // initPlayWindows may replace this listener later.
        setTitleAndLeftButton(getString(R.string.real_preview_menu), R.drawable.selector_title_menu,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getHostActivity() instanceof MainActivity) {
                            ((MainActivity) getHostActivity()).toggleMenu();
                        }
                    }
                });

        setRightButton(R.drawable.selector_add_chanel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ClickUtils.isFastClick drops taps that follow too closely, then the picker opens
                // in multiple-choice mode.
                if (ClickUtils.isFastClick()) return;
                startChannelSelect(ChoiceMode.MULTIPLE);
            }
        });
        // After recreation the child FragmentManager may already hold a BottomMenuPanel under this
        // class's simple name; it is looked up so it can be reused.
        if (savedInstanceState != null) {
            bottomMenu = (BottomMenuPanel) getChildFragmentManager()
                    .findFragmentByTag(PreviewFragment.class.getSimpleName());
            if (bottomMenu != null) {
                getChildFragmentManager().beginTransaction().remove(bottomMenu);
            }
        }
        // Reuses the panel found above, or builds one on first creation, and attaches it to the
        // menu container.
        bottomMenu = bottomMenu == null ? new BottomMenuPanel() : bottomMenu;
        addChildFragment(R.id.menu_layout_container, bottomMenu);
        mVerticalMenu.setListener(this);
        llWindowMenu.setListener(this);

        // Overrides the device strip's height with the dimension resource for the vertical grid
        // margin.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutDevList
                .getLayoutParams();
        params.height = (int) getResources().getDimension(R.dimen.play_paged_grid_margin_top_vertical);
        layoutDevList.setLayoutParams(params);
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        hasResumed = true;
        if (!AppState.skipLazyLoad) {
            getPresenter().loadPlayState();
            getPresenter().loadAbility();
        } else {
            AppState.skipLazyLoad = false;
        }
    }

    @Override
    public void initListeners() {
        // Built with the same PlayWindowInfo and device list that the rest of this fragment edits.
        adapter = new PlayWindowAdapter(getHostActivity(), getPlayWindowInfo(),
                getDeviceList(), this, true, 1);

        mPagedDragDropGrid.setAdapter(adapter);
        //手势识别初始化
        gestureDetector = new GestureDetector(getHostActivity(), new PreviewGestureListener());
        mPagedDragDropGrid.setGestureScanner(gestureDetector);
        mPagedDragDropGrid.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, int currentPage, int position,
                          int globalPosition) {
                Logger.info("onItemClick", "position = " + globalPosition);
                // Passes page, position on the page and global position to the presenter, which
                // decides what a window tap does.
                getPresenter().onItemClick(currentPage, position, globalPosition);
            }
        });

        mPagedDragDropGrid.setOnGestureDetectorListener(new DragDropGrid.GestureListener() {

            @Override
            public void onLongPress(int currentPage) {
                getPresenter().onWindowLongPress(currentPage);
            }

            @Override
            public void onSwap(int currentPage, int globalPosition) {
                getPresenter().onWindowSwap(currentPage, globalPosition);
            }

            @Override
            public void onTouchUp() {
                if (isDragging) {
                    getPresenter().sendPtzCommand(ptzStop);
                    isDragging = false;
                    if (ptzView != null) {
                        ptzView.hideDirection();
                    }
                }
            }

            @Override
            public void onDragStart() {
                getPlayWindowInfo().setIdle(false);
            }

            @Override
            public void onDragStop() {
                getPlayWindowInfo().setIdle(true);
            }
        });

        mPagedDragDropGrid.setOnTouchListener(new View.OnTouchListener() {
            private int touchSlop;
            private long lastTapTime;
            boolean consumed;//GestureDetector onTouchEvent ret value

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int currentPage;
                int pageWidth;
                int scrollPos;
                int eventAction = event.getAction();
                if (getPlayWindowInfo().isGestureEnabled()) {
                    if (gestureDetector != null) {
                        consumed = gestureDetector.onTouchEvent(event);
                    }
                } else if (consumed) {
                    consumed = false;
                }
                switch (eventAction) {
                    case MotionEvent.ACTION_DOWN:
                        Logger.debug("parent on touch down currentPage=" + mPagedDragDropGrid.getCurrentPage());
                        return true;
                    case MotionEvent.ACTION_UP:
                        // An ACTION_UP within 200 ms of the previous one is swallowed; lastTapTime
                        // is updated either way, so a rapid series keeps being swallowed.
                        long tapTime = System.currentTimeMillis();
                        if (tapTime - lastTapTime < 200) {// 免抖
                            lastTapTime = tapTime;
                            return true;
                        }
                        lastTapTime = tapTime;

                        if (isDragging) {
                            getPresenter().sendPtzCommand(ptzStop);
                            isDragging = false;
                            if (ptzView != null) {
                                ptzView.hideDirection();
                            }
                        }
                        // Page snapping runs only when the detector did not consume the event, no
                        // double tap is in progress and gestures are off; the inner gesture check
                        // repeats the outer one.
                        if (!consumed && !isDoubleTapping && !getPlayWindowInfo().isGestureEnabled()) {
                            scrollPos = mPagedDragDropGrid.getScrollX();
                            if (!getPlayWindowInfo().isGestureEnabled()) {
                                // Threshold computed once and cached: the system's scaled touch
                                // slop plus 40 dp.
                                if (touchSlop == 0) {
                                    touchSlop = ViewConfiguration.get(getHostActivity())
                                            .getScaledTouchSlop()
                                            + DensityUtil.dp2px(getHostActivity(), 40);
                                }
                                // Screen width is cached in AppState, with -1 meaning not measured
                                // yet.
                                AppState.screenWidth = (AppState.screenWidth == -1 ? ScreenUtil
                                        .getScreenWidth(getHostActivity()) : AppState.screenWidth);
                                // pageWidth is the scroll offset where the current page starts.
                                // Example: width 1080, page 1, threshold 150. ScrollX 1300 is 220
                                // past the start, so the target becomes page 2 if it exists.
                                // ScrollX 1000 is only 80 short, inside the threshold, so the
                                // target stays page 1. Offsets beyond one screen width leave it
                                // unchanged as well.
                                pageWidth = getPlayWindowInfo().getCurrentPage() * AppState.screenWidth;
                                currentPage = mPagedDragDropGrid.getCurrentPage();
                                if (scrollPos - pageWidth >= touchSlop && scrollPos - pageWidth <= AppState.screenWidth) {
                                    if (currentPage < adapter.getPageCount() - 1) {
                                        currentPage++;
                                    }
                                } else if (pageWidth - scrollPos >= touchSlop && pageWidth - scrollPos <= AppState.screenWidth) {
                                    if (currentPage > 0) {
                                        currentPage--;
                                    }
                                }

                                mPagedDragDropGrid.scrollToPage(currentPage, true);
                            }
                            // The up event is claimed here; in the other cases the detector's own
                            // result is returned.
                            return true;
                        }
                        return consumed;
                }
                return false;
            }
        });

        mPagedDragDropGrid.setOnPageChangedListener(new PageChangeListener() {
            @Override
            public void onPageChanging(int currentPage) {
                // Reads the old page's window range before setCurrentPage overwrites it. Example:
                // layout 4, leaving page 1, covers windows 4 to 7. Each of those with a player
                // gets a background task tagged with the old page. It stops the player only if the
                // current page differs when the task runs, so flipping back first keeps them
                // playing.
                int currentLayout = getPlayWindowInfo().getLayoutCount();
                int currentPageFirstWindow = getPlayWindowInfo().getCurrentPage() * currentLayout;
                int currentPageLastWindow = currentLayout * (getPlayWindowInfo().getCurrentPage() + 1);
                int lastPage = getPlayWindowInfo().getCurrentPage();

                getPlayWindowInfo().setCurrentPage(currentPage);

                for (int k = currentPageFirstWindow; k < currentPageLastWindow; k++) {
                    if (getDeviceList().getPlayers().keySet().contains(k)) {
                        final int finalK = k;
                        TaskExecutors.getInstance().workExecutor().execute(new IndexedTask(lastPage) {
                            @Override
                            public void run() {
                                if (index != getPlayWindowInfo().getCurrentPage()) {
                                    getPresenter()
                                            .stopPlayer(getDeviceList().getPlayers().get(finalK));
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onPageChanged(PagedDragDropGrid pagedView, int currentPage, int pageCount) {
                // In single-window layout the page number equals the window number and is kept as
                // singlePage. The first window of the new page (page × layout) is selected and
                // pageIndex reset to 0 to match, then menus, indicator and speed are updated.
                indicator.setCurrentPage(currentPage);
                int curLayout = getPlayWindowInfo().getLayoutCount();
                if (curLayout == 1) {
                    getPlayWindowInfo().setSinglePage(currentPage);
                }
                getPlayWindowInfo().setCurrentPage(currentPage);
                getPlayWindowInfo().setPageCount(pageCount);
                getPlayWindowInfo().setPageIndex(0);
                selectWindow(getPlayWindowInfo().getCurrentPage() * curLayout);
                updateSpeedAndPreview();
                getPresenter().updateMenuState();
                getPresenter().onLayoutChanged(curLayout);
                getDeviceList().setPageChanged(true);
                updatePlayWindowSpeed(getPlayWindowInfo().getCurrentPage() * curLayout);
                // Playback of the new page waits 800 ms and runs only if the user is still on that
                // page, so pages passed over while flipping quickly are not started.
                handler.postDelayed(new IndexedTask(currentPage) {
                    @Override
                    public void run() {
                        if (getPlayWindowInfo().getCurrentPage() == index) {
                            getPresenter().playCurrentPage();
                        }
                    }
                }, 800);
            }
        });

        // Controllers taken from the landscape vertical menu and the window menu; setLocked and
        // setLayoutMode drive them.
        secondaryController = mVerticalMenu.getOperationListener();
        tertiaryController = llWindowMenu.getOperationListener();

        devListAdapter = new DevListAdapter(devList, getHostActivity());
        hlvDevListView.setAdapter(devListAdapter);
        hlvDevListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Highlights the tapped device, scrolls it into view if it sits at an edge, then loads
            // its channels into the play windows.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                devListAdapter.selectedPosition = position;
                devListAdapter.notifyDataSetChanged();
                scrollDevListToItem(parent, view, position);
                selectDeviceGroup(position);
            }
        });
        ivRefreshDev.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadDeviceList();
            }
        });

        // Registers a static SDK callback; this instance records itself in p2pPage at the end of
        // the method so onDestroyView unregisters only the callback it set.
        PlayerCore.setP2pPortDataCallback(new OnP2PDataListener() {
            @Override
            public void callBackDataEx(long PCamera, int type, byte[] data, int index) {
                //处理预览界面收到二次包推送消息
                if (type == 2305 && data != null && data.length >= 3) {
                    // Only type 2305 with at least three bytes is handled. The first three bytes
                    // are read as state, video state and channel number and posted as message
                    // 1298, so handleDeviceEvent runs on the handler's thread rather than inside
                    // this callback.
                    byte state = data[0];
                    byte videoState = data[1];
                    byte channelNo = data[2];
                    PlayerEvent event = new PlayerEvent(channelNo, PCamera, state, videoState);
                    Message msg = new Message();
                    msg.what = 1298;
                    msg.obj = event;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void callBackData(long PCamera, int type, long data, int index) {

            }
        });
        p2pPage = this;
    }

    @Override
    public void onLayoutChanged(int layout) {
        // The grid's page is copied into the play-window info before the presenter recalculates
        // for the new layout.
        getPlayWindowInfo().setCurrentPage(mPagedDragDropGrid
                .getCurrentPage());
        getPresenter().onLayoutChanged(layout);
    }

    @Override
    public ImageView updateWindowImage(int position) {
        return PreviewWindowHelper.updateImage(position, getPlayWindowInfo());
    }

    public void restoreSelectState() {
        // Walks the alarm-state entries, which are keyed by window position. A window keeps its
        // record when its player reports state 2 and still points at the same device, that is the
        // device's connecParams equals the player's DeviceNo. Any other window whose stored value
        // is not -1 has its record cleared; entries already at -1 are left alone.
        for (int i = 0; i < getDeviceList().getAlarmStates().size(); i++) {
            int key = getDeviceList().getAlarmStates().keyAt(i);
            Device dev = getDeviceList().getDevices().get(key);
            PlayerCore player = getDeviceList().getPlayers().get(key);
            if (player != null && player.PlayCoreGetCameraPlayerState() == 2 && dev != null && dev.getPlaynode().connecParams.equals(player.DeviceNo)) {
                //do nothing
            } else if (getDeviceList().getAlarmStates().valueAt(i) != -1) {
                clearWindowRecord(key);
            }
        }
    }

    public void setAlarmOutputAdapter(ListView listView, List alarmOutputList) {
        // The adapter gets windowController so toggling an output can reach the menu side.
        AlarmOutputAdapter adapter = new AlarmOutputAdapter(alarmOutputList, getHostActivity(),
                windowController);
        listView.setAdapter(adapter);
    }

    public void setAlarmOutputLayout(LinearLayout linearLayout) {
        // Injection setters for views and the controller owned elsewhere. The fields stay null
        // until set, and onOrientationChanged needs rlSecondMenu and windowContainer before it
        // runs.
        llAlarmOutput = linearLayout;
    }

    public void setSecondMenu(RelativeLayout relativeLayout) {
        rlSecondMenu = relativeLayout;
    }

    public void setCollectLayout(LinearLayout linearLayout) {
        llCollect = linearLayout;
    }

    public void setWindowContainer(RelativeLayout relativeLayout) {
        windowContainer = relativeLayout;
    }

    public void setWindowController(PlaybackMenuCallback controller) {
        windowController = controller;
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void attachPhotoView(int position) {
        // Returns quietly when the window has no image view; otherwise the previous attacher is
        // released first, so only one ImageZoomAttacher is attached at a time, using the current
        // display mode.
        ImageView iv = PreviewWindowHelper.getImageView(position, getPlayWindowInfo());
        if (iv == null) {
            return;
        }
        releasePhotoViewer();
        photoViewer = new ImageZoomAttacher(iv, getPlayWindowInfo().getDisplayMode(), this);
    }

    public ImageView updateScaleType(int position) {
        // Expects a cell ViewGroup whose first child is the play window and whose first grandchild
        // is the image view. Equal-proportion mode uses FIT_CENTER and any other mode FIT_XY, and
        // the play window is cached in cellViews. Returns null when a level is missing or the
        // child is not an ImageView.
        boolean isGroup = mPagedDragDropGrid.getCellView(position) instanceof ViewGroup;
        ImageView iv = null;
        if (isGroup) {
            ViewGroup cell = (ViewGroup) mPagedDragDropGrid.getCellView(position);
            if (cell == null) {
                return null;
            }
            ViewGroup playWindow = (RelativeLayout) cell.getChildAt(0);
            if (playWindow == null) {
                return null;
            }
            if (playWindow.getChildAt(0) instanceof ImageView) {
                iv = (ImageView) playWindow.getChildAt(0);
                if (getPlayWindowInfo().getDisplayMode() == DisplayMode.EQUAL_PROPORTION_MODE) {
                    iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else {
                    iv.setScaleType(ImageView.ScaleType.FIT_XY);
                }
                getPlayWindowInfo().getCellViews().put(position, playWindow);
            }
        }
        return iv;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding or showing through a fragment transaction does not run onPause or onResume, so
        // they are called here; hiding also stops every player.
        if (hidden) {
            onPause();
            getPresenter().stopAll(true, true);
        } else {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the reload while hidden; onHiddenChanged(false) calls this again once isHidden()
        // has turned false.
        if (isHidden()) return;

        Logger.debug("PreviewFragment onResume");
        // Without a pending reload, or when App.deviceMap already has devices, saved windows are
        // pruned and restored at once. Otherwise devices load first behind the loading view. On
        // failure the windows are still initialised but not pruned; on success device states are
        // refreshed unless the repository is offline.
        if (!AppState.needLoadDevices) {
            refreshPlayWindows();
            initPlayWindows();
        } else {
            if (App.deviceMap.size() > 0) {
                refreshPlayWindows();
                initPlayWindows();
            } else {
                this.showLoading();
                DeviceRepository.getInstance().loadDevices(false, new
                        LoadListenerImpl() {
                            @Override
                            public void onFailure(Object o) {
                                super.onFailure(o);
                                // The load completes later; isViewAlive stops the callback from
                                // touching views once the view is gone.
                                if (!isViewAlive()) return;
                                PreviewFragment.this.hideLoading();
                                initPlayWindows();
                            }

                            @Override
                            public void onSuccess(Object response) {
                                super.onSuccess(response);
                                if (!PreviewFragment.this.isViewAlive())
                                    return;
                                PreviewFragment.this.hideLoading();
                                initPlayWindows();
                                if (!DeviceRepository.isOffline) {
                                    PlaybackDeviceManager.getInstance().refreshDevStates(DeviceRepository.deviceList, null);
                                }
                            }

                        });
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isHidden())
            return;
        Logger.debug("PreviewFragment onStop");
        // Stops every player when the fragment stops while visible.
        getPresenter().stopAll(true, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isHidden())
            return;
        Logger.debug("PreviewFragment onPause");
        // Persists the grid. If isFullscreen is set, which startChannelSelect does, the presenter
        // stops for selection and the flag is cleared. The keep-screen-on flag is dropped while
        // away.
        isAutoRefresh = false;
        isPlaying = true;
        saveSelectState();
        if (isFullscreen) {
            getPresenter().stopForSelect();
            isFullscreen = false;
        }
        getHostActivity().getWindow().clearFlags(WindowManager.LayoutParams
                .FLAG_KEEP_SCREEN_ON);
    }

    public void handleDeviceEvent(PlayerEvent deviceEvent) {
        // Maps a pushed alarm to a window by camera handle and channel. A state of 0 stores -1 and
        // hides the overlay; any other state stores the video state and shows the overlay only
        // while the window's player reports state 2. Returns early when there are no players or no
        // window matches.
        if (deviceEvent == null || getDeviceList().getPlayers() == null
                || getDeviceList().getPlayers().size() <= 0) {
            return;
        }

        int channelNo = deviceEvent.getChannelNo();
        long camera = deviceEvent.getCamera();
        int state = deviceEvent.getState();
        int alarmState = deviceEvent.getVideoState();
        int position = findPlayerPosition(camera, channelNo);

        if (position < 0) {
            return;
        }

        boolean isVisible = state != 0;

        if (!isVisible) {
            alarmState = -1;
        }

        getDeviceList().getAlarmStates().put(position, alarmState);

        if (isVisible) {
            PlayerCore pc = getDeviceList().getPlayers().get(position);
            if (pc == null) {
                return;
            }
            if (pc.PlayCoreGetCameraPlayerState() == 2) {
                PreviewWindowHelper.showAlarm(getHostActivity(), position, getPlayWindowInfo(), alarmState);
            }
        } else {
            PreviewWindowHelper.hideAlarm(position, getPlayWindowInfo());
        }
    }

    public int findPlayerPosition(long camera, int channelNo) {
        // Linear search over window positions: a window matches when its player's PCamera equals
        // the handle and its device's iChNo equals the channel. Returns the first match, or -1.
        if (getDeviceList().getPlayers() != null && getDeviceList().getPlayers().size() > 0) {
            for (Iterator iterator = getDeviceList().getPlayers().keySet().iterator(); iterator.hasNext();) {
                Integer key = (Integer) iterator.next();
                PlayerCore player = getDeviceList().getPlayers().get(key);
                if (player != null && camera == player.PCamera && getDeviceList().getDevices() != null
                        && getDeviceList().getDevices().get(key) != null
                        && channelNo == getDeviceList().getDevices().get(key).iChNo) {
                    return key;
                }
            }
        }
        return -1;
    }

    /**
     * Receives events only while gestures are enabled, since the touch listener feeds the detector
     * only then. Double tap toggles between single and multi layout, fling changes page in multi
     * layout, and a single-finger scroll drives PTZ in single-window PTZ mode.
     */
    private class PreviewGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            /**双击切换到单画面播放*/
            handleDoubleTap(e);
            return true;
        }

        private void handleDoubleTap(MotionEvent e) {
            Logger.debug("onDoubleTap currentGlobalPos = " + getWindowCount());
            // The value of getWindowCount() is used as the player key for the tapped window.
            setCurrentPlayer(getDeviceList().getPlayers().get(getWindowCount()));
            // Only category 2 reacts. In single layout the double tap restores the last layout
            // unless PTZ mode is on, in which case the layout stays. In multi layout, PTZ mode
            // first switches that window's stream to 0, then single layout is set.
            if (getPlayWindowInfo().getCategory() == 2) {
                isDoubleTapping = true;
                if (getPlayWindowInfo().getLayoutCount() == 1) {
                    if (!getPresenter().isPtzMode()) {
                        refreshCurrentPage();
                    }
                } else {
                    if (getPresenter().isPtzMode()) {
                        getPresenter().switchStream(0, getWindowCount());
                    }
                    setLayoutMode(1);
                }

            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Logger.debug("velocityX=" + velocityX);
            // In multi layout the grid decides from the velocity whether to change page; in single
            // layout the fling is consumed with no action.
            if (getPlayWindowInfo().getLayoutCount() != 1) {
                return mPagedDragDropGrid.flingPage(velocityX);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float
                distanceX, float distanceY) {
            Logger.debug("distanceX=" + distanceX + ";distanceY=" + distanceY);
            // Single finger, single window: each scroll step over 10 px on either axis is
            // consumed, and in PTZ mode sent as a direction with isDragging set so touch-up sends
            // ptzStop. Smaller steps and other cases fall to the default handler.
            if (e1.getPointerCount() == 1) {
                if (getPresenter().isSingleWindow()) {
                    if ((Math.abs(distanceX) > 10) || (Math.abs(distanceY) > 10)) {
                        if (getPresenter().isPtzMode()) {
                            handleScrollDirection(distanceX, distanceY);
                            isDragging = true;
                        }
                        return true;
                    }
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Logger.debug("onSingleTapConfirmed");
            return true;
        }

        /**
         * Turns one scroll step into a PTZ direction. GestureDetector reports distance as previous
         * position minus current position, so a finger moving right gives a negative distanceX and
         * a finger moving up gives a positive distanceY. The smaller component divided by the
         * larger one picks the band. A ratio up to 0.404 (about 22 degrees off the axis) is a
         * straight move, and above that up to 1 is a diagonal. Example: distanceX -30 and
         * distanceY 10 give 0.33, which is straight right. distanceX -30 and distanceY 20 give
         * 0.67 with distanceY positive, which is right-up. A ratio of exactly 0, meaning movement
         * purely along one axis, is straight.
         */
        private void handleScrollDirection(float distanceX, float distanceY) {
            float ratioUD = 0, ratioLR = 0;
            // Equal magnitudes land here with a ratio of 1, a diagonal; for example distanceX -20
            // and distanceY 20 give right-up.
            if (Math.abs(distanceX) >= Math.abs(distanceY)) {
                ratioUD = Math.abs(distanceY) / Math.abs(distanceX);
                if (distanceX <= 0) {
                    if (0 <= ratioUD && ratioUD <= 0.404F) {
                        Logger.debug("---右");
                        getPresenter().sendPtzCommand((byte) 12);
                        ptzView.showRight();
                    } else if (0.404F < ratioUD && ratioUD <= 1) {
                        // A ratio above 0.404 needs a nonzero distanceY, so one of the two
                        // diagonal branches always runs.
                        if (distanceY > 0) {
                            Logger.debug("---右上");
                            getPresenter().sendPtzCommand((byte) 36);
                            ptzView.showRightUp();
                        } else if (distanceY < 0) {
                            getPresenter().sendPtzCommand((byte) 38);
                            Logger.debug("---右下");
                            ptzView.showRightDown();
                        }
                    }
                } else {
                    if (0 <= ratioUD && ratioUD <= 0.404F) {
                        Logger.debug("---左");
                        getPresenter().sendPtzCommand((byte) 11);
                        ptzView.showLeft();
                    } else if (0.404F < ratioUD && ratioUD <= 1) {
                        if (distanceY > 0) {
                            getPresenter().sendPtzCommand((byte) 35);
                            ptzView.showLeftUp();
                            Logger.debug("---左上");
                        } else if (distanceY < 0) {
                            getPresenter().sendPtzCommand((byte) 37);
                            Logger.debug("---左下");
                            ptzView.showLeftDown();
                        }
                    }
                }
            } else {
                ratioLR = Math.abs(distanceX) / Math.abs(distanceY);
                // Vertical-dominant case, mirrored: distanceY of zero or below means the finger
                // moved down. Example: distanceX 5 and distanceY -40 give 0.125, straight down.
                if (distanceY <= 0) {
                    if (0 <= ratioLR && ratioLR <= 0.404F) {
                        Logger.debug("---下");
                        getPresenter().sendPtzCommand((byte) 10);
                        ptzView.showDown();
                    } else if (0.404F < ratioLR && ratioLR <= 1) {
                        // Here distanceX is nonzero because the ratio exceeds 0.404; positive
                        // distanceX means the finger moved left.
                        if (distanceX > 0) {
                            Logger.debug("---左下");
                            getPresenter().sendPtzCommand((byte) 37);
                            ptzView.showLeftDown();
                        } else if (distanceX < 0) {
                            Logger.debug("---右下");
                            getPresenter().sendPtzCommand((byte) 38);
                            ptzView.showRightDown();
                        }
                    }
                } else {
                    if (0 <= ratioLR && ratioLR <= 0.404F) {
                        Logger.debug("---上");
                        getPresenter().sendPtzCommand((byte) 9);
                        ptzView.showUp();
                    } else if (0.404F < ratioLR && ratioLR <= 1) {
                        if (distanceX > 0) {
                            Logger.debug("---左上");
                            getPresenter().sendPtzCommand((byte) 35);
                            ptzView.showLeftUp();
                        } else if (distanceX < 0) {
                            Logger.debug("---右上");
                            getPresenter().sendPtzCommand((byte) 36);
                            ptzView.showRightUp();
                        }
                    }
                }
            }
        }
    }

    /**
     * Prunes saved windows against the current device list, then lets a device list passed in the
     * fragment arguments replace them.
     */
    private void refreshPlayWindows() {
        boolean needRefresh = false;
        // Keys are copied and sorted so windows are checked in position order while entries are
        // removed from the map.
        Integer[] keys = new Integer[getDeviceList().getDevices().keySet().size()];
        getDeviceList().getDevices().keySet().toArray(keys);
        Arrays.sort(keys);
        for (int i = 0; i < keys.length; i++) {
            Integer key = keys[i];
            Device device = getDeviceList().getDevices().get(key);
            // Windows with no device or no parent id are left as they are.
            if (device == null || device.getParentDevId() == null) {
                continue;
            }
            // A window survives only when its parent is still in App.deviceMap, a repository
            // device has the same name as that parent, and the parent's children still include
            // this channel; any other window is removed.
            Device searchParent = App.deviceMap.get(device.getParentDevId());
            if (searchParent != null) {
                boolean exist = false;
                //遍历查找是否本地存在
                for (int j = 0; j < DeviceRepository.deviceList.size(); j++) {
                    Device localdev = (Device) DeviceRepository.deviceList.get(j);
                    //父设备名称一致且包含该通道时，保留该窗口
                    if (searchParent.getDevicename().equals(localdev
                            .getDevicename()) && searchParent.getChild().contains(device)) {
                        exist = true;
                        break;
                    }
                }

                if (exist) {
                    continue;
                }
                getDeviceList().getDevices().remove(key);
                needRefresh = true;
            } else {
                getDeviceList().getDevices().remove(key);
                needRefresh = true;
            }
        }

        //若果某些本地存储的预览窗口或是回放窗口存在与本地不一致的，需要重新排序
        if (needRefresh) {
            // Repacks the remaining windows into consecutive keys from 0 in the map's iteration
            // order, so removed windows leave no gaps: three survivors at keys 0, 3 and 5 end up
            // at keys 0, 1 and 2.
            Set<Integer> sets = getDeviceList().getDevices().keySet();
            ConcurrentHashMap<Integer, Device> newDeviceWindows
                    = new ConcurrentHashMap<Integer, Device>();
            for (Integer k : sets) {
                newDeviceWindows.put(newDeviceWindows.size(), getDeviceList().getDevices().get(k));
            }
            getDeviceList().setDevices(newDeviceWindows);
        }

        // A "devicelist" argument replaces all windows: the first entry clears the map, each
        // non-null device goes to its list index with stop cleared, and a PlayerCore is made for
        // any index without one. A null entry leaves its index empty. The else branch applies the
        // same steps, and clearing the bundle makes the list apply only once.
        if (AppState.isMultiPlayback) {
            Bundle mBundle = getArguments();
            if (mBundle != null) {
                List<Device> list = (List<Device>) mBundle.getSerializable("devicelist");
                if (list != null) {

                    getPlayWindowInfo().setSinglePlayback(false);

                    for (int i = 0; i < list.size(); i++) {

                        if (i == 0) {
                            getDeviceList().getDevices().clear();
                        }
                        Device dev = list.get(i);
                        if (dev != null) {
                            dev.setStop(false);
                            getDeviceList().getDevices().put(i, dev);
                        }
                        if (getDeviceList().getPlayers().get(i) == null) {
                            getDeviceList().getPlayers().put(i, new PlayerCore(getHostActivity()));
                        }
                    }
                }
            }
            if (mBundle != null) {
                mBundle.clear();
            }
        } else {
            Bundle mBundle = getArguments();
            if (mBundle != null) {
                List<Device> list = (List<Device>) mBundle.getSerializable("devicelist");
                if (list != null) {

                    getPlayWindowInfo().setSinglePlayback(false);
                    for (int i = 0; i < list.size(); i++) {
                        if (i == 0) {
                            getDeviceList().getDevices().clear();
                        }
                        Device dev = list.get(i);
                        if (dev != null) {
                            dev.setStop(false);
                            getDeviceList().getDevices().put(i, dev);
                        }
                        if (getDeviceList().getPlayers().get(i) == null) {
                            getDeviceList().getPlayers().put(i, new PlayerCore(getHostActivity()));
                        }
                    }
                }
            }
            if (mBundle != null) {
                mBundle.clear();
            }
        }
    }

    private void initPlayWindows() {
        // Shared tail of onResume: clears the reload flag, syncs stream type and menus, and shows
        // the mobile-network tip when it is enabled, not yet marked shown, and the connection is
        // mobile.
        AppState.needLoadDevices = false;
        updateCurrentPlayer();
        getPresenter().updateMenuState();
        if (!PlaybackCache.networkTipShown && AppState.networkTipEnabled) {
            if (NetworkUtils.isMobileConnected(getHostActivity()) && NetworkUtils.isConnected(getHostActivity())) {
                MainActivity.showNetworkTip(getHostActivity());
            }
        }
        isAutoRefresh = true;
        isPlaying = true;
        focusedWindow = -1;
        updateSpeed(0, 0);
        Logger.debug("preview onResume");
        Logger.debug("pclist.size=" + getDeviceList().getPlayers().size() + "player=" + getDeviceList());
        // In multi-playback the left title button becomes back to the presenter; otherwise it
        // opens the side menu.
        if (AppState.isMultiPlayback) {
            setTitleLeftButton(R.drawable.publico_selector_btn_back, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickUtils.isFastClick()) return;
                    getPresenter().onBackClick();
                }
            });
        } else {
            setTitleLeftButton(R.drawable.selector_title_menu, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (ClickUtils.isFastClick()) return;
                    if (getHostActivity() instanceof MainActivity) {
                        ((MainActivity) getHostActivity()).toggleMenu();
                    }
                }
            });
        }

        // The first pass after hasResumed was cleared only flips the flag; the refresh below runs
        // from the next call on.
        if (!hasResumed) {
            hasResumed = true;
            return;
        }

        if (getPlayWindowInfo() == null)
            return;
        // A queued device goes into the first free window; single-playback windows are discarded
        // first. The scan runs to size inclusive, so with keys 0 to n-1 all filled it stops at n.
        // Only the first queued device is placed, then the queue is emptied.
        if (!PlaybackCache.pendingDevices.isEmpty()) {
            if (getPlayWindowInfo().isSinglePlayback()) {
                getDeviceList().getDevices().clear();
                getDeviceList().releaseAll();
                getPlayWindowInfo().reset();
                getPlayWindowInfo().setSinglePlayback(false);
            }
            int index = 0;
            while (index <= getDeviceList().getDevices().size()) {
                setCurrentPlayer(getDeviceList().getPlayers().get(index));
                if (getDeviceList().getDevices().get(index) == null) {
                    getDeviceList().getDevices().put(index, PlaybackCache.pendingDevices.get(0));
                    // getPlayer() is checked right after setCurrentPlayer for this index; a new
                    // PlayerCore is created when it is null.
                    if (getPlayer() == null) {
                        getDeviceList().getPlayers().put(index, new PlayerCore(getHostActivity()));
                    }
                    break;
                }
                index++;
            }
            PlaybackCache.pendingDevices.clear();
        }

        // Redraws every window at the current layout and position.
        getPlayWindowInfo().refreshWindows(getPlayWindowInfo().getLayoutCount(), getPlayWindowInfo().getCurrentPosition(), true, true, -1);

        bottomMenu.updateLayout
                (
                        getPlayWindowInfo().getLayoutCount());
        mVerticalMenu.updateLayout(getPlayWindowInfo().getLayoutCount());

        // Window images are refreshed for every position that has a player.
        for (Object o : getDeviceList().getPlayers().keySet()) {
            int position = (int) o;
            updateWindowImage(position);
        }
    }

    private void loadDeviceList() {
        // The strip shows a progress bar while loading; failure hides the list and brings back the
        // refresh button, success fills the strip.
        DeviceRepository.getInstance().loadDevices(true, new LoadListenerImpl() {
            @Override
            public void onFailure(Object o) {
                super.onFailure(o);
                if (!isViewAlive()) return;
                hlvDevListView.setVisibility(View.GONE);
                progressDev.setVisibility(View.GONE);
                ivRefreshDev.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStart() {
                super.onStart();
                hlvDevListView.setVisibility(View.GONE);
                ivRefreshDev.setVisibility(View.GONE);
                progressDev.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(Object response) {
                super.onSuccess(response);
                if (!isViewAlive()) return;
                showDeviceList();
            }
        });
    }

    private void showDeviceList() {
        ivRefreshDev.setVisibility(View.GONE);
        progressDev.setVisibility(View.GONE);
        hlvDevListView.setVisibility(View.VISIBLE);
        devList.clear();
        devList.addAll(DeviceRepository.deviceList);
        // Highlights the device group of the window at PlaybackCache.current.position.
        selectDevListItem(getDeviceList().getDevices().get(PlaybackCache.current.position));
    }

    private void updatePlayWindowSpeed(int position) {
        // Speed text is reset to 0/0 when the window is empty or its player reports state 4;
        // otherwise it is left to the next speed update.
        Device device = getDeviceList().getDevices().get(position);
        PlayerCore player = getDeviceList().getPlayers().get(position);
        if (device == null || player == null || player.PlayCoreGetCameraPlayerState() == 4) {
            updateSpeed(0, 0);
        }
    }

    public void updateCurrentPlayer() {
        // Works on the window at PlaybackCache.current.position.
        int currentIndex = PlaybackCache.current.position;
        PlayerCore player = getDeviceList().getPlayers().get(currentIndex);
        if (getDeviceList().getDevices() != null) {
            Device currentDev = getDeviceList().getDevices().get(currentIndex);
            if (currentDev != null && player != null) {
                // When the SDK returns channel info its stream type overwrites the stored
                // previewStream before the menus are updated.
                TDevNodeInfor nodeInfo = player.CameraQueryChInfo();
                if (nodeInfo != null) {
                    currentDev.setPreviewStream(nodeInfo.streamtype);
                }
                updateStreamType(currentDev.previewStream);
            } else {
                // No device or no player: the stream type falls back to the stored value, or 1
                // with no device, and PTZ mode is reset to 0 with menus updated for the current
                // orientation.
                updateStreamType(currentDev != null ? currentDev.previewStream
                        : 1);
                getPresenter().setPtzMode(0);
                updateMenuMode(getPresenter().getPtzMode(),
                        ScreenUtil.isPortrait(context));
            }
        }
    }

    @Override
    public void updateStreamType(int streamType) {
        // Mirrors the stream type into the menu state and both menus. In single layout the window
        // image is always refreshed; in multi layout only when its image uses MATRIX scale type.
        getMenuState().setStreamType(streamType);
        getBottomMenu().updateStreamType(streamType);
        getVerticalMenu().updateStreamType(streamType);
        if (getPlayWindowInfo().getLayoutCount() == 1) {
            updateWindowImage(getPlayWindowInfo().getCurrentPosition());
        } else {
            ImageView iv = getWindowImageView(getPlayWindowInfo().getCurrentPosition());
            if (iv != null && iv.getScaleType() == ImageView.ScaleType.MATRIX) {
                updateWindowImage(getPlayWindowInfo().getCurrentPosition());
            }
        }
    }

    @Override
    public void onModeChanged(int oldType, int newType) {
        // Mode 1 shows the PTZ overlay: title text changes, title buttons, host tabs and page
        // scrolling are turned off. Leaving mode 1 hides the overlay, and entering mode 0
        // reattaches the zoom viewer at the zoom position. The viewer is released before any
        // switch.
        boolean isDragMode = newType == 1;
        setTitleText(getString(isDragMode ? R.string.real_preview_cloud
                : R.string.real_preview_menu));
        setTitleLeftVisible(!isDragMode);
        setTitleRightVisible(!isDragMode);
        if (getHostActivity() instanceof MainActivity) {
            ((MainActivity) getHostActivity()).setTabVisible(!isDragMode);
        }
        mPagedDragDropGrid.setScrollAble(!isDragMode);
        releasePhotoViewer();
        if (oldType == 1) {
            setPtzVisible(false);
        }
        switch (newType) {
            case 0:
                attachPhotoView(getPlayWindowInfo().getZoomPosition());
                break;
            case 1:
                setPtzVisible(true);
                break;
        }
    }

    public void setPtzVisible(boolean show) {
        // PTZ mode becomes 2 when shown and 0 when hidden, pushed to presenter and menus.
        tertiaryController.setPtzShow(show);
        getPresenter().setPtzMode(
                show ? 2
                        : 0);
        updateMenuMode(show ? 2
                : 0, ScreenUtil.isPortrait(context));
        int globalPos = getWindowCount();

        // The overlay is moved into the target cell, sized like the play window's layout params.
        // It is detached from any previous parent first because Android refuses to add a view that
        // already has one. Long click is turned off while it shows, so holding the window does not
        // fire the grid's long press.
        if (show) {
            PlayCellLayout pageCell = (PlayCellLayout) getPagedDragDropGrid()
                    .getCellView(globalPos);
            ViewGroup playWindow = (ViewGroup) pageCell.getChildAt(0);
            RelativeLayout.LayoutParams orignalLP = (RelativeLayout.LayoutParams) playWindow.getLayoutParams();
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            lp.height = orignalLP.height;
            lp.width = orignalLP.width;
            ViewGroup parent = (ViewGroup) ptzView.getParent();
            if (parent != null) {
                parent.removeView(ptzView);
            }
            pageCell.addView(ptzView, lp);
            updateWindowImage(globalPos);
            mPagedDragDropGrid.setLongClickEnable(false);
        } else {
            // Hiding removes the overlay from the cell at the same position and turns long click
            // back on.
            ViewGroup playWindow = (ViewGroup) getPagedDragDropGrid()
                    .getCellView(globalPos);
            if (playWindow != null) {
                playWindow.removeView(ptzView);
            }
            mPagedDragDropGrid.setLongClickEnable(true);
        }
    }

    @Override
    public void onPlayStopped(boolean hidePtzView) {
        // Resets record, talk and playing state and puts the menus back to PTZ mode 0. When
        // hidePtzView is false and the fragment is attached, windows redraw at layout × page +
        // pageIndex; layout 4, page 2, index 1 gives 9.
        getHostActivity().getWindow().clearFlags(WindowManager.LayoutParams
                .FLAG_KEEP_SCREEN_ON);
        windowController.setRecordState(false);
        windowController.setTalkState(false);
        getMenuState().setPlaying(false);
        updateMenuMode(0, ScreenUtil.isPortrait(context));
        if (!hidePtzView) {
            if (isAdded()) {
                getPlayWindowInfo().refreshWindows(getPlayWindowInfo().getLayoutCount(), getPlayWindowInfo().getLayoutCount() * getPlayWindowInfo().getCurrentPage() + getPlayWindowInfo().getPageIndex(), true, false, -1);
            }
        }
    }

    @Override
    public void showTalkDeviceSelector() {
        // The popup is kept in popWindow so onOrientationChanged can rebuild it; the two items
        // start talk with 1 or 0.
        popWindow = new PopWindow.Builder(getHostActivity())
                .setStyle(PopWindow.PopWindowStyle.PopUp)
                .setTitle(R.string.preview_select_talk_device)
                .addItemAction(new PopItemAction(getString(R.string.preview_xvr), new PopItemAction.OnClickListener() {
                    @Override
                    public void onClick() {
                        getPresenter().startTalk(1);
                    }
                }))
                .addItemAction(new PopItemAction(getString(R.string.preview_ip_channel), new PopItemAction.OnClickListener() {
                    @Override
                    public void onClick() {
                        getPresenter().startTalk(0);
                    }
                }))
                .addItemAction(new PopItemAction(getString(R.string.cancel), PopItemAction.PopItemStyle.Cancel))
                .create();
        popWindow.show();
    }

    @Override
    public void setMenuEnable(boolean enable) {
        getMenuState().setEnable(enable);
    }

    @Override
    public void updateZoomType(int zoomType) {
        getMenuState().setZoomType(zoomType);
        getBottomMenu().updateZoomType(zoomType);
        getVerticalMenu().updateZoomType(zoomType);
    }

    @Override
    public void onZeroChannelNotSupported() {
        ToastUtils.show(getString(R.string.device_zero_channel_not_support));
    }

    @Override
    public void onWindowClick(int currentPos) {
        // Selects the tapped window and derives its pageIndex from the global position. An empty
        // window, or one whose player reports state 0 or 4, has its device stopped and removed,
        // and the picker opens in single-choice mode to fill it.
        int playerState = 0;
        getPlayWindowInfo().setPageIndex(getPlayWindowInfo().toPageIndex(currentPos));
        selectWindow(currentPos);
        updateSpeedAndPreview();
        PlayerCore player = getDeviceList().getPlayers().get(currentPos);
        if (player != null) {
            playerState = player.PlayCoreGetCameraPlayerState();
            Logger.debug("playstate=" + playerState);
        }

        /**空窗口或者是播放错误窗口*/
        if (player == null
                || playerState == 4
                || playerState == 0) {
            if (getDeviceList().getDevices().get(currentPos) != null) {
                getDeviceList().stopPlayer(currentPos);
                getDeviceList().getDevices().remove(currentPos);
            }

            startChannelSelect(ChoiceMode.SINGLE);
        }
    }

    public void updateSpeedAndPreview() {
        // Stream type and PTZ menu state follow the window at PlaybackCache.current.position; with
        // no device there, stream type 1 and PTZ mode 0 are used.
        int currentIndex = PlaybackCache.current.position;
        if (getDeviceList().getDevices() != null) {
            Device currentDev = getDeviceList().getDevices().get(currentIndex);
            updateStreamType(currentDev != null ? currentDev.previewStream
                    : 1);
            if (currentDev == null) {
                getPresenter().setPtzMode(0);
                updateMenuMode(getPresenter().getPtzMode(),
                        ScreenUtil.isPortrait(context));
            }
        }
    }

    @Override
    public void refreshWindow(boolean updateRes, int position) {
        // After the base redraw the page indicator is synced with the adapter's page count.
        super.refreshWindow(updateRes, position);
        updatePageIndicator(adapter.getPageCount(),
                getPlayWindowInfo().getCurrentPage());
    }

    public void updatePageIndicator(int pageNum, int whichPage) {
        indicator.setPageInfo(pageNum, whichPage);
    }

    public void startChannelSelect(ChoiceMode choiceMode) {
        // Opens the picker under request 100 with a HashMap copy of the window map. isFullscreen
        // is set so the pause that follows runs stopForSelect; onActivityResult clears it.
        getPresenter().setChoiceMode(choiceMode);

        Intent intent = new Intent(getHostActivity(), SelectChannelActivity.class);
        intent.putExtra("choiceMode", choiceMode);
        intent.putExtra("checkZeroChannelAbility", true);
        // 将窗口数据传给子设备选择界面
        intent.putExtra("selectDevs", new HashMap<>(getDeviceList().getDevices()));
        startActivityForResult(intent, 100);
        isFullscreen = true;
    }

    @Override
    public void setLocked(boolean isPublic) {
        // A public (locked) state disables both the window and secondary controllers; otherwise
        // both are enabled.
        if (isPublic) {
            windowController.setEnabled(false);
            secondaryController.setEnabled(false);
        } else {
            windowController.setEnabled(true);
            secondaryController.setEnabled(true);
        }
    }

    @Override
    public void setWindowMenuEnableShow(boolean enable) {
        llPreviewLayout.setWindowMenuEnableShow(enable);
    }

    @Override
    public void onPhotoViewChanged(boolean isShowPhotoView) {
        // In category 0 the current window's zoom viewer is rebuilt, equal-proportion when the
        // photo view is shown and tile mode when not. The cast chain expects the cell's first
        // child to hold the image view first. Scale types of all player windows are then
        // re-applied.
        getMenuState().setPhotoViewShow(isShowPhotoView);

        if (getPlayWindowInfo().getCategory() == 0) {
            int currentPos = PlaybackCache.current.position;

            RelativeLayout hostWindow = (RelativeLayout) mPagedDragDropGrid
                    .getCellView(currentPos);
            ViewGroup playWindow = (ViewGroup) hostWindow.getChildAt(0);
            releasePhotoViewer();
            if (isShowPhotoView) {
                photoViewer = new ImageZoomAttacher(
                        (ImageView) playWindow.getChildAt(0),
                        DisplayMode.EQUAL_PROPORTION_MODE, this);
            } else {
                photoViewer = new ImageZoomAttacher(
                        (ImageView) playWindow.getChildAt(0),
                        DisplayMode.TILE_MODE, this);
            }
        }

        for (Object o : getDeviceList().getPlayers().keySet()) {
            int position = (int) o;
            updateScaleType(position);
        }
    }

    @Override
    public void onOrientationChanged(boolean isLandscape) {
        View playerWindow = (RelativeLayout) windowContainer.getChildAt(0);
        if (isLandscape) {
            mVerticalMenu.setVisibility(View.VISIBLE);
            getTitleBar().setVisibility(View.GONE);

            setBottomMenuBackground(windowContainer, true,
                    true);
            windowContainer.getBackground().setAlpha(0);
            playerWindow.setBackgroundColor(getResources().getColor(R.color.play_bottom_menu_bg_landscape));

            rlSecondMenu.setBackgroundColor(0);
            setMenuAboveAnchor(tvSpeed, false);
            setMenuAboveAnchor(indicator, false);
            ((RelativeLayout.LayoutParams) rlSecondMenu.getLayoutParams()).height = ViewGroup.LayoutParams.WRAP_CONTENT;
            rlSecondMenu.setVisibility(View.GONE);

            bottomMenu.hideMenu();
            layoutDevList.setVisibility(View.GONE);
        } else {
            bottomMenuLayout.setVisibility(View.VISIBLE);
            rlSecondMenu.setVisibility(View.VISIBLE);
            mVerticalMenu.setVisibility(View.GONE);
            getTitleBar().setVisibility(View.VISIBLE);
            tvSpeed.setVisibility(View.VISIBLE);
            indicator.setVisibility(View.VISIBLE);

            setBottomMenuBackground(windowContainer, false,
                    true);
            setBottomMenuBackground(rlSecondMenu, false,
                    false);
            playerWindow.setBackgroundColor(0);
            setMenuAboveAnchor(tvSpeed, true);
            setMenuAboveAnchor(indicator, true);
            ((RelativeLayout.LayoutParams) rlSecondMenu.getLayoutParams()).height = getResources().getDimensionPixelOffset(R.dimen.second_menu_height);

            mVerticalMenu.resetMenu();
            layoutDevList.setVisibility(View.VISIBLE);
        }

        if (tvSpeed != null) {
            tvSpeed.setTextColor(isLandscape ? (Color.WHITE) : Color.BLACK);
        }
        updateMenuMode(getPresenter().getPtzMode(),
                !isLandscape);
        Logger.debug("currentPage=" + getPlayWindowInfo().getCurrentPage());
        mPagedDragDropGrid.restorePage(getPlayWindowInfo().getCurrentPage());
        // Posted so the grid width is read after the new layout pass.
        mPagedDragDropGrid.post(this::refreshGridWidth);
        // Menus and window images are relaid only once the presenter reports the menus ready.
        if (getPresenter().isMenuReady()) {
            bottomMenu.updateLayout(
                    getPlayWindowInfo().getLayoutCount());
            mVerticalMenu.updateLayout(getPlayWindowInfo().getLayoutCount());
            for (Object o : getDeviceList().getPlayers().keySet()) {
                int position = (int) o;
                updateWindowImage(position);
            }
        }
        // An open talk selector is dismissed and rebuilt for the new orientation.
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
            showTalkDeviceSelector();
        }
    }

    private void refreshGridWidth() {
        // The measured width goes to AppState before the grid relays its cells.
        AppState.setGridWidth(mPagedDragDropGrid.getWidth());
        mPagedDragDropGrid
                .refreshLayout(!getPlayWindowInfo().isGestureEnabled());
    }

    public void refreshCurrentPage() {
        // Goes back to the layout that was in use before the switch to a single window.
        setLayoutMode(getPlayWindowInfo().getLastLayout());
    }

    @Override
    public void onDoubleTapFinished(boolean isDoubleTap) {
        // isDoubleTapping stays set 200 ms longer so the ACTION_UP of the second tap skips page
        // snapping. The current page is then played unless devices still need loading or the
        // fragment is hidden.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isDoubleTapping = false;
            }
        }, 200);
        if (!AppState.needLoadDevices && !isHidden()) {
            getPresenter().playCurrentPage();
        }
    }

    @Override
    public void updateMenuMode(int currentMode, boolean isPortrait) {
        // Portrait shows the PTZ mode on the bottom menu, landscape on the vertical menu.
        if (isPortrait) {
            getBottomMenu().updatePtzMode(currentMode);
        } else {
            getVerticalMenu().updatePtzMode(currentMode);
        }
    }

    @Override
    protected void setFullscreenMode(boolean isFullscreen) {
        // Fullscreen here means landscape layout.
        onOrientationChanged(isFullscreen);
    }

    @Override
    public void onAddDevice(int position) {
        onWindowClick(position);
    }

    @Override
    public ImageView getImageView(int position) {
        return updateWindowImage(position);
    }

    public BottomMenuPanel getBottomMenu() {
        return bottomMenu;
    }

    public VerticalMenuLayout getVerticalMenu() {
        return mVerticalMenu;
    }

    @Override
    public void setMenuAboveAnchor(View anchor, boolean on) {
        super.setMenuAboveAnchor(anchor, on);
        // When detached from its anchor in landscape, the speed text gets a fixed 20 px top
        // margin.
        if (anchor == null) return;

        if (!on) {
            if (anchor == tvSpeed) {
                ((RelativeLayout.LayoutParams) anchor.getLayoutParams()).topMargin = (20);
            }
        }
    }

    public void setPtz(int ptzCmd, int pannelOpreateState) {
        // Sends only when the current player's GetPlayerState() is 1; otherwise the command is
        // dropped.
        if (getPlayer() != null && getPlayer().GetPlayerState() == 1)
            getPlayer().SetPtzEx(ptzCmd, pannelOpreateState);
    }

    public void setLayoutMode(int mode) {
        // Portrait applies the layout through windowController and keeps the landscape vertical
        // menu in step; landscape updates the portrait bottom menu and applies it through
        // secondaryController.
        if (ScreenUtil.isPortrait(context)) { //竖屏状态
            windowController.setLayout(mode);
            getVerticalMenu().updateLayout(mode);
        } else { //横向状态
            getBottomMenu().updateLayout(mode);
            secondaryController.setLayout(mode);
        }
    }

    public void requestAlarmOutput() {
        // Two steps: function 1952 with a one-byte input checks support, then loadAlarmOutputList
        // fetches the list. messageHandler is started with message 0 and finished with a result of
        // -1 on refusal or failure and 1 after parsing.
        int index = PlaybackCache.current.position;
        byte[] indata = new byte[1];
        if (getDeviceList().getDevices().isEmpty() || getDeviceList().getPlayers().isEmpty()) {
            return;
        }
        PlayerCore player = getDeviceList().getPlayers().get(index);

        if (player != null) {
            final CallbackHandler messageHandler = new CallbackHandler(new LoadListenerImpl());
            messageHandler.sendEmptyMessage(0);

            callCustomFuncAsync(player, 1952, indata, new LoadListenerImpl() {
                @Override
                public void onSuccess(Object response) {
                    if (!isViewAlive()) return;
                    Context context = getHostActivity();

                    if (context == null) {
                        return;
                    }
                    byte[] alarmOutputData = (byte[]) response;
                    // Support is bit 1 of the first reply byte: 0x02 or 0x03 pass, 0x01 or 0x04
                    // fail.
                    if (alarmOutputData != null && ((alarmOutputData[0] >> 1) & 0x01) == 1) {

                        loadAlarmOutputList(player, indata, messageHandler);
                    } else {
                        showToast(R.string.preview_no_support_alarm_output);
                        HandlerMessages.sendResult(messageHandler, -1);
                    }
                }
            });
        }
    }

    public void loadAlarmOutputList(final PlayerCore player, byte[] indata, final Handler handler) {
        // Both lists are replaced on every request.
        alarmOutputBytes = new ArrayList<>();
        alarmOutputList = new ArrayList<>();
        callCustomFuncAsync(player, 1956, indata, new LoadListenerImpl() {
            @Override
            public void onSuccess(Object response) {
                super.onSuccess(response);
                if (!isViewAlive())
                    return;
                byte[] detailBytes = (byte[]) response;
                if (detailBytes == null) {
                    showToast(R.string.NPC_D_MPI_MON_ERROR_EXEC_ORDER_CALL_FAIL);
                    HandlerMessages.sendResult(handler, -1);
                    return;
                }
                // The reply is a run of 84-byte records; trailing bytes short of a full record are
                // ignored, so 170 bytes give 2 records.
                int totalNumber = detailBytes.length / 84;

                for (int i = 0; i < totalNumber; i++) {
                    byte[] item = new byte[84];
                    System.arraycopy(detailBytes, i * 84, item, 0, 84);
                    AlarmOutputEntity alarmOutputEntity = new AlarmOutputEntity();
                    alarmOutputEntity.state = item[0];
                    // Byte 0 is the state; bytes 2 and 3 form the number low byte first, so 0x05
                    // then 0x01 give 0x0105 = 261.
                    alarmOutputEntity.number = ((item[3] & 0xff) << 8) | (item[2] & 0xff);
                    // The name is the bytes from offset 4 up to the first zero within 64 bytes,
                    // decoded with the platform charset. An empty name becomes the localized label
                    // plus the 1-based index; with no zero in those 64 bytes the name stays unset.
                    for (int j = 0; j < 64; j++) {
                        if (item[j + 4] == 0) {
                            String alarmOutputName = new String(item, 4, j);
                            if (alarmOutputName.isEmpty()) {
                                alarmOutputName = getString(R.string.alarm_output) + (i + 1);
                            }
                            alarmOutputEntity.setName(alarmOutputName);
                            break;
                        }
                    }
                    alarmOutputList.add(alarmOutputEntity);
                    alarmOutputBytes.add(item);
                }
                HandlerMessages.sendResult(handler, 1);
                showAlarmOutputDialog(alarmOutputList);
            }
        });
    }

    public void showAlarmOutputDialog(List alarmOutputList) {
        // Dialog is bottom-anchored and full width, with height two thirds of the smaller of
        // AppState's screen width and height: 1080 by 2340 gives 720 px.
        LinearLayout dialogMenu = (LinearLayout) getInflater()
                .inflate(R.layout.alarmoutput_dialog, null);
        TextView title = dialogMenu
                .findViewById(R.id.tv_alarmoutput_dialog_title);

        title.setText(getString(R.string.alarm_output));
        ListView listView = dialogMenu.findViewById(R.id.listview_alarmoutput);
        setAlarmOutputAdapter(listView, alarmOutputList);
        dialog = new Dialog(getHostActivity(), R.style.CustomDialogTheme);
        dialog.setContentView(dialogMenu);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        if (AppState.screenWidth > AppState.screenHeight) {
            params.height = (AppState.screenHeight * 2) / 3;
        } else
            params.height = (AppState.screenWidth * 2) / 3;
        window.setAttributes(params);
        dialog.show();
    }

    public void setAlarmOutput(AlarmOutputEntity alarmOutputEntity) {
        // Builds an 84-byte record in the layout loadAlarmOutputList reads, with state and number
        // filled and name bytes left zero, and sends it as function 1955 to the current window's
        // player. A null reply or a player that is not ready shows the failure toast; a null
        // entity does nothing.
        int index = PlaybackCache.current.position;
        PlayerCore player = getDeviceList().getPlayers().get(index);

        byte[] data = new byte[84];
        if (alarmOutputEntity != null) {
            data[0] = (byte) (alarmOutputEntity.getState());
            data[3] = (byte) ((alarmOutputEntity.getNumber() & 0xff00) >> 8);
            data[2] = (byte) (alarmOutputEntity.getNumber() & 0xff);

            if (isPlayerReady()) {
                callCustomFuncAsync(player, 1955, data, new LoadListenerImpl() {
                    @Override
                    public void onSuccess(Object response) {
                        super.onSuccess(response);
                        if (!isViewAlive())
                            return;
                        byte[] reply = (byte[]) response;
                        if (reply == null) {
                            if (getHostActivity() == null)
                                return;
                            ToastUtils.show(R.string.alarm_output_setting_fail);
                        }
                    }
                });
            } else {
                ToastUtils.show(R.string.alarm_output_setting_fail);
            }
        }
    }

    public void setAlarmButtonImage(View view, int resId, byte ptzCmd) {
        // Icon changes only for image views; the PTZ command is sent either way.
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(resId);
        }
        getPresenter().sendPtzCommand(ptzCmd);
    }

    public void onLensButtonTouch(View view, boolean isUp) {
        // Press sends the button's lens command and shows the pressed icon; release sends 0, the
        // same value as ptzStop, and restores the white icon. Unknown ids return with no command.
        int resId;
        byte ptzCmd;
        switch (view.getId()) {
            case R.id.add_aperture:
                if (isUp) {
                    ptzCmd = 0;
                    resId = R.drawable.live_btn_largaperture_white;
                } else {
                    ptzCmd = 13;
                    resId = R.drawable.live_btn_largaperture_pre;
                }
                break;
            case R.id.reduce_aperture:
                if (isUp) {
                    ptzCmd = 0;
                    resId = R.drawable.live_btn_samallaperture_white;
                } else {
                    ptzCmd = 14;
                    resId = R.drawable.live_btn_samallaperture_pre;
                }
                break;
            case R.id.add_focal_length:
                if (isUp) {
                    ptzCmd = 0;
                    resId = R.drawable.live_btn_largefocallength_white;
                } else {
                    ptzCmd = 6;
                    resId = R.drawable.live_btn_largefocallength_pre;
                }
                break;
            case R.id.reduce_focal_length:
                if (isUp) {
                    ptzCmd = 0;
                    resId = R.drawable.live_btn_smallfocallength_white;
                } else {
                    ptzCmd = 5;
                    resId = R.drawable.live_btn_smallfocallength_pre;
                }
                break;
            case R.id.add_focus:
                if (isUp) {
                    ptzCmd = 0;
                    resId = R.drawable.live_btn_farfocus_white;
                } else {
                    ptzCmd = 8;
                    resId = R.drawable.live_btn_farfocus_pre;
                }
                break;
            case R.id.reduce_focus:
                if (isUp) {
                    ptzCmd = 0;
                    resId = R.drawable.live_btn_nearfocus_white;
                } else {
                    ptzCmd = 7;
                    resId = R.drawable.live_btn_nearfocus_pre;
                }
                break;
            default:
                return;
        }
        setAlarmButtonImage(view, resId, ptzCmd);
    }

    @Override
    public void updateSpeed(int speedCount, int drawCount) {
        // Writes only while auto refresh is on and the fragment is attached; the text is compared
        // first so identical readings skip setText.
        if (isAutoRefresh && isAdded()) {
            if (tvSpeed == null)
                return;
            String speedText = getString(R.string.speed, speedCount, drawCount);
            if (!tvSpeed.getText().toString().equals(speedText)) {
                tvSpeed.setText(speedText);
            }
        }
    }

    @Override
    public void onAlarmStateChanged(int position, int type) {
        // A type of -1 hides the alarm overlay, any other type shows it.
        if (type != -1) {
            PreviewWindowHelper.showAlarm(getHostActivity(), position,
                    getPresenter().getPlayWindowInfo(), type);
        } else {
            PreviewWindowHelper.hideAlarm(position,
                    getPresenter().getPlayWindowInfo());
        }
    }

    private void scrollDevListToItem(AdapterView<?> parent, View view, int position) {
        // Only edge items move the strip: the first visible item is scrolled to the left edge, the
        // last visible one until its right edge sits 5 px inside the parent.
        if (position == hlvDevListView.getFirstVisiblePosition()) {
            hlvDevListView.scrollToX(hlvDevListView.getCurrentX() + view.getLeft());
        } else if (position == hlvDevListView.getLastVisiblePosition()) {
            hlvDevListView.scrollToX(hlvDevListView.getCurrentX() + view.getRight() - parent.getWidth() + 5);
        }
    }

    /**
     * 显示收藏夹文件夹
     *
     * @param lvFloders
     * @param floders
     */
    public void showCollectFolders(ListView lvFloders, String[] floders, final Device device) {
        // Each folder name becomes a row map under the key "name" for the SimpleAdapter. A tap
        // files the device in that folder and closes the collect dialog; a long press asks to
        // delete the folder.
        List list = new ArrayList();
        for (int i = 0; i < floders.length; i++) {
            Map map = new HashMap();
            map.put("name", floders[i]);
            list.add(map);
        }

        lvFloders.setAdapter(new SimpleAdapter(context, list,
                R.layout.collect_folder_item, new String[]{"name"},
                new int[]{R.id.tv_floder_name}));
        lvFloders.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // 把device插入数据库里面的floder
                AlarmStateCache.getInstance(App.getContext()).addDevice(device, floders[position]);
                showToast(R.string.preview_collect_succeed);
                dialog.dismiss();
            }
        });

        lvFloders.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                @SuppressWarnings("unchecked")
                String name = (String) ((Map<String, Object>) list
                        .get(position)).get("name");
                showDeleteFavoriteDialog(name, context, device);
                return true;
            }
        });

    }

    /**
     * 输入名称新建一个收藏文件夹
     */
    private void showRenameFavoriteDialog(final Device device) {
        // Name prompt whose buttons steer closing through setDialogShowing. addFolder returning 0
        // shows the exists message; 1 closes the collect dialog and rebuilds it so the new folder
        // is listed. Cancel sets the flag true so the prompt closes.
        LinearLayout inputLayout = (LinearLayout) getInflater().inflate
                (R.layout.input, null);
        final EditText editText = (EditText) inputLayout.getChildAt(0);
        favoriteDialog = new AlertDialog.Builder(context)
                .setTitle(getString(R.string.input_name)).setPositiveButton(
                        R.string.ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                String name = editText.getText().toString();
                                if (TextUtils.isEmpty(name)) {
                                    // Setting the flag false keeps the prompt open after the
                                    // button click, so the user can type a name.
                                    setDialogShowing(favoriteDialog, false);
                                    showMessage(getString(R.string.favorite_empty));
                                } else {
                                    int iRet = AlarmStateCache.getInstance(App.getContext()).addFolder(name);
                                    if (iRet == 0) {
                                        showMessage(R.string.favorite_exists);
                                        setDialogShowing(favoriteDialog, true);
                                    } else if (iRet == 1) {
                                        setDialogShowing(favoriteDialog, true);
                                        dialog.dismiss();

                                        showCollectDialog(device);
                                    }
                                }
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface,
                                                int which) {
                                setDialogShowing(favoriteDialog, true);
                            }
                        }).setView(inputLayout).create();
        favoriteDialog.getWindow().setGravity(Gravity.CENTER);
        favoriteDialog.show();
    }

    // 通过反射修改 mShowing，控制点击按钮后对话框是否关闭
    public void setDialogShowing(Dialog dialog, boolean showing) {
        // Looks up mShowing on the dialog class's direct superclass, which for AlertDialog is
        // Dialog; any failure is only printed and leaves the dialog unchanged.
        try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, showing);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public void selectDevListItem(Device device) {
        // Highlights the strip item whose deviceId equals the window device's parent id; a null
        // device, no parent id or no match leaves nothing selected.
        if (device != null && !TextUtils.isEmpty(device.getParentDevId())) {
            String parentDevId = device.getParentDevId();
            devListAdapter.select(-1);
            for (int i = 0; i < devList.size(); i++) {
                Device dev = (Device) devList.get(i);
                if (dev != null && parentDevId.equals(dev.deviceId)) {
                    devListAdapter.select(i);
                    break;
                }
            }
        } else {
            devListAdapter.select(-1);
        }
    }

    private void selectDeviceGroup(int pos) {
        // Replaces all windows with the children of the tapped device: states and devices are
        // cleared first, then child i goes to window i with stop cleared and stream info filled. A
        // null child leaves its index empty. With no children, or when the lookup throws, the
        // windows stay empty and nothing is redrawn.
        getDeviceList().getSelectedStates().clear();
        getDeviceList().getRecordStates().clear();
        getDeviceList().getSoundStates().clear();
        getDeviceList().getDevices().clear();

        getPlayWindowInfo().setSinglePlayback(false);

        Device device = (Device) devList.get(pos);
        if (device == null) {
            return;
        }
        List<Device> devs = null;
        try {
            devs = PlaybackDeviceManager.getInstance().getChildDevices(device, null, null, null);
        } catch (DeviceException e) {
            e.printStackTrace();
        }
        if (devs != null && devs.size() > 0) {
            // Cleared so the next initPlayWindows does not redraw again after the refresh below.
            hasResumed = false;
            for (int i = 0; i < devs.size(); i++) {
                Device dev = devs.get(i);
                if (dev == null) {
                    continue;
                }
                dev.setStop(false);
                PlaybackDeviceManager.getInstance().fillStreamInfo(dev);
                getDeviceList().getDevices().put(i, dev);

                if (playWindowSelected.get(i)) {
                    playWindowSelected.put(i, false);
                }
            }

            // Window flags are cleared before the grid redraws from position 0 and the controller
            // is re-enabled.
            clearAllWindowFlags();
            getPlayWindowInfo().refreshWindows(
                    getPlayWindowInfo().getLayoutCount(), 0, true, true, -1);
            windowController.setEnabled(true);
        }
    }

    protected void showDeleteFavoriteDialog(final String name, final Context ctx,
                                            final Device device) {
        // Confirm deletes the folder's devices for the current user, then the folder itself, then
        // closes and rebuilds the collect dialog so the list is current.
        new AlertDialog.Builder(ctx)
                .setTitle(getString(R.string.resure_delete))
                .setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int whichButton) {

                                String uname = UserSettings.getInstance(ctx)
                                        .getUserName();
                                AlarmStateCache.getInstance(App.getContext()).deleteFolderDevices(name, uname);

                                AlarmStateCache.getInstance(App.getContext()).deleteFolder(name);

                                dialog.dismiss();

                                showCollectDialog(device);

                            }
                        })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // nothing
                    }
                }).create().show();

    }

    @Override
    public void showCollectDialog(Device device) {
        // Folder names are read from AlarmStateCache each time the dialog opens; the dialog goes
        // into the shared dialog field that the folder callbacks dismiss.
        String folders[] = null;
        favoriteFolders = AlarmStateCache.getInstance(App.getContext()).getFolders();
        folders = new String[favoriteFolders
                .size()];
        for (int i = 0; i < favoriteFolders.size(); i++) {
            folders[i] = ((FavoriteFolder) favoriteFolders.get(i)).getName();
        }
        LinearLayout dialogMenu = (LinearLayout) getInflater()
                .inflate(R.layout.collect_dialog, null);
        final ImageView ivAddFolder = dialogMenu
                .findViewById(R.id.iv_collect_title_addfolder);
        final TextView cancelCollect = dialogMenu
                .findViewById(R.id.cancel_collect);
        cancelCollect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ivAddFolder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showRenameFavoriteDialog(device);
            }
        });
        ListView lvFloders = dialogMenu
                .findViewById(R.id.collect_folder_list);

        showCollectFolders(lvFloders, folders, device);
        dialog = new Dialog(context, R.style.CustomDialogTheme);
        dialog.setContentView(dialogMenu);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        dialog.show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 100, the channel picker, is handled. Selection, record and sound states are
        // cleared for any result code, and hasResumed is reset so the following onResume only
        // flips it back.
        super.onActivityResult(requestCode, resultCode, data);
        isFullscreen = false;
        if (requestCode == 100) {
            hasResumed = false;
            getDeviceList().getSelectedStates().clear();
            getDeviceList().getRecordStates().clear();
            getDeviceList().getSoundStates().clear();
            List<Device> selectDevices = null;
            // Result 200, multiple choice: SetbCleanLastView(true) is set on every player that has
            // a device, then the selected devices fill windows from 0 in order and the grid
            // redraws from position 0.
            if (resultCode == 200) { //多通道选择

                if (data != null) {
                    Iterator itPlayer = getDeviceList().getDevices()
                            .entrySet().iterator();
                    while (itPlayer.hasNext()) {
                        Map.Entry<Integer, Device> entry = (Map.Entry<Integer, Device>) itPlayer.next();
                        Device dev = entry.getValue();
                        PlayerCore player = getDeviceList()
                                .getPlayers().get(entry.getKey());
                        if (dev != null && player != null) {
                            player.SetbCleanLastView(true);
                        }
                    }
                    getDeviceList().getDevices().clear();

                    getPlayWindowInfo().setSinglePlayback(false);
                    selectDevices = (List<Device>) data.getSerializableExtra
                            ("selectedDevices");
                    for (int i = 0; i < selectDevices.size(); i++) {
                        Device dev = selectDevices.get(i);

                        PlaybackDeviceManager.getInstance().fillStreamInfo(dev);
                        getDeviceList().getDevices().put(i, dev);

                        if (playWindowSelected.get(i)) {
                            playWindowSelected.put(i, false);
                        }
                    }
                    restoreSelectState();
                    getPlayWindowInfo().refreshWindows(
                            getPlayWindowInfo().getLayoutCount(), 0, true, true, -1);
                }
            } else if (resultCode == 201) {   //单通道选择

                if (data == null)
                    return;
                selectDevices = (List<Device>) data
                        .getSerializableExtra("selectedDevices");
                if (selectDevices == null || selectDevices.size() <= 0)
                    return;
                Device dev = selectDevices.get(0);

                PlaybackDeviceManager.getInstance().fillStreamInfo(dev);

                if (getPlayWindowInfo().isSinglePlayback()) {
                    getDeviceList().getDevices().clear();
                    getPlayWindowInfo().setSinglePlayback(false);
                }
                int position = 0;

                if (getPlayWindowInfo().getLayoutCount() == 1) {
                    position = getPlayWindowInfo().getSingleWindowPosition();
                } else {
                    position = getPlayWindowInfo().getCurrentPosition();
                }
                if (playWindowSelected.get(position)) {
                    playWindowSelected.put(position, false);
                }

                // ConcurrentHashMap.contains tests values, using Device.equals. If the device
                // already sits in another window, that window is emptied and its player released
                // before the device moves, so the channel ends up in one window.
                if (getDeviceList().getDevices().contains(dev)) {
                    Iterator<Integer> iter = getDeviceList().getDevices().keySet()
                            .iterator();
                    int key = 0;
                    while (iter.hasNext()) {
                        Integer i = iter.next();
                        Device di = getDeviceList().getDevices().get(i);
                        if (di.equals(dev)) {
                            key = i;
                            break;
                        }
                    }
                    //主动释放前一个
                    getDeviceList().getDevices().remove(key);
                    PlayerCore player = getDeviceList().getPlayers().get(key);
                    if (player != null) {
                        PlayerHelper.release(player, true);
                    }
                    getDeviceList().getDevices().put(position, dev);
                } else {
                    getDeviceList().getDevices().put(position, dev);
                }
                Logger.debug("device list.size = " + getDeviceList().getDevices().size() + ";currentPage=" + getPlayWindowInfo().getCurrentPage() + ";position=" + position);
                // The target window's old record is cleared, then the grid redraws around it with
                // the adapter's page count.
                clearWindowRecord(position);
                getPlayWindowInfo().refreshWindows(getPlayWindowInfo().getLayoutCount(), position, true, true, adapter.getPageCount());
            }
            windowController.setEnabled(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops speed updates, makes the next lazy load refresh fully, and closes the favorite
        // cache.
        isAutoRefresh = false;
        hasResumed = false;
        AlarmStateCache.getInstance(App.getContext()).close();
        // initListeners sets the callback again when the view is made anew. A page that took
        // this one's place has set its own.
        if (p2pPage == this) {
            PlayerCore.setP2pPortDataCallback(null);
            p2pPage = null;
        }
    }

    //处理设备更新消息通知更新播放窗口数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceUpdateEvent(DeviceUpdateEvent updateEvent) {
        if (updateEvent == null || updateEvent.getDevice() == null) {
            return;
        }

        Device updatedDevice = updateEvent.getDevice();
        List<Device> localDevices = updatedDevice.getChild();
        ConcurrentHashMap<Integer, Device> deviceList = getDeviceList().getDevices();

        // Replacing values while iterating is allowed because ConcurrentHashMap iterators are
        // weakly consistent.
        Iterator iter = deviceList.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, Device> entry = (Map.Entry<Integer, Device>) iter
                    .next();
            Integer key = entry.getKey();
            Device windowDevice = deviceList.get(key);
            for (int i = 0; i < localDevices.size(); i++) {
                if (localDevices.get(i).getDeviceId() != null && windowDevice.getDeviceId() != null && //如果当前通道仍在列表中
                        localDevices.get(i).getDeviceId().equals(windowDevice.getDeviceId())) {
                    PlaybackDeviceManager.getInstance().fillStreamInfo(
                            localDevices.get(i));
                    deviceList.put(key, localDevices.get(i));
                    break;
                }

            }
        }

    }

}
