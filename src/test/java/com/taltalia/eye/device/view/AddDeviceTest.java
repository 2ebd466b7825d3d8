/*
 * Exercises the add and edit device form, the QR scanner and the LAN search under Robolectric.
 * Each test builds a screen from an intent, fills fields with type, and presses the title bar's
 * save button through save. It then waits for the expected toast and checks the screen and the
 * account, which loaded reads back through the device repository. setUp gives the SDK two devices
 * by serial and empties both the account and the form's shared name set, so one test's devices
 * never reach another. The After step clears the account again.
 */
package com.taltalia.eye.device.view;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ramona0.eye.R;
import com.taltalia.eye.device.view.fragment.DeviceManageFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import event.DeviceUpdateEvent;

import static com.taltalia.eye.device.view.DevicePages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The add / edit form, the QR scanner and the LAN search, on cameras given to the SDK stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {

    @Before
    public void setUp() throws Exception {
        // These lines set the channel count the form later shows. um1000a reports 4, so a device
        // added or edited with that serial ends up with 4 channels even when its account entry
        // said 2.
        cameras("device um1000a 192.0.2.10 5801 admin good 4 online lan 10",
                "device um2000b 192.0.2.11 5802 admin good 1 online lan");
        // deviceNames is static state shared with DeviceManageFragment, and the form refuses any
        // name already in it; clearing it keeps one test's names from failing the next.
        DeviceManageFragment.deviceNames.clear();
        clearAccount();
    }

    @After
    public void leaveNoDevices() {
        clearAccount();
    }

    private static AddDeviceActivity form(Intent intent) {
        // setup() runs create, start and resume, so the form has read its intent extras and bound
        // its views before the test types into it.
        return Robolectric.buildActivity(AddDeviceActivity.class, intent).setup().get();
    }

    private static void save(Activity form) {
        // Without this, the press could fall inside the fast-click window of the previous one and
        // be dropped, and the awaited toast would never come.
        later();
        titleBar(form).getRightImageButton().performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void addsBySerialAfterItsChecksAndRefusesBadFormsAndDevices() {
        AddDeviceActivity form = form(new Intent());
        type(form, R.id.et_serial, "um1000a");
        type(form, R.id.et_pwd, "good");
        // Serial and password are filled but the name is empty, so the name check is the one that
        // fails.
        save(form);
        waitForToast(R.string.input_device_name);
        // A name of only spaces is refused with the same toast as an empty name.
        type(form, R.id.et_name, "   ");
        save(form);
        waitForToast(R.string.input_device_name);
        DeviceManageFragment.deviceNames.add("Hall");
        type(form, R.id.et_name, "Hall");
        save(form);
        waitForToast(R.string.devicename_already_exist);

        // With a fresh name, the password "wrong" does not match the "good" in the device line, so
        // adding fails and nothing reaches the account.
        type(form, R.id.et_pwd, "wrong");
        type(form, R.id.et_name, "Porch");
        save(form);
        waitForToast(R.string.add_failed);
        assertNull(loaded("Porch"));

        // After a successful add, the name field is locked, the preview button appears, and the
        // channel field shows the device's 4.
        type(form, R.id.et_pwd, "good");
        save(form);
        waitForToast(R.string.add_succeed);
        assertFalse(form.findViewById(R.id.et_name).isEnabled());
        assertEquals(View.VISIBLE, form.findViewById(R.id.to_preview).getVisibility());
        assertEquals("4", text(form, R.id.et_chanel));
        assertEquals(4, loaded("Porch").getChannels());
        assertTrue(DeviceManageFragment.deviceNames.contains("Porch"));
    }

    @Test
    public void ipFormRefusesBadAddressAndPort() {
        AddDeviceActivity form = form(new Intent());
        later();
        // Item 1 of the device type dialog switches the form to address entry, showing the server
        // field and filling the default port 5801.
        form.findViewById(R.id.et_devtype).performClick();
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.lv_adddev);
        shadowOf(types).performItemClick(1);
        assertEquals("5801", text(form, R.id.et_server_port));
        assertEquals(View.VISIBLE, form.findViewById(R.id.et_server).getVisibility());

        type(form, R.id.et_name, "Yard");
        // The last group, 300, is above 255, so the address is refused before the port is checked.
        type(form, R.id.et_server, "192.168.1.300");
        save(form);
        waitForToast(R.string.IP_DNSS_address_error);
        type(form, R.id.et_server, "192.0.2.10");
        // 70000 is above the highest TCP port, 65535.
        type(form, R.id.et_server_port, "70000");
        save(form);
        waitForToast(R.string.key_invalid_port);
    }

    @Test
    public void editsAndSavesADevice() {
        onAccount("Shed", "um1000a", 2);
        // Opened with an existing device, the form starts read-only. The first save press only
        // switches it to edit mode, enabling the name and setting the modify title.
        AddDeviceActivity form = form(new Intent().putExtra("device", loaded("Shed")));
        assertFalse(form.findViewById(R.id.et_name).isEnabled());
        save(form);
        assertTrue(form.findViewById(R.id.et_name).isEnabled());
        assertEquals(form.getString(R.string.modify_dev), titleBar(form).getCenterTextView().getText().toString());

        type(form, R.id.et_name, "Barn");
        later();
        // Leaving with an unsaved name change asks for confirmation. Dismissing that dialog keeps
        // the form and its typed name.
        titleBar(form).getLeftImageButton().performClick();
        assertEquals(form.getString(R.string.dev_ignore_save_prompt),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // The second press saves. The name locks again, the 2 channels from the account become the
        // device's 4, and a sticky DeviceUpdateEvent carries the new name to listening pages.
        save(form);
        waitForToast(R.string.modify_success);
        assertFalse(form.findViewById(R.id.et_name).isEnabled());
        assertEquals("4", text(form, R.id.et_chanel));
        assertEquals(4, loaded("Barn").getChannels());
        assertEquals("Barn", EventBus.getDefault().getStickyEvent(DeviceUpdateEvent.class).getDevice().getDevicename());
    }

    @Test
    public void scannedQrImageFillsTheSerial() throws Exception {
        // With the camera permission already granted, touching the scan icon opens the scanner
        // directly instead of asking for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AddDeviceActivity form = form(new Intent());
        EditText serial = form.findViewById(R.id.et_serial);
        long now = SystemClock.uptimeMillis();
        // The touch lands two pixels inside the right padding edge, on the drawable at the end of
        // the serial field, which starts the scanner for a result.
        serial.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                serial.getWidth() - serial.getPaddingRight() - 2, serial.getHeight() / 2f, 0));
        Intent scan = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(QrCodeScanActivity.class.getName(), scan.getComponent().getClassName());

        // Builds a real 200 by 200 QR image of a serial, with set modules black and the rest
        // white, and saves it as a temporary PNG.
        BitMatrix code = new QRCodeWriter().encode("um5678efgh", BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                image.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        File png = File.createTempFile("qrcode", ".png");
        ImageIO.write(image, "png", png);
        QrCodeScanActivity scanner = Robolectric.buildActivity(QrCodeScanActivity.class, scan).setup().get();
        scanner.findViewById(R.id.btn_scan_picture).performClick();
        // The picture button asks for an image with ACTION_GET_CONTENT. Returning the PNG's file
        // URI makes the scanner decode that picture.
        Intent pick = shadowOf(scanner).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // Decoding may run off the main thread, so waitFor keeps the looper running until the
        // scanner finishes.
        waitFor(scanner::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());

        // Handing the scanner's result to the form's pending request writes the decoded serial
        // into the field.
        shadowOf(form).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        assertEquals("um5678efgh", serial.getText().toString());
    }

    @Test
    public void scannerRefusesCodesThatAreNoValidUid() {
        QrCodeScanActivity scanner = Robolectric.buildActivity(QrCodeScanActivity.class).setup().get();
        scanner.onDecode("");
        waitForToast(R.string.device_qr_scan_failure);
        // Each of these codes is refused with the invalid-code dialog, and its positive button
        // closes the dialog.
        for (String code : new String[]{"um0000", "um12 34", "ab1234"}) {
            scanner.onDecode(code);
            Dialog tip = ShadowDialog.getLatestDialog();
            assertEquals(scanner.getString(R.string.device_qr_error_invalid),
                    ((TextView) tip.findViewById(R.id.tv_content)).getText().toString());
            tip.findViewById(R.id.positiveButton).performClick();
            assertFalse(tip.isShowing());
        }
        // The scanner stays open, so no refused code is returned to the caller.
        assertFalse(scanner.isFinishing());
    }

    @Test
    public void lanSearchListsDevicesAndOpensTheFilledForm() {
        SearchOnlineDevActivity search = Robolectric.buildActivity(SearchOnlineDevActivity.class).setup().get();
        // The list fills asynchronously with the two devices of the device file. Tapping row 1
        // starts the form for a result, prefilled with that device's address, port and type entry
        // 1.
        waitFor(() -> search.devListView.getCount() == 2);
        shadowOf(search.devListView).performItemClick(1);
        Intent next = shadowOf(search).getNextStartedActivityForResult().intent;
        AddDeviceActivity form = form(next);
        assertEquals("192.0.2.11", text(form, R.id.et_server));
        assertEquals("5802", text(form, R.id.et_server_port));
        assertEquals(form.getResources().getStringArray(R.array.devType)[1], text(form, R.id.et_devtype));

        ConnectivityManager network = (ConnectivityManager) search.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a refresh shows the no-wifi toast and leaves the list empty.
        shadowOf(network).setActiveNetworkInfo(null);
        later();
        titleBar(search).getRightImageButton().performClick();
        waitForToast(R.string.device_search_lan_dev_no_wifi);
        assertEquals(0, search.devListView.getCount());
    }
}
