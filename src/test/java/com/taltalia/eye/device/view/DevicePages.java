package com.taltalia.eye.device.view;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.Player.Source.TFileListNode;
import com.Player.web.websocket.ClientCore;
import com.taltalia.eye.publico.entity.Device;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;
import com.ramona0.eye.R;
import com.velvelix.mvpart.util.ClickUtils;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import repository.DeviceRepository;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the device page tests share: the stand-in's devices, waiting, the title bar, toasts. */
public class DevicePages {

    /** Gives the SDK stand-in these devices (lines of its devices file). */
    public static void cameras(String... lines) throws Exception {
        File file = File.createTempFile("eye-devices", ".txt");
        file.deleteOnExit();
        try (FileWriter out = new FileWriter(file)) {
            out.write(String.join("\n", lines) + "\n");
        }
        System.setProperty("eye.devices", file.getPath());
    }

    /** Empties the account server's list. */
    static void clearAccount() {
        for (TFileListNode node : ClientCore.getInstance().getNodeList()) {
            ClientCore.getInstance().deleteDevice(node.dwNodeId);
        }
    }

    /** Puts a P2P device on the account server's list; returns its node id. */
    static int onAccount(String name, String uid, int channels) {
        return ClientCore.getInstance().addDevice(name, 1009, 2, uid, "", 0, "admin", "good", channels, 2, null);
    }

    /** The account's device of that name, as the pages load it. */
    static Device loaded(String name) {
        final AtomicReference<List> list = new AtomicReference<>();
        DeviceRepository.getInstance().loadDevices(true, new LoadListenerImpl() {
            @Override
            public void onSuccess(Object data) {
                list.set((List) data);
            }
        });
        waitFor(() -> list.get() != null);
        for (Object o : list.get()) {
            if (name.equals(((Device) o).getDevicename())) {
                return (Device) o;
            }
        }
        return null;
    }

    /** Runs the main looper, its clock too, until the condition holds (background work included). */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A tap elsewhere, so the next tap is no double tap. */
    static void later() {
        ClickUtils.isFastClick(-1);
    }

    static CommonTitleBar titleBar(Activity activity) {
        return (CommonTitleBar) activity.findViewById(R.id.publico_titlebar);
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void waitForToast(int resId) {
        String text = RuntimeEnvironment.getApplication().getString(resId);
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }
}
