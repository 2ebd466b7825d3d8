/*
 * Exercises the device manager page inside MainActivity. openPage gives the SDK one online and one
 * offline device, and puts three entries on the account, including Gate, whose serial the SDK does
 * not list. It then opens the page by matching the side menu label and waits until the list shows
 * the account order. Tests drive the list with synthesized finger gestures, namely a pull, a
 * long-press drag and a long press in place. They then check icons, order, dialogs, stored files
 * and what is passed to other screens.
 */
package com.taltalia.eye.device.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Player.web.websocket.ClientCore;
import com.ramona0.eye.R;
import com.taltalia.eye.device.view.fragment.DeviceManageFragment;
import com.taltalia.eye.main.view.MainActivity;
import com.taltalia.eye.preview.view.fragment.PreviewFragment;
import com.taltalia.eye.publico.entity.Device;
import com.taltalia.eye.publico.widget.XRefreshView.XRefreshView;
import com.velvelix.mvpart.util.FileUtils;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import dispatch.EventDispatcher;
import event.DeviceUpdateEvent;

import static com.taltalia.eye.device.view.DevicePages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device manager page in the main window, on devices of the account server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceManageTest {
    /**
     * The controller is kept, not just the activity, so a test can pause and resume the window.
     */
    private ActivityController<MainActivity> main;
    private DeviceManageFragment page;
    private ListView list;
    /**
     * Gate's node id lets a test delete it from the account behind the page's back.
     */
    private int gate;

    @Before
    public void openPage() throws Exception {
        cameras("device um1000a 192.0.2.10 5801 admin good 2 online lan",
                "device um2000b 192.0.2.11 5801 admin good 1 offline lan");
        clearAccount();
        onAccount("Cam", "um1000a", 2);
        onAccount("Cam 2", "um2000b", 1);
        gate = onAccount("Gate", "um3000c", 1);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup menu = main.get().findViewById(R.id.main_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            // The entry is found by its label, so the test does not depend on the menu's order.
            if (((TextView) menu.getChildAt(i)).getText().toString().equals(main.get().getString(R.string.devmmanager_menu))) {
                menu.getChildAt(i).performClick();
            }
        }
        page = (DeviceManageFragment) main.get().getSupportFragmentManager().findFragmentByTag("DeviceManageFragment");
        list = page.getView().findViewById(R.id.devlist);
        // The list loads asynchronously, so the page is ready only once all three names appear in
        // account order.
        waitFor(() -> names().equals(Arrays.asList("Cam", "Cam 2", "Gate")));
    }

    @After
    public void leaveNoDevices() {
        clearAccount();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // This reads the adapter's Device items rather than the row views, so it also counts
            // rows that are not laid out.
            names.add(((Device) list.getItemAtPosition(i)).getDevicename());
        }
        return names;
    }

    private CommonTitleBar bar() {
        return page.getView().findViewById(R.id.publico_titlebar);
    }

    private int icon(int row) {
        ImageView icon = list.getChildAt(row).findViewById(R.id.iv_icon);
        // row indexes the list's current child views, so it only works for rows on screen.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /** A finger on the list: down at y1, held (long) or not, moved to y2, lifted. */
    private void touch(View view, float y1, boolean hold, float y2) {
        // All events share down time t. The optional hold idles the looper 20 ms past the
        // long-press timeout, so the press counts as long before any move. Then ten moves 20 ms
        // apart step evenly from y1 to y2; a pull from 10 to 600 moves 59 px per step.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y1, 0));
        if (hold) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 20));
        }
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100, y1 + (y2 - y1) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, y2, 0));
    }

    private float rowY(int row) {
        View child = list.getChildAt(row);
        // Gives the vertical centre of a laid-out row in the list's own coordinates.
        return child.getTop() + child.getHeight() / 2f;
    }

    @Test
    public void listsTheDevicesWithTheirStateAndPullRefreshes() throws Exception {
        // The online device gets the _on icon and the offline one the plain icon. Marking um2000b
        // online and pulling from 10 to 600 starts a refresh, after which row 1 shows online.
        assertEquals(R.drawable.devicelist_icon_devicdvr_on, icon(0));
        assertEquals(R.drawable.devicelist_icon_devicdvr, icon(1));
        cameras("device um1000a 192.0.2.10 5801 admin good 2 online lan",
                "device um2000b 192.0.2.11 5801 admin good 1 online lan");
        XRefreshView refresh = page.getView().findViewById(R.id.xrefreshview);
        touch(refresh, 10, false, 600);
        assertTrue(refresh.isRefreshing());
        waitFor(() -> !refresh.isRefreshing());
        assertEquals(R.drawable.devicelist_icon_devicdvr_on, icon(1));
    }

    @Test
    public void draggedOrderIsSavedAndComesBack() {
        // A long press on Cam dragged to row 2 moves it to the end. Reloading from the account
        // keeps that order, so the order is stored, not just shown.
        touch(list, rowY(0), true, rowY(2));
        assertEquals(Arrays.asList("Cam 2", "Gate", "Cam"), names());
        page.loadDeviceList(true);
        waitFor(() -> !((XRefreshView) page.getView().findViewById(R.id.xrefreshview)).isRefreshing());
        assertEquals(Arrays.asList("Cam 2", "Gate", "Cam"), names());
    }

    @Test
    public void deleteAfterConfirmRemovesTheDeviceAndItsFilesOrSaysItFailed() throws Exception {
        File root = new File(FileUtils.getStoragePath(main.get()));
        // Deleting Cam must remove "Cam 1" and its file but leave "Cam 2 1", whose name also
        // begins with "Cam".
        File own = new File(root, "Cam 1");
        File other = new File(root, "Cam 2 1");
        assertTrue(own.mkdirs() && other.mkdirs() && new File(own, "a.jpg").createNewFile());

        touch(list, rowY(0), true, rowY(0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast(R.string.delete_succeed);
        assertEquals(Arrays.asList("Cam 2", "Gate"), names());
        assertFalse(own.exists());
        assertTrue(other.exists());
        assertNull(loaded("Cam"));

        // Gate is removed from the account directly, so the page's own delete of it fails and the
        // list still shows it.
        ClientCore.getInstance().deleteDevice(gate);
        touch(list, rowY(1), true, rowY(1));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast(R.string.delete_failed);
        assertEquals(Arrays.asList("Cam 2", "Gate"), names());
    }

    @Test
    public void menusOpenTheFormsAndChangesShowOnReturn() {
        later();
        // The left button toggles the main menu. The right button opens a dialog whose two entries
        // start the add form and the LAN search.
        bar().getLeftImageButton().performClick();
        assertTrue(main.get().isMenuVisible());
        bar().getLeftImageButton().performClick();
        assertFalse(main.get().isMenuVisible());

        int[] entries = {R.id.ll_manual_add, R.id.ll_online_dev};
        Class<?>[] screens = {AddDeviceActivity.class, SearchOnlineDevActivity.class};
        for (int i = 0; i < 2; i++) {
            later();
            bar().getRightImageButton().performClick();
            ShadowDialog.getLatestDialog().findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        }

        // The event carries only the id and the new name. The adapter item changes at once, and
        // the row text changes after the looper runs.
        Device renamed = new Device();
        renamed.setDeviceId(((Device) list.getItemAtPosition(2)).getDeviceId());
        renamed.setDevicename("Side gate");
        EventDispatcher.getDefault().postSticky(new DeviceUpdateEvent(renamed));
        assertEquals("Side gate", ((Device) list.getItemAtPosition(2)).getDevicename());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Side gate", ((TextView) list.getChildAt(2).findViewById(R.id.tv_dev_name)).getText().toString());
        // A device added while the page is away appears after pause and resume, so the page
        // reloads on resume.
        onAccount("Door", "um1000a", 1);
        main.pause().resume();
        waitFor(() -> names().contains("Door"));
    }

    @Test
    public void tappedDeviceOpensItsFormAndItsPreview() {
        later();
        // Tapping a row starts the form for a result, with the Device in the "device" extra.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent edit = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        assertEquals("Cam", ((Device) edit.getSerializableExtra("device")).getDevicename());

        AddDeviceActivity form = Robolectric.buildActivity(AddDeviceActivity.class, edit).setup().get();
        later();
        // The form's preview button sets its result. Passing that back to the main window shows
        // the preview with two windows. Window 1 is named "Cam 2" but has Cam's serial um1000a, so
        // it comes from Cam, not from the account device of that name.
        form.findViewById(R.id.to_preview).performClick();
        shadowOf(main.get()).receiveResult(edit, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        PreviewFragment preview = (PreviewFragment) main.get().getSupportFragmentManager().findFragmentByTag("PreviewFragment");
        assertTrue(preview.isVisible());
        Map<Integer, Device> windows = preview.getDeviceList().getDevices();
        assertEquals(2, windows.size());
        assertEquals("Cam 2", windows.get(1).getDevicename());
        assertEquals("um1000a", windows.get(1).getSerial());
    }
}
