/*
 * Drives the live preview fragment inside MainActivity under Robolectric, with two devices
 * registered in the ClientCore singleton. Setup writes a devices file whose path is put in the
 * "eye.devices" system property, resets static app state, opens the preview from the main menu and
 * waits until both devices are loaded. Teardown deletes every device id added. Helpers fill
 * windows by feeding picker results straight into onActivityResult, synthesize touch gestures on
 * the PagedDragDropGrid, and poll with waitFor, which advances the paused main looper between
 * checks. Window state is read from each window's PlayerCore, with -1 when the window has no
 * player.
 */
package com.taltalia.eye.preview;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Player.Core.PlayerCore;
import com.Player.web.websocket.ClientCore;
import com.ramona0.eye.R;
import com.taltalia.eye.App;
import com.taltalia.eye.device.view.SelectChannelActivity;
import com.taltalia.eye.main.view.MainActivity;
import com.taltalia.eye.preview.view.fragment.PreviewFragment;
import com.taltalia.eye.publico.entity.Device;
import com.taltalia.eye.publico.widget.HorizontalListView;
import com.taltalia.eye.publico.widget.playwindow.PagedDragDropGrid;
import com.velvelix.mvpart.util.ClickUtils;
import com.velvelix.mvpart.util.FileUtils;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.preview.state.UserSettings;
import cache.AlarmStateCache;
import cache.PlaybackCache;
import mode.ChoiceMode;
import repository.DeviceRepository;
import state.AppState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The live preview page in the main window, on channels given to the SDK stand-in: a recorder
 * "NVR" (4 channels, alarm outputs) and an offline camera "Cam".
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    /**
     * Filled in setup; clearAccount deletes each id so the singleton does not keep them for the
     * next test.
     */
    private final List<Integer> ids = new ArrayList<>();
    /**
     * A temp file that cameras rewrites whenever a test changes the camera's state.
     */
    private File devices;
    private ActivityController<MainActivity> main;
    private PreviewFragment page;

    @Before
    public void openPage() throws Exception {
        devices = File.createTempFile("eye-devices", ".txt");
        devices.deleteOnExit();
        // The camera starts offline; tests that need it online call cameras("online") before
        // filling it.
        cameras("offline");
        ids.add(ClientCore.getInstance().addDevice("NVR", 1009, 2, "um1000a", "", 0, "admin", "good", 4, 2, null));
        ids.add(ClientCore.getInstance().addDevice("Cam", 1009, 2, "um2000b", "", 0, "admin", "good", 1, 2, null));
        // These statics outlive a test, so each is reset here before the activity is built.
        AppState.needLoadDevices = true;
        AppState.isMultiPlayback = false;
        App.deviceMap.clear();
        PlaybackCache.pendingDevices.clear();
        // The fast-click guard keeps the last tap of the run; another view's tap resets it.
        ClickUtils.isFastClick(-1);
        // setup() takes MainActivity to resumed; the preview fragment is looked up by tag only
        // after the menu tap.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        showPreview();
        page = (PreviewFragment) main.get().getSupportFragmentManager().findFragmentByTag("PreviewFragment");
        // Device loading is asynchronous; the wait ends once both registered devices are in the
        // map.
        waitFor(() -> App.deviceMap.size() == 2);
    }

    /** Taps the live preview in the main window's menu. */
    private void showPreview() {
        // Clicks every menu child whose text matches the preview label. Each child is cast to
        // TextView, so a child of any other type would throw.
        ViewGroup menu = main.get().findViewById(R.id.main_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (((TextView) menu.getChildAt(i)).getText().toString().equals(main.get().getString(R.string.real_preview_menu))) {
                menu.getChildAt(i).performClick();
            }
        }
    }

    @After
    public void clearAccount() {
        for (int id : ids) {
            ClientCore.getInstance().deleteDevice(id);
        }
    }

    /** The stand-in's devices file; the camera's state is given. */
    private void cameras(String camState) throws Exception {
        // FileWriter truncates the file, so each call replaces both lines. The recorder line lists
        // 4 channels; the camera line lists 1 channel and the given state.
        try (FileWriter out = new FileWriter(devices)) {
            out.write("device um1000a 192.0.2.10 5801 admin good 4 online lan 02\n"
                    + "device um2000b 192.0.2.11 5801 admin good 1 " + camState + " lan\n");
        }
        // The offset is one second per stored id: 0 during setup and 2000 ms afterwards. A rewrite
        // made during a test therefore carries a later modification time than the setup write,
        // even within the same millisecond.
        devices.setLastModified(System.currentTimeMillis() + ids.size() * 1000L);
        System.setProperty("eye.devices", devices.getPath());
    }

    /**
     * Linear scan of the repository list; returns null when no device has that name, and channel
     * then throws NullPointerException.
     */
    private static Device device(String name) {
        for (Object o : DeviceRepository.deviceList) {
            if (name.equals(((Device) o).getDevicename())) {
                return (Device) o;
            }
        }
        return null;
    }

    private static Device channel(String name, int index) {
        return device(name).getChild().get(index);
    }

    /**
     * The deadline is wall-clock time, 10 s. Each round advances the looper's virtual clock by 100
     * ms, so delayed posts also run.
     */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        // What the main thread has queued runs first, as it would before the next frame.
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            SystemClock.sleep(0);
        }
    }

    private int state(int window) {
        // The players map is keyed by window index, so an empty window yields -1 instead of a
        // state.
        PlayerCore player = page.getDeviceList().getPlayers().get(window);
        return player == null ? -1 : player.PlayCoreGetCameraPlayerState();
    }

    private ImageView picture(int position) {
        // The picture is taken to be the window's first child.
        return (ImageView) ((ViewGroup) window(position)).getChildAt(0);
    }

    private View window(int position) {
        return page.getPlayWindowInfo().getLayoutCache().get(position);
    }

    /** The picker's answer with these channels (multiple choice, result 200). */
    private void fill(Device... channels) {
        Intent data = new Intent().putExtra("selectedDevices", new ArrayList<>(Arrays.asList(channels)));
        // Request code 100 with result 200 stands for a multiple-choice picker answer. Only window
        // 0 is awaited, so other windows may still be starting when this returns.
        page.onActivityResult(100, 200, data);
        waitFor(() -> state(0) == 2);
    }

    private static String toast() {
        // A toast posted to the looper appears only after the idle.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Lets time pass, so the next tap is no double tap. */
    private static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void click(int id) {
        // Waiting first keeps the fast-click guard from dropping this tap as a repeat of the
        // previous one.
        later();
        page.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One finger: down at the first point, moves through the others, up at the last; 20 ms a step. */
    private static void gesture(View view, float... xy) {
        long down = SystemClock.uptimeMillis();
        // Each point takes two values. Six values give three points (down, move, up); four values
        // give just down and up.
        int last = xy.length / 2 - 1;
        for (int i = 0; i <= last; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == last ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + 20 * i, action, xy[2 * i], xy[2 * i + 1], 0);
            view.dispatchTouchEvent(event);
            // Each event is recycled once it has been dispatched.
            event.recycle();
        }
        // Runs what the gesture posted, including delayed work up to 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A point near the top left corner of the window at index of the page shown (4 windows). */
    private static float[] at(PagedDragDropGrid grid, int index) {
        // Column is index % 2 and row is index / 2, so index 3 gives (w/2 + 6, h/2 + 6), and index
        // 0 gives (6, 6).
        return new float[]{(index % 2) * grid.getWidth() / 2f + 6, (index / 2) * grid.getHeight() / 2f + 6};
    }

    private static void doubleTap(PagedDragDropGrid grid, float[] p) {
        later();
        // The second tap lands 100 ms after the first, because gesture idles 100 ms after each
        // tap; the later() calls around the pair keep it apart from other taps.
        gesture(grid, p[0], p[1], p[0], p[1]);
        gesture(grid, p[0], p[1], p[0], p[1]);
        later();
    }

    @Test
    public void layoutsPagesDoubleTapAndDragSwap() {
        // Five channels need two pages at the default layout, five at one window per page, and two
        // again at four.
        fill(channel("NVR", 0), channel("NVR", 1), channel("NVR", 2), channel("NVR", 3), channel("Cam", 0));
        PagedDragDropGrid grid = page.getPagedDragDropGrid();
        assertEquals(2, grid.getPageCount());
        click(R.id.preview_layout_1);
        assertEquals(5, grid.getPageCount());
        click(R.id.preview_layout_4);
        assertEquals(4, page.getPlayWindowInfo().getLayoutCount());

        float w = grid.getWidth();
        // A right-to-left swipe moves to page 1; the page left behind reaches state 4, and swiping
        // back brings windows 0 and 1 back to 2.
        gesture(grid, w * 0.9f, 6, w * 0.5f, 6, w * 0.1f, 6);
        assertEquals(1, grid.getCurrentPage());
        waitFor(() -> state(4) == 4);
        gesture(grid, w * 0.1f, 6, w * 0.5f, 6, w * 0.9f, 6);
        assertEquals(0, grid.getCurrentPage());
        waitFor(() -> state(0) == 2 && state(1) == 2);

        // A double tap on window 1 switches to one window per page and shows that window's page
        // (page 1); a second double tap restores four.
        doubleTap(grid, at(grid, 1));
        assertEquals(1, page.getPlayWindowInfo().getLayoutCount());
        assertEquals(1, grid.getCurrentPage());
        doubleTap(grid, new float[]{6, 6});
        assertEquals(4, page.getPlayWindowInfo().getLayoutCount());

        Device first = page.getDeviceList().getDevices().get(0);
        float[] from = at(grid, 0);
        float[] to = at(grid, 3);
        long down = SystemClock.uptimeMillis();
        // These hand-built events are not recycled. later() advances the clock a second between
        // down and move, matching the move's timestamp of 1100 ms, so the hold counts as a long
        // press that starts a drag; dropping on window 3 swaps the two devices.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        later();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down + 1100, MotionEvent.ACTION_MOVE, to[0], to[1], 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down + 1120, MotionEvent.ACTION_UP, to[0], to[1], 0));
        assertEquals(first, page.getDeviceList().getDevices().get(3));
        assertEquals(channel("NVR", 3), page.getDeviceList().getDevices().get(0));
    }

    /** The channel picker the page opened, started with the page's intent. */
    private SelectChannelActivity picker(ChoiceMode mode) {
        // peek leaves the start on the queue for answer to consume. The picker is built from the
        // very intent the page sent.
        Intent intent = shadowOf(main.get()).peekNextStartedActivityForResult().intent;
        assertEquals(mode, intent.getSerializableExtra("choiceMode"));
        return Robolectric.buildActivity(SelectChannelActivity.class, intent).setup().get();
    }

    private void answer(SelectChannelActivity picker) {
        Intent started = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        // Forwards whatever code and data the picker set, as its finish would.
        shadowOf(main.get()).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickedChannelsFillTheWindowsAndOneMoves() {
        // Waits a second so the fast-click guard accepts the title bar tap.
        later();
        ((CommonTitleBar) page.getView().findViewById(R.id.publico_titlebar)).getRightImageButton().performClick();
        SelectChannelActivity multiple = picker(ChoiceMode.MULTIPLE);
        multiple.selectDevice(channel("NVR", 0));
        multiple.selectDevice(channel("NVR", 1));
        multiple.findViewById(R.id.device_iv_confirm).performClick();
        answer(multiple);
        waitFor(() -> state(0) == 2 && state(1) == 2);

        PagedDragDropGrid grid = page.getPagedDragDropGrid();
        float[] empty = at(grid, 2);
        // A tap on empty window 2 opens the single-choice picker. Choosing the channel already
        // shown in window 0 moves it: window 0 becomes null and window 2 holds it.
        gesture(grid, empty[0], empty[1], empty[0], empty[1]);
        SelectChannelActivity single = picker(ChoiceMode.SINGLE);
        Intent chosen = new Intent().putExtra("selectedDevices", new ArrayList<>(Arrays.asList(channel("NVR", 0))));
        single.setResult(201, chosen);
        answer(single);
        waitFor(() -> state(2) == 2);
        assertNull(page.getDeviceList().getDevices().get(0));
        assertEquals(channel("NVR", 0), page.getDeviceList().getDevices().get(2));
    }

    @Test
    public void pickerRefusesMoreThan64Channels() {
        fill(channel("NVR", 0));
        later();
        ((CommonTitleBar) page.getView().findViewById(R.id.publico_titlebar)).getRightImageButton().performClick();
        SelectChannelActivity multiple = picker(ChoiceMode.MULTIPLE);
        // The window already holds one channel, and 63 more picks are accepted even though i % 4
        // repeats the same four channels, so repeats count toward the limit of 64.
        for (int i = 1; i < 64; i++) {
            assertTrue(multiple.selectDevice(channel("NVR", i % 4)));
        }
        assertFalse(multiple.selectDevice(channel("NVR", 1)));
        assertEquals(multiple.getString(R.string.max_32, "64"), toast());
    }

    @Test
    public void ptzDragAndLensButtonsReachTheDevice() {
        List<Integer> sent = new ArrayList<>();
        // Placed before fill so that this override is the player for window 0 and records each PTZ
        // command sent.
        page.getDeviceList().getPlayers().put(0, new PlayerCore(main.get()) {
            @Override
            public void SetPtzEx(int command, int panelState) {
                sent.add(command);
            }
        });
        fill(channel("NVR", 0));
        click(R.id.preview_menu_ptz);
        // Entering PTZ mode also switches to a single window.
        assertTrue(page.getPresenter().isPtzMode());
        assertEquals(1, page.getPlayWindowInfo().getLayoutCount());
        // Four points give down, two moves and up; the moves send 12 each and the release sends 0.
        gesture(page.getPagedDragDropGrid(), 100, 100, 130, 100, 160, 100, 160, 100);
        assertEquals(Arrays.asList(12, 12, 0), sent);

        sent.clear();
        View zoomIn = page.getView().findViewById(R.id.add_focal_length);
        // The zoom button's grandparent panel must be visible in PTZ mode.
        assertEquals(View.VISIBLE, ((View) zoomIn.getParent().getParent()).getVisibility());
        // A tap on zoom in sends 6 on press and 0 on release.
        gesture(zoomIn, 5, 5, 5, 5);
        assertEquals(Arrays.asList(6, 0), sent);
    }

    @Test
    public void streamSnapshotRecordSoundAndTalk() {
        fill(channel("NVR", 0));
        // Stream numbers are 0 or 1, so 1 minus the current one is the other stream.
        int stream = 1 - page.getDeviceList().getDevices().get(0).previewStream;
        int shown = page.getPlayer().DeviceNo.contains("DevStreamNo=0") ? R.string.preview_menu_stream_main : R.string.preview_menu_stream_sub;
        assertEquals(main.get().getString(shown), ((TextView) page.getView().findViewById(R.id.preview_menu_stream)).getText().toString());
        click(R.id.preview_menu_stream);
        waitFor(() -> state(0) == 2);
        assertEquals(stream, page.getDeviceList().getDevices().get(0).previewStream);
        assertTrue(page.getPlayer().DeviceNo.contains("DevStreamNo=" + stream));

        click(R.id.preview_menu_snapshot);
        assertTrue(files(FileUtils.getPicturePath(main.get()))[0].getName().endsWith(".jpg"));
        click(R.id.preview_menu_record);
        assertTrue(page.getPresenter().isRecording());
        click(R.id.preview_menu_record);
        // Recording starts on the first tap and stops on the second, leaving exactly one file in
        // the video folder.
        assertEquals(1, files(FileUtils.getVideoPath(main.get())).length);
        click(R.id.preview_menu_sound);
        assertFalse(page.getPlayer().GetIsVoicePause());

        click(R.id.preview_menu_talk);
        // Talk first asks for a target in a dialog; the test picks the entry with the preview_xvr
        // text.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.get().getString(R.string.preview_xvr));
        assertTrue(page.getPresenter().isTalking());
        assertTrue(page.getView().findViewById(R.id.preview_menu_talk).isSelected());
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File[] files(String dir) {
        // listFiles returns null when the folder does not exist, which fails the test here.
        File[] files = new File(dir).listFiles();
        assertNotNull(files);
        return files;
    }

    /**
     * Depth-first search for a TextView with exactly this text. A match whose performClick returns
     * false does not stop the search, which then goes on to later siblings.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void favouriteFoldersAddRefuseCollectAndDelete() {
        fill(channel("NVR", 0));
        click(R.id.preview_menu_collect);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_collect_title_addfolder).performClick();
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        // An empty name is refused with a toast and the input stays open; "Home" is then accepted
        // and closes it.
        ok(input);
        assertEquals(main.get().getString(R.string.favorite_empty), toast());
        assertTrue(input.isShowing());
        ((EditText) input.findViewById(R.id.preview_folder_name)).setText("Home");
        ok(input);
        assertFalse(input.isShowing());

        ListView folders = ShadowDialog.getLatestDialog().findViewById(R.id.collect_folder_list);
        assertEquals(1, folders.getCount());
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_collect_title_addfolder).performClick();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) again.findViewById(R.id.preview_folder_name)).setText("Home");
        ok(again);
        // A second folder with the same name is refused.
        assertEquals(main.get().getString(R.string.favorite_exists), toast());

        // Tapping the folder row files the shown channel under it for the current user; a long
        // press followed by OK deletes the folder.
        folders.performItemClick(null, 0, 0);
        String user = UserSettings.getInstance(main.get()).getUserName();
        assertEquals(channel("NVR", 0), AlarmStateCache.getInstance(main.get()).getFolderDevices(user, "Home").get(0));
        folders.getOnItemLongClickListener().onItemLongClick(folders, null, 0, 0);
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(AlarmStateCache.getInstance(main.get()).getFolders().isEmpty());
    }

    @Test
    public void alarmOutputsAreReadAndSetOrRefused() throws Exception {
        fill(channel("NVR", 0));
        click(R.id.preview_menu_alarm_output);
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.listview_alarmoutput) != null);
        ListView outputs = ShadowDialog.getLatestDialog().findViewById(R.id.listview_alarmoutput);
        // The recorder reports 4 alarm outputs.
        assertEquals(4, outputs.getCount());
        outputs.getAdapter().getView(1, null, outputs).findViewById(R.id.tv_alarmoutput_state).performClick();
        // Polls the player's custom call until byte 84 of its reply reads 1, which the test
        // expects after the tap on row 1.
        waitFor(() -> page.getPlayer().CallCustomFunc(1956, new byte[1])[84] == 1);

        // The file is rewritten before fill so the camera plays; it still offers no alarm outputs,
        // which is refused with a toast.
        cameras("online");
        fill(channel("Cam", 0));
        click(R.id.preview_menu_alarm_output);
        waitFor(() -> main.get().getString(R.string.preview_no_support_alarm_output).equals(toast()));
    }

    /** Another screen covers the page (pause, stop) and goes (restart, resume): its windows play again. */
    @Test
    public void deviceStripShowsARecordersChannelsAgainAfterAnotherScreen() {
        page.getView().findViewById(R.id.iv_refresh_dev).performClick();
        HorizontalListView strip = page.getView().findViewById(R.id.hlv_dev_list);
        waitFor(() -> strip.getVisibility() == View.VISIBLE && strip.getChildCount() == 2);
        // The strip's order is not assumed; the recorder's position is found first.
        int nvr = device("NVR") == strip.getAdapter().getItem(0) ? 0 : 1;
        strip.performItemClick(strip.getChildAt(nvr), nvr, nvr);
        waitFor(() -> state(3) == 2);
        // The recorder fills the windows with its channels, in order.
        assertEquals(device("NVR").getChild(), new ArrayList<>(page.getDeviceList().getDevices().values()));

        main.pause().stop();
        // Covered by another screen, window 0 reaches state 4; on return windows 0 and 3 are
        // polled back to 2.
        assertEquals(4, state(0));
        main.restart().resume();
        waitFor(() -> state(0) == 2 && state(3) == 2);
    }

    @Test
    public void landscapeShowsTheVerticalMenuAndHidesTheTitle() {
        RuntimeEnvironment.setQualifiers("+land");
        // Changing the qualifiers alone does not reach the activity; configurationChange applies
        // the new configuration.
        main.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.menu_vertical).getVisibility());
        assertEquals(View.GONE, page.getView().findViewById(R.id.publico_titlebar).getVisibility());
        RuntimeEnvironment.setQualifiers("+port");
        main.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        assertEquals(View.GONE, page.getView().findViewById(R.id.menu_vertical).getVisibility());
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.publico_titlebar).getVisibility());
    }

    @Test
    public void pushedAlarmShowsOnItsWindowUntilItEnds() {
        fill(channel("NVR", 0), channel("NVR", 1));
        PlayerCore player = page.getDeviceList().getPlayers().get(1);
        byte channel = (byte) page.getDeviceList().getDevices().get(1).iChNo;
        // The adding push and the removing push differ only in the first byte, 1 then 0; the third
        // byte selects the channel of window 1.
        PlayerCore.DeliverP2pData(player.PCamera, 2305, new byte[]{1, 3, channel}, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(window(1).findViewById(R.id.preview_alarm_badge));
        assertNull(window(0).findViewById(R.id.preview_alarm_badge));
        PlayerCore.DeliverP2pData(player.PCamera, 2305, new byte[]{0, 3, channel}, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(window(1).findViewById(R.id.preview_alarm_badge));
    }

    /** Detached (its view destroyed) the page takes no pushes; attached again it has its host and pushes. */
    @Test
    public void viewMadeAnewHasItsHostAndPushes() {
        fill(channel("NVR", 0), channel("NVR", 1));
        PlayerCore player = page.getDeviceList().getPlayers().get(1);
        byte channel = (byte) page.getDeviceList().getDevices().get(1).iChNo;
        // Taken before the detach; it stays empty because the detached page takes no push.
        SparseIntArray alarms = page.getDeviceList().getAlarmStates();
        main.get().getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        PlayerCore.DeliverP2pData(player.PCamera, 2305, new byte[]{1, 3, channel}, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, alarms.size());

        main.get().getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        // Windows are filled again after the attach, and the player is read again below rather
        // than reused from before.
        fill(channel("NVR", 0), channel("NVR", 1));
        click(R.id.preview_menu_collect);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.collect_folder_list));
        player = page.getDeviceList().getPlayers().get(1);
        PlayerCore.DeliverP2pData(player.PCamera, 2305, new byte[]{1, 3, channel}, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(window(1).findViewById(R.id.preview_alarm_badge));
    }

    @Test
    public void leavingStopsAndSavesTheWindowsAndComingBackPlaysThem() {
        fill(channel("NVR", 0), channel("NVR", 1));
        main.pause().resume();
        // The pause saves the window devices, including channel 1's id, in user settings.
        String saved = UserSettings.getInstance(main.get()).getWindowDevices();
        assertTrue(saved.contains(channel("NVR", 1).getDeviceId()));
        ((ViewGroup) main.get().findViewById(R.id.main_menu)).getChildAt(0).performClick();
        assertTrue(page.isHidden());
        assertEquals(4, state(0));
        showPreview();
        waitFor(() -> state(0) == 2 && state(1) == 2);
    }

    @Test
    public void openedWithChannelsPlaysThemAndRetriesAnOfflineOne() throws Exception {
        PreviewFragment fromDevice = new PreviewFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putSerializable("devicelist", new ArrayList<>(Arrays.asList(channel("NVR", 0), channel("NVR", 1), channel("Cam", 0))));
        fromDevice.setArguments(args);
        // Advances the clock a second before switching to the fragment built with a "devicelist"
        // argument.
        later();
        main.get().switchFragment(fromDevice);
        page = fromDevice;
        // The two recorder channels reach 2 and show a picture, while the offline camera in window
        // 2 reaches 4 with a refresh view.
        waitFor(() -> state(0) == 2 && state(1) == 2 && state(2) == 4 && picture(0).getDrawable() != null);
        View refresh = window(2).findViewById(R.id.refreshid);
        assertNotNull(refresh);

        cameras("online");
        // Once the camera is online, the refresh tap plays it and removes the refresh view.
        refresh.performClick();
        waitFor(() -> state(2) == 2 && window(2).findViewById(R.id.refreshid) == null);
    }
}
