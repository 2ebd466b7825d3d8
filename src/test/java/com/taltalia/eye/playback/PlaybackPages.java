package com.taltalia.eye.playback;

import android.content.Intent;
import android.os.Looper;

import com.taltalia.eye.main.view.MainActivity;
import com.taltalia.eye.playback.view.fragment.PlaybackFragment;
import com.taltalia.eye.publico.entity.Device;

import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import dispatch.EventDispatcher;
import event.OpenFragmentEvent;
import presenter.PlaybackPresenter;

import static org.robolectric.Shadows.shadowOf;

/** What the playback tests share: channels, the page, the search form's answer, taps. */
class PlaybackPages {

    /** Channel ch (0-based) of a P2P device, as the channel picker returns it. */
    static Device channel(String uid, int ch, String name) {
        Device device = new Device(uid, "admin", "good");
        device.setDeviceId(uid + "-" + ch);
        device.setDevicename(name);
        device.getPlaynode().connecParams = "DevId=" + uid + ",DevUser=admin,DevPwd=good,DevChNo=" + ch + ",DevStreamNo=0";
        device.getPlaynode().dev_ch_no = ch;
        return device;
    }

    /** Shows the playback page from the main window's menu. */
    static PlaybackFragment openPage(MainActivity activity) {
        PlaybackPresenter.isPicMode = false;
        EventDispatcher.getDefault().post(new OpenFragmentEvent("PlaybackFragment"));
        idle();
        return (PlaybackFragment) activity.getSupportFragmentManager().findFragmentByTag("PlaybackFragment");
    }

    /**
     * Answers the search form the page started, in Android's order of calls when the user picks the
     * day in the form's full-screen calendar: the page pauses under the form, stops under the
     * calendar, starts again when it closes, then gets the answer and resumes.
     */
    static void answerForm(ActivityController<MainActivity> page, int code, String day, Device... channels) {
        Intent form = shadowOf(page.get()).getNextStartedActivityForResult().intent;
        page.pause().stop().restart();
        shadowOf(page.get()).receiveResult(form, code, new Intent().putExtra("fileType", 255).putExtra("searchDate", day)
                .putExtra("selectedDevices", new ArrayList<>(Arrays.asList(channels))));
        page.resume();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the clock pass the double-tap guard of the buttons, then taps. */
    static void tap(android.view.View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        com.velvelix.mvpart.util.ClickUtils.isFastClick(-1);
        view.performClick();
        idle();
    }
}
