/*
 * Runs the playback page inside MainActivity, driven by an ActivityController, on device,
 * recording and picture lines seeded through DevicePages.cameras. It covers picture mode, playback
 * opened from an alarm's arguments, and rotation. open seeds the cameras, then builds the activity
 * and shows the page. The tests then tap the page's buttons, answer the search form with
 * answerForm, and poll window 0's label through waitFor. PlaybackPresenter.isPicMode is a static
 * flag shared by all tests, so recordMode clears it after each one.
 */
package com.taltalia.eye.playback;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ramona0.eye.R;
import com.taltalia.eye.main.view.MainActivity;
import com.taltalia.eye.playback.view.fragment.PlaybackFragment;
import com.taltalia.eye.publico.entity.AlarmEntity;
import com.taltalia.eye.publico.widget.timescaleshaft.TimeScaleShaft;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import common.PlaybackConfig;
import presenter.PlaybackPresenter;
import state.AppState;

import static com.taltalia.eye.playback.PlaybackPages.answerForm;
import static com.taltalia.eye.playback.PlaybackPages.channel;
import static com.taltalia.eye.device.view.DevicePages.cameras;
import static com.taltalia.eye.playback.PlaybackPages.idle;
import static com.taltalia.eye.playback.PlaybackPages.openPage;
import static com.taltalia.eye.playback.PlaybackPages.tap;
import static com.taltalia.eye.device.view.DevicePages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Picture mode (job 5), alarm playback (job 7) and rotation (job 8) of the playback page. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackModesTest {
    /**
     * Kept for the lifecycle steps of answerForm and for configurationChange when rotating.
     */
    private ActivityController<MainActivity> controller;
    private PlaybackFragment page;

    /**
     * Seeds the cameras before the activity is set up, then shows the page; both fields are
     * replaced on every call.
     */
    private void open(String... devices) throws Exception {
        cameras(devices);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        page = openPage(controller.get());
    }

    @After
    public void recordMode() {
        // The static flag outlives the test, so a picture-mode test would otherwise leave later
        // tests searching pictures.
        PlaybackPresenter.isPicMode = false;
    }

    private String label() {
        // Window 0's name text carries the channel name, the play state and, in picture mode, the
        // picture index.
        return ((TextView) page.getPagedDragDropGrid().getItemView(0).findViewById(R.id.device_name)).getText().toString();
    }

    private void tapMenu(int id) {
        tap(page.getView().findViewById(id));
    }

    @Test
    public void picturesAreListedShownSteppedAndSaved() throws Exception {
        open("device um1000a 192.0.2.10 5801 admin good 4 online lan", "picture um1000a 1 2024-05-01T08:00:00",
                "picture um1000a 1 2024-05-01T08:00:10", "picture um1000a 1 2024-05-01T08:00:20");
        // The photo button sets picture mode before the search form opens, so the form is started
        // with isPicMode true.
        tapMenu(R.id.playback_rb_photo);
        assertTrue(PlaybackPresenter.isPicMode);
        tap(((CommonTitleBar) page.getView().findViewById(R.id.publico_titlebar)).getRightImageButton());
        // peek leaves the intent queued for answerForm, which takes it with getNext.
        assertTrue(shadowOf(controller.get()).peekNextStartedActivityForResult().intent.getBooleanExtra("isPicMode", false));
        answerForm(controller, 200, "2024-05-01 00:00", channel("um1000a", 0, "Cam 1"));
        waitFor(() -> label().startsWith("Cam 1  Playing") && label().endsWith("/3"));
        TimeScaleShaft shaft = page.getView().findViewById(R.id.scalePanel);
        assertTrue(shaft.isPictureMode);
        // In picture mode the time axis holds one entry per seeded picture, three here.
        assertEquals(3, shaft.getTimeShaftData().size());

        tapMenu(R.id.menu_pause);
        waitFor(() -> label().startsWith("Cam 1  Paused"));
        // Steps back from whatever index playback paused on until the label reads 1/3.
        while (!label().endsWith("1/3")) {
            tapMenu(R.id.playback_iv_menu_pre_photo);
        }
        tapMenu(R.id.playback_iv_menu_pre_photo);
        // A further step back past the first picture only shows a toast.
        assertEquals("It's already the first picture", ShadowToast.getTextOfLatestToast());
        tapMenu(R.id.playback_iv_menu_next_photo);
        waitFor(() -> label().endsWith("2/3"));
        tapMenu(R.id.playback_iv_menu_next_photo);
        waitFor(() -> label().endsWith("3/3"));
        tapMenu(R.id.playback_iv_menu_next_photo);
        assertEquals("It's already the last picture", ShadowToast.getTextOfLatestToast());

        // The shown picture is saved from its download, which may still be arriving.
        File downloads = new File(PlaybackConfig.picDir);
        // Waits until all three downloads are on disk, so capture has a file to save.
        waitFor(() -> downloads.list() != null && downloads.list().length == 3);
        tapMenu(R.id.menu_capture);
        assertEquals("Picture saved", ShadowToast.getTextOfLatestToast());
        // In picture mode the capture lands in AppState's picture folder with a .jpeg name.
        assertTrue(new File(AppState.getPictureDir()).list()[0].endsWith(".jpeg"));
    }

    @Test
    public void alarmPlaybackSearchesFromTheAlarmTime() throws Exception {
        open("device um1000a 192.0.2.10 5801 admin good 4 online lan",
                "record um1000a 2 2024-05-01T08:00:00 2024-05-01T08:10:00 alarm");
        AlarmEntity alarm = new AlarmEntity();
        // The search date checked below is one minute earlier than this alarm time: minute 05
        // gives minute 04.
        alarm.alarm_time = "2024-05-01 08:05";
        Bundle args = new Bundle();
        args.putSerializable("devicelist", new ArrayList<>(Arrays.asList(channel("um1000a", 1, "Cam 2"))));
        args.putSerializable("messageInfo", alarm);
        page = new PlaybackFragment();
        page.setArguments(args);
        // Shown directly with its arguments instead of through the menu event, the way an alarm
        // message opens it.
        controller.get().switchFragment(page);
        // State 2 is the value PlaybackPageTest's playing helper also treats as playing.
        waitFor(() -> page.getDeviceList().getPlayers().get(0) != null
                && page.getDeviceList().getPlayers().get(0).PlayCoreGetCameraPlayerState() == 2);
        assertEquals("Cam 2  Playing", label());
        assertEquals("2024-05-01 08:04", page.getDeviceList().getSearchParams().get(0).getSearchDate());
    }

    private void rotate(String orientation) {
        // setQualifiers changes the resources' configuration; configurationChange hands that to
        // the activity, and idle runs the new layout.
        RuntimeEnvironment.setQualifiers(orientation);
        controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        idle();
    }

    @Test
    public void landscapeHidesTheBarsAndKeepsTheWindowsPlaying() throws Exception {
        open("device um1000a 192.0.2.10 5801 admin good 4 online lan",
                "record um1000a 1 2024-05-01T08:00:00 2024-05-01T08:10:00 timer");
        tap(((CommonTitleBar) page.getView().findViewById(R.id.publico_titlebar)).getRightImageButton());
        answerForm(controller, 200, "2024-05-01 00:00", channel("um1000a", 0, "Cam 1"));
        waitFor(() -> label().equals("Cam 1  Playing"));
        View grid = page.getPagedDragDropGrid();
        // The portrait height is kept to check the grid returns to it after rotating back.
        int height = grid.getHeight();
        View title = page.getView().findViewById(R.id.publico_titlebar);
        View params = page.getView().findViewById(R.id.playback_ll_playback_params);
        View shaft = page.getView().findViewById(R.id.scalePanel);
        rotate("+land");
        assertEquals(View.GONE, title.getVisibility());
        assertEquals(View.GONE, params.getVisibility());
        // Landscape turns the time axis background translucent, below half of the full 255 alpha
        // it has in portrait.
        assertTrue(shaft.getBackground().getAlpha() < 128);
        assertTrue(grid.getHeight() > 0);
        // The window must still play after the configuration change.
        waitFor(() -> label().equals("Cam 1  Playing"));
        rotate("+port");
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(View.VISIBLE, params.getVisibility());
        assertEquals(255, shaft.getBackground().getAlpha());
        assertEquals(height, grid.getHeight());
    }
}
