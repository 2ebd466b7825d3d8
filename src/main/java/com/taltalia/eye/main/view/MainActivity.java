/*
 * Hosts four page fragments in one container and builds a side menu entry for each, at the same
 * index as the page in the pages list. switchFragment hides the shown page and shows or adds the
 * target in one immediate transaction. A new instance of a page class replaces the old one in the
 * list, so the menu and events then reach the new instance. An OpenFragmentEvent from
 * EventDispatcher selects a page by its simple class name. The menu is a plain view whose
 * visibility drives toggleMenu and Back.
 */
package com.taltalia.eye.main.view;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.hjq.toast.ToastUtils;
import com.ramona0.eye.R;
import com.taltalia.eye.device.view.fragment.DeviceManageFragment;
import com.taltalia.eye.file.view.fragment.FileManageFragment;
import com.taltalia.eye.playback.view.fragment.PlaybackFragment;
import com.taltalia.eye.preview.view.fragment.PreviewFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import app.preview.state.SystemUtils;
import cache.PlaybackCache;
import dispatch.EventDispatcher;
import event.OpenFragmentEvent;

/**
 * The main window: one page at a time (device manager, live preview, playback, local files), and
 * a side menu that switches between them.
 */
public class MainActivity extends FragmentActivity {

    /**
     * Told each time a page has been switched in.
     */
    public interface OnContentShowCompletedListener {
        /**
         * The default does nothing, so a listener overrides only when it needs the callback.
         */
        default void onContentShowCompleted() {
        }
    }

    /**
     * The slot index matches the order of the menu items. switchFragment can swap a slot's
     * instance.
     */
    private final List<Fragment> pages = new ArrayList<>();
    private LinearLayout menu;
    /**
     * The page now shown; null before the first switch or after its instance is replaced.
     */
    private Fragment current;
    private OnContentShowCompletedListener contentShowCompletedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // The pages size their menus from the screen size kept in AppState.
        SystemUtils.getScreenSize(this);
        menu = findViewById(R.id.main_menu);
        addPage(R.string.devmmanager_menu, new DeviceManageFragment());
        addPage(R.string.real_preview_menu, new PreviewFragment());
        addPage(R.string.playback_title, new PlaybackFragment());
        addPage(R.string.filemanager_menu, new FileManageFragment());
        // Registered here so onOpenFragment receives events; this is undone in onDestroy.
        EventDispatcher.getInstance().register(this);
        if (!pages.isEmpty()) {
            switchFragment(pages.get(0));
        }
    }

    private void addPage(int titleRes, Fragment page) {
        // The index is captured rather than the fragment, so a tap reads pages.get(index) when it
        // happens and reaches any replacement instance.
        final int index = pages.size();
        pages.add(page);
        TextView item = new TextView(this);
        item.setText(titleRes);
        item.setTextColor(getResources().getColor(R.color.white));
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // 16dp converted to pixels; at density 2.0 this gives 32.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        item.setPadding(padding, padding, padding, padding);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenu();
                switchFragment(pages.get(index));
            }
        });
        menu.addView(item);
    }

    /**
     * Shows the page. A new instance of a page the menu has takes that page's place.
     */
    public void switchFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < pages.size(); i++) {
            Fragment page = pages.get(i);
            // Example: passing a new PreviewFragment finds the old one in slot 1, removes it if
            // added, and puts the new instance in slot 1.
            if (page != fragment && page.getClass() == fragment.getClass()) {
                if (page.isAdded()) {
                    transaction.remove(page);
                }
                // Clearing current keeps the hide step below from acting on a fragment this
                // transaction removes.
                if (current == page) {
                    current = null;
                }
                pages.set(i, fragment);
            }
        }
        // The previous page is hidden, not removed, so its views and state stay for the next
        // switch back.
        if (current != null && current != fragment) {
            transaction.hide(current);
        }
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            // The fragment tag is the simple class name, the same string onOpenFragment matches
            // against.
            transaction.add(R.id.main_content, fragment, fragment.getClass().getSimpleName());
        }
        // Committing now runs the change before the listener is called. Allowing state loss avoids
        // an exception after the state is saved, at the cost that the change may not survive a
        // restore.
        transaction.commitNowAllowingStateLoss();
        current = fragment;
        if (contentShowCompletedListener != null) {
            // Called after every switch, including a switch to the page already shown.
            contentShowCompletedListener.onContentShowCompleted();
        }
    }

    public void setOnContentShowCompletedListener(OnContentShowCompletedListener listener) {
        this.contentShowCompletedListener = listener;
    }

    /**
     * Delivered on the main thread. The first page whose simple class name matches is shown; with
     * no match nothing happens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenFragment(OpenFragmentEvent event) {
        for (Fragment page : pages) {
            if (page.getClass().getSimpleName().equals(event.getFragmentName())) {
                switchFragment(page);
                return;
            }
        }
    }

    public void toggleMenu() {
        if (isMenuVisible()) {
            hideMenu();
        } else {
            // openDrawer also raises the menu above the content so it draws on top.
            openDrawer();
        }
    }

    public void openDrawer() {
        menu.setVisibility(View.VISIBLE);
        menu.bringToFront();
    }

    public void hideMenu() {
        menu.setVisibility(View.GONE);
    }

    public boolean isMenuVisible() {
        return menu.getVisibility() == View.VISIBLE;
    }

    /**
     * While a page is dragging its windows the menu stays closed.
     */
    public void setTabVisible(boolean visible) {
        // Passing true does not reopen the menu.
        if (!visible) {
            hideMenu();
        }
    }

    /**
     * Landscape play: the menu closes and the given bar, if any, shows.
     */
    public void showFullscreenBar(View bar) {
        hideMenu();
        if (bar != null) {
            bar.setVisibility(View.VISIBLE);
        }
    }

    public void showPortraitBar(View bar) {
        if (bar != null) {
            bar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Warns once per run that video is played over mobile data.
     */
    public static void showNetworkTip(Context context) {
        // The flag is a static in PlaybackCache, so it lasts as long as the process.
        PlaybackCache.networkTipShown = true;
        ToastUtils.show(R.string.network_tip_mobile);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open menu; only a closed menu lets the default Back behaviour run.
        if (isMenuVisible()) {
            hideMenu();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Unregistered here to match the register call in onCreate.
        EventDispatcher.getInstance().unregister(this);
        super.onDestroy();
    }
}
