/*
 * Drives the playback page in MainActivity's window on three searched channels. searchThree seeds
 * one device with recordings on two channels, answers the search form with three channels and
 * waits until windows 0 and 1 play. The touch helpers turn a window position into a point in a
 * two-by-two grid and dispatch event streams, advancing the main looper between them so long
 * presses and double taps register. The tests cover seeking on the time axis, the scale button,
 * selecting, swapping, closing and paging windows, re-searching one window, and the bottom menu
 * acting on the selected window.
 */
package com.taltalia.eye.playback;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.Player.Core.PlayerCore;
import com.ramona0.eye.R;
import com.taltalia.eye.main.view.MainActivity;
import com.taltalia.eye.playback.view.fragment.PlaybackFragment;
import com.taltalia.eye.publico.entity.Device;
import com.taltalia.eye.publico.widget.photoview.PhotoViewAttacher;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import mode.ChoiceMode;
import state.AppState;

import static com.taltalia.eye.playback.PlaybackPages.channel;
import static com.taltalia.eye.device.view.DevicePages.cameras;
import static com.taltalia.eye.playback.PlaybackPages.idle;
import static com.taltalia.eye.playback.PlaybackPages.openPage;
import static com.taltalia.eye.playback.PlaybackPages.tap;
import static com.taltalia.eye.device.view.DevicePages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The playback page in the main window on recordings given to the SDK stand-in (jobs 2, 3, 4). */
@RunWith(RobolectricTestRunner.class)
public class PlaybackPageTest {
    /**
     * Both fields are set by searchThree, which each test calls first.
     */
    private MainActivity activity;
    private PlaybackFragment page;

    /**
     * Takes the search intent the page started and returns the given code with all file types, the
     * day and the channels, without the lifecycle steps that answerForm runs.
     */
    private void answer(int code, Device... channels) {
        Intent form = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(form, code, new Intent().putExtra("fileType", 255).putExtra("searchDate", "2024-05-01 00:00")
                .putExtra("selectedDevices", new ArrayList<>(Arrays.asList(channels))));
        idle();
    }

    /**
     * Indexed by window position; holds null for a window with no player.
     */
    private PlayerCore player(int pos) {
        return page.getDeviceList().getPlayers().get(pos);
    }

    private boolean playing(int pos) {
        // Null-safe, so it can be polled before the window's player exists.
        return player(pos) != null && player(pos).PlayCoreGetCameraPlayerState() == 2;
    }

    private View view(int id) {
        return page.getView().findViewById(id);
    }

    private String label(int pos) {
        return ((TextView) page.getPagedDragDropGrid().getItemView(pos).findViewById(R.id.device_name)).getText().toString();
    }

    /** Searches two channels with recordings and one without, from the title button. */
    private void searchThree() throws Exception {
        cameras("device um1000a 192.0.2.10 5801 admin good 4 online lan",
                "record um1000a 1 2024-05-01T08:00:00 2024-05-01T08:10:00 timer",
                "record um1000a 1 2024-05-01T08:20:00 2024-05-01T08:30:00 timer",
                "record um1000a 2 2024-05-01T09:00:00 2024-05-01T09:30:00 alarm");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = openPage(activity);
        tap(((CommonTitleBar) view(R.id.publico_titlebar)).getRightImageButton());
        answer(200, channel("um1000a", 0, "Cam 1"), channel("um1000a", 1, "Cam 2"), channel("um1000a", 2, "Cam 3"));
        // Only windows 0 and 1 are awaited; the third channel has nothing to play.
        waitFor(() -> playing(0) && playing(1));
    }

    private void touch(View view, int action, float x, float y, long later) {
        // Offsetting the event times by later spaces taps apart for gesture timing without moving
        // the looper's clock.
        long t = SystemClock.uptimeMillis() + later;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private void drag(View view, float x, float y, float toX, float toY, boolean longPress) {
        touch(view, MotionEvent.ACTION_DOWN, x, y, 0);
        // Idling 700 ms between down and the first move carries the press past the long-press
        // timeout; with 0 it stays a plain drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(longPress ? 700 : 0));
        // The move goes through the midpoint before the end point, so the gesture moves in two
        // steps before the up.
        touch(view, MotionEvent.ACTION_MOVE, (x + toX) / 2, (y + toY) / 2, 0);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY, 0);
        touch(view, MotionEvent.ACTION_UP, toX, toY, 0);
        idle();
    }

    /** Centre of window pos in the four-window grid. */
    private float[] cell(int pos) {
        View grid = page.getPagedDragDropGrid();
        // Window 0 gives (w/4, h/4), 1 gives (3w/4, h/4), 2 gives (w/4, 3h/4) and 3 gives (3w/4,
        // 3h/4).
        return new float[]{grid.getWidth() * (pos % 2 * 2 + 1) / 4f, grid.getHeight() * (pos / 2 * 2 + 1) / 4f};
    }

    private void tapWindow(int pos, long at) {
        float[] c = cell(pos);
        touch(page.getPagedDragDropGrid(), MotionEvent.ACTION_DOWN, c[0], c[1], at);
        // The up follows the down 50 ms later in event time.
        touch(page.getPagedDragDropGrid(), MotionEvent.ACTION_UP, c[0], c[1], at + 50);
    }

    @Test
    public void searchedRecordingsPlayAndTheTimeAxisSeeks() throws Exception {
        searchThree();
        // The channel without recordings only produces a toast.
        waitFor(() -> "No recordings or pictures found for Cam 3".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Cam 1  Playing", label(0));

        View shaft = view(R.id.scalePanel);
        // Drags the axis left by 25/360 of its width; the test then expects window 0 to play
        // within 30 seconds of the time built in at.
        drag(shaft, 300, 10, 300 - 25 * shaft.getWidth() / 360f, 10, false);
        Calendar at = Calendar.getInstance();
        // Calendar months count from 0, so the month argument 4 is the fifth month, matching the
        // searched day.
        at.set(2024, 4, 1, 8, 25, 0);
        waitFor(() -> Math.abs(player(0).GetCurrentPlayTime() - at.getTimeInMillis()) < 30000);

        Button scale = (Button) view(R.id.scaleAdjustBtn);
        // Each tap steps the scale down: 60min, then 30min, then 5min.
        assertEquals("60min", scale.getText().toString());
        tap(scale);
        assertEquals("30min", scale.getText().toString());
        tap(scale);
        assertEquals("5min", scale.getText().toString());

        PlayerCore first = player(0);
        tap(view(R.id.playback_iv_menu_jump_preview)); // the page is hidden while its windows play
        // State 4 is the same state closing a window leaves its player in.
        waitFor(() -> first.PlayCoreGetCameraPlayerState() == 4);
    }

    @Test
    public void windowsAreSelectedSwappedClosedPagedAndResearched() throws Exception {
        searchThree();
        tapWindow(1, 0);
        idle();
        // A tap on window 1 makes it the selected window.
        assertEquals(1, page.getWindowController().getSelectedPosition());

        float[] from = cell(0);
        float[] to = cell(3);
        // A long-press drag from window 0 onto the empty window 3 moves Cam 1 there and leaves
        // window 0 empty.
        drag(page.getPagedDragDropGrid(), from[0], from[1], to[0], to[1], true);
        assertEquals("Cam 1", page.getDeviceList().getDevices().get(3).getDevicename());
        assertNull(page.getDeviceList().getDevices().get(0));
        tapWindow(3, 400);
        // Dragging the window 50 px past the grid's bottom closes it.
        drag(page.getPagedDragDropGrid(), to[0], to[1], to[0], page.getPagedDragDropGrid().getHeight() + 50, true);
        assertNull(page.getDeviceList().getDevices().get(3));

        tapWindow(1, 400);
        // The two taps on window 1 are 150 ms apart in event time, which makes them a double tap
        // and switches the grid to one window.
        tapWindow(1, 550);
        idle();
        assertEquals(1, page.getWindowController().getWindowNum());
        View grid = page.getPagedDragDropGrid();
        // A right-to-left swipe across the single-window grid is expected to land on page 2.
        drag(grid, grid.getWidth() * 0.9f, 50, grid.getWidth() * 0.1f, 50, false);
        assertEquals(2, page.getPagedDragDropGrid().getCurrentPage());

        tap(view(R.id.playback_ll_playback_params));
        // Opened from the params bar, the form allows one channel, and the 201 answer plays it in
        // the selected window.
        assertEquals(ChoiceMode.SINGLE, shadowOf(activity).peekNextStartedActivityForResult().intent.getSerializableExtra("choiceMode"));
        answer(201, channel("um1000a", 0, "Cam 1"));
        int window = page.getWindowController().getSelectedPosition();
        waitFor(() -> playing(window) && "Cam 1".equals(page.getDeviceList().getDevices().get(window).getDevicename()));
    }

    @Test
    public void bottomMenuActsOnTheSelectedWindow() throws Exception {
        AppState.screenWidth = -1; // as on a fresh start, before the main window takes the size
        searchThree();
        ViewGroup buttons = (ViewGroup) ((ViewGroup) view(R.id.hscroll_layout)).getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            // Each shown menu button must have a laid-out width even though screenWidth starts at
            // -1.
            assertTrue(buttons.getChildAt(i).getVisibility() == View.GONE || buttons.getChildAt(i).getWidth() > 0);
        }
        PlayerCore core = player(0);
        tap(view(R.id.menu_pause));
        // Each tap on pause toggles the selected window's player.
        assertTrue(core.IsPausing);
        tap(view(R.id.menu_pause));
        assertFalse(core.IsPausing);
        tap(view(R.id.menu_sound));
        assertFalse(core.GetIsVoicePause());
        tap(view(R.id.menu_capture));
        assertEquals("Picture saved", ShadowToast.getTextOfLatestToast());
        // The capture is saved as a .jpg in the picture folder under the app's external files
        // directory.
        assertTrue(new File(activity.getExternalFilesDir(null), "picture").list()[0].endsWith(".jpg"));
        tap(view(R.id.menu_record));
        // The first record tap starts recording and the second stops it, writing an .mp4 to the
        // video folder.
        assertTrue(core.GetIsSnapVideo());
        tap(view(R.id.menu_record));
        assertTrue(new File(activity.getExternalFilesDir(null), "video").list()[0].endsWith(".mp4"));

        tap(view(R.id.playback_iv_menu_rewind_speed));
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.publico_lv_list)).performItemClick(null, 3, 3);
        waitFor(() -> label(0).equals("Cam 1  Playing (-x4)"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        tap(view(R.id.playback_iv_menu_forward_speed));
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.publico_lv_list)).performItemClick(null, 4, 4);
        waitFor(() -> label(0).equals("Cam 1  Playing (x16)"));

        tap(view(R.id.menu_digitalZoom));
        assertEquals(1, page.getWindowController().getWindowNum());
        // Digital zoom shows a single window with a PhotoViewAttacher on it; a second tap returns
        // to four windows.
        assertTrue(page.photoViewer instanceof PhotoViewAttacher);
        tap(view(R.id.menu_digitalZoom));
        assertEquals(4, page.getWindowController().getWindowNum());

        tap(view(R.id.menu_close));
        waitFor(() -> page.getDeviceList().getDevices().isEmpty());
        // Close empties the device list and leaves the player in state 4.
        assertEquals(4, core.PlayCoreGetCameraPlayerState());
        tap(view(R.id.playback_iv_menu_jump_preview));
        assertTrue(page.isHidden());
        // The preview button hides the playback page and shows PreviewFragment.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("PreviewFragment").isVisible());
    }
}
