/*
 * Checks that MainActivity switches its shown page both from each side-menu row and from an
 * OpenFragmentEvent posted on the dispatcher, using visiblePage to find the one fragment not
 * hidden.
 */
package com.taltalia.eye.main.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ramona0.eye.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.Set;

import dispatch.EventDispatcher;
import event.OpenFragmentEvent;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The side menu has a row a page; each row shows its own page and closes the menu, and an
     * OpenFragmentEvent switches to the page it names.
     */
    @Test
    public void sideMenuSwitchesPages() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup menu = activity.findViewById(R.id.main_menu);
        Set<Class<?>> shown = new HashSet<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            // The menu is opened before each row, because clicking a row closes it again.
            activity.toggleMenu();
            assertTrue(activity.isMenuVisible());
            menu.getChildAt(i).performClick();
            ShadowLooper.idleMainLooper();
            assertFalse(activity.isMenuVisible());
            shown.add(visiblePage(activity).getClass());
        }
        // Four distinct fragment classes prove each row shows a different page.
        assertEquals(4, shown.size());

        // No looper idle follows the post, so the switch must be done by the time post returns.
        EventDispatcher.getInstance().post(new OpenFragmentEvent("DeviceManageFragment"));
        assertEquals("DeviceManageFragment", visiblePage(activity).getClass().getSimpleName());
    }

    private static Fragment visiblePage(MainActivity activity) {
        Fragment visible = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                // Fails if a second fragment is also not hidden; returns null when all are hidden.
                assertEquals(null, visible);
                visible = f;
            }
        }
        return visible;
    }
}
