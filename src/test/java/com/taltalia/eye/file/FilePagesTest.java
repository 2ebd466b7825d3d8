/*
 * Drives MainActivity's file page under Robolectric on three files written before each test: two
 * pictures stamped now and one second earlier, and a recording stamped two days back. The tests
 * read the page's grid and title, select cells with long clicks and touches, and delete behind a
 * confirm dialog. They also open the photo pager and local player from the intents the page
 * starts, and feed the pager's result back to the page. openFilePage must run after putFiles so
 * the page's scan finds the files. The bindings' fast-click guard means a second click on the same
 * button needs the main looper advanced first.
 */
package com.taltalia.eye.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ramona0.eye.R;
import com.taltalia.eye.file.view.PhotoPagerActivity;
import com.taltalia.eye.file.view.PlayLocalVideoActivity;
import com.taltalia.eye.main.view.MainActivity;
import com.velvelix.mvpart.util.FileUtils;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import event.OpenFragmentEvent;

/**
 * The file page through the real screens, on files put in the app's picture and video folders.
 */
@RunWith(RobolectricTestRunner.class)
public class FilePagesTest {
    /**
     * Milliseconds in a day; the recording is dated two days back so it falls under its own date
     * header, apart from the pictures.
     */
    private static final long DAY = 24L * 3600 * 1000;
    /**
     * Rewritten by putFiles before each test; tests check these files' existence after deletes and
     * compare their paths with what the grid and player hold.
     */
    private File pic1;
    private File pic2;
    private File video;

    @Before
    public void putFiles() throws Exception {
        // The page lists the same folders that FileUtils gives for this application context.
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        // pic1 is the newest file, so it sorts first and sits at grid position 3, right after the
        // first header row.
        pic1 = write(FileUtils.getPicturePath(context) + "a.jpg", "jpeg", now);
        pic2 = write(FileUtils.getPicturePath(context) + "b.jpg", "jpeg", now - 1000);
        // The recording's text holds key=value lines; the player later shows duration=5000 as a
        // total of "00:05".
        video = write(FileUtils.getVideoPath(context) + "c.mp4", "start=" + now + "\nduration=5000\n", now - 2 * DAY);
    }

    /** Lets the bindings' click debouncing re-arm before the next test. */
    @After
    public void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * Creates the parent folders, writes the text as UTF-8, and only then sets the modification
     * time, because the write itself would reset a time set earlier.
     */
    private static File write(String path, String text, long time) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        file.setLastModified(time);
        return file;
    }

    /**
     * Builds MainActivity through setup, asks it by name for the file page, and idles so the
     * fragment commits and its file scan lands before the caller reads the views.
     */
    private MainActivity openFilePage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOpenFragment(new OpenFragmentEvent("FileManageFragment"));
        ShadowLooper.idleMainLooper();
        return main;
    }

    /**
     * Works on any root holding the shared title bar, so it serves both the file page and the
     * photo pager's decor view.
     */
    private static String title(View root) {
        return ((CommonTitleBar) root.findViewById(R.id.publico_titlebar)).getCenterTextView().getText().toString();
    }

    /**
     * findFragmentByTag returns null if the page was never added, which makes this throw.
     */
    private static View page(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("FileManageFragment").getView();
    }

    @Test
    public void listsFilesUnderDateHeaders() {
        View page = page(openFilePage());
        // With nothing selected the title counts all files.
        assertEquals("File manager(3)", title(page));
        GridView grid = page.findViewById(R.id.sgv_file_file_grid);
        // Two days: header row, two pictures (one row), header row, the recording (one row).
        assertEquals(12, grid.getAdapter().getCount());
        // The grid has three columns and each header fills a whole row: cells 0-2 are the first
        // header, 3-5 the pictures (one empty), 6-8 the second header, 9-11 the recording.
        View header = grid.getAdapter().getView(6, null, grid);
        // Formatted in the default locale and time zone, as the page is expected to format its
        // headers.
        String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(video.lastModified()));
        assertEquals(day, ((TextView) header).getText().toString());
    }

    /** Detached with a file selected and attached again (its view made anew), the page lists the files again. */
    @Test
    public void listsFilesAgainWhenItsViewIsMadeAnew() {
        MainActivity main = openFilePage();
        GridView before = page(main).findViewById(R.id.sgv_file_file_grid);
        // Selects pic1 first, so the check covers a page that is rebuilt while in selection mode.
        before.getOnItemLongClickListener().onItemLongClick(before, null, 3, 0);
        Fragment files = main.getSupportFragmentManager().findFragmentByTag("FileManageFragment");
        // commitNow on detach destroys the fragment's view and attach builds a new one, with no
        // looper idle in between.
        main.getSupportFragmentManager().beginTransaction().detach(files).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(files).commitNow();
        GridView grid = page(main).findViewById(R.id.sgv_file_file_grid);
        assertEquals(12, grid.getAdapter().getCount());
        // The title counting all three files shows the rebuilt page has left selection mode.
        assertEquals("File manager(3)", title(page(main)));
    }

    /** A snapshot taken while another page is shown is listed when the file page is shown again. */
    @Test
    public void listsANewSnapshotWhenShownAgain() throws Exception {
        MainActivity main = openFilePage();
        // Switching pages hides the file page while the new snapshot is written.
        main.onOpenFragment(new OpenFragmentEvent("DeviceManageFragment"));
        write(FileUtils.getPicturePath(main) + "d.jpg", "jpeg", System.currentTimeMillis());
        main.onOpenFragment(new OpenFragmentEvent("FileManageFragment"));
        // Showing the page again must rescan the folder, so the title goes from 3 to 4.
        ShadowLooper.idleMainLooper();
        assertEquals("File manager(4)", title(page(main)));
    }

    @Test
    public void deletesAfterConfirmOnly() {
        View page = page(openFilePage());
        GridView grid = page.findViewById(R.id.sgv_file_file_grid);
        // A long click on position 3 selects pic1 and enters selection mode: the bottom menu
        // appears and the title counts the selected files instead.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 3, 0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_file_bottom_menu).getVisibility());
        assertEquals("File manager(1)", title(page));

        page.findViewById(R.id.iv_file_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        // The negative button dismisses the dialog and leaves the file in place.
        assertTrue(pic1.exists());

        // Advances one second so the delete button's fast-click guard accepts the second click.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        page.findViewById(R.id.iv_file_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // After the confirmed delete, idling runs the reload before the file, the toast and the
        // grid are checked.
        assertFalse(pic1.exists());
        assertEquals("Operation succeeded", ShadowToast.getTextOfLatestToast());
        // pic2 moves up into the first picture cell once pic1 is gone.
        assertEquals(pic2.getAbsolutePath(), ((com.taltalia.eye.publico.entity.FileItem) grid.getAdapter().getItem(3)).getPath());
    }

    @Test
    public void headersAndFilesHaveTheirOwnPlaceAfterADelete() {
        View page = page(openFilePage());
        GridView grid = page.findViewById(R.id.sgv_file_file_grid);
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 3, 0);
        // Past the fast-click window of another test's delete.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        page.findViewById(R.id.iv_file_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Header, the picture left, header, the recording: each row below the one before.
        View picture = cell(grid, 3);
        // Compares layout bounds so a stale row height or overlapping header after the reload
        // makes this fail.
        assertTrue(picture.getTop() >= cell(grid, 0).getBottom());
        assertTrue(cell(grid, 6).getTop() >= picture.getBottom());
        assertTrue(cell(grid, 9).getTop() >= cell(grid, 6).getBottom());

        float x = picture.getLeft() + picture.getWidth() / 2f;
        float y = picture.getTop() + picture.getHeight() / 2f;
        // A real down/up pair 50 ms apart at the cell's centre goes through the grid's own touch
        // handling rather than performItemClick.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
        // The tapped picture's check mark is selected and the recording's is not, so the tap
        // reached the right cell after the reload.
        assertTrue(cell(grid, 3).findViewById(R.id.iv_file_item_check).isSelected());
        assertFalse(cell(grid, 9).findViewById(R.id.iv_file_item_check).isSelected());
    }

    private static View cell(GridView grid, int position) {
        // getChildAt counts from the first visible position, so this returns null for a position
        // scrolled out of view.
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    @Test
    public void pagerShowsIndexDeletesAndPageReloads() {
        MainActivity main = openFilePage();
        GridView grid = page(main).findViewById(R.id.sgv_file_file_grid);
        grid.performItemClick(null, 3, 0);
        // Robolectric records the started intent without launching it, so the pager is built from
        // that same intent.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        PhotoPagerActivity pager = Robolectric.buildActivity(PhotoPagerActivity.class, intent).setup().get();
        // The pager counts every file, the recording included, so the first picture shows as 1 of
        // 3.
        assertEquals("1/3", title(pager.getWindow().getDecorView()));
        ((ViewPager) pager.findViewById(R.id.pager_file_photo)).setCurrentItem(1);
        assertEquals("2/3", title(pager.getWindow().getDecorView()));

        pager.findViewById(R.id.iv_file_photo_pager_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming in the pager deletes pic2, the file on the current page.
        assertFalse(pic2.exists());
        assertEquals(200, shadowOf(pager).getResultCode());
        // The pager stays on index 2, which now holds the recording, and its total drops to 2.
        assertEquals("2/2", title(pager.getWindow().getDecorView()));

        // Hands the pager's 200 result back to the main activity, which reloads the page.
        shadowOf(main).receiveResult(intent, 200, null);
        assertEquals("File manager(2)", title(page(main)));
    }

    @Test
    public void playsLocalRecordingFromItsBadge() {
        MainActivity main = openFilePage();
        GridView grid = page(main).findViewById(R.id.sgv_file_file_grid);
        // Position 9 is the recording's cell, so the pager opens on it.
        grid.performItemClick(null, 9, 0);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        PhotoPagerActivity pager = Robolectric.buildActivity(PhotoPagerActivity.class, intent).setup().get();
        // Idling lets the pager set the video badge's visibility for the current item.
        ShadowLooper.idleMainLooper();
        View badge = pager.findViewById(R.id.iv_file_video_sign);
        assertEquals(View.VISIBLE, badge.getVisibility());
        badge.performClick();
        Intent play = shadowOf(pager).getNextStartedActivity();
        // The badge starts the player with the recording's absolute path in "filePath".
        assertEquals(video.getAbsolutePath(), play.getStringExtra("filePath"));

        PlayLocalVideoActivity player = Robolectric.buildActivity(PlayLocalVideoActivity.class, play).setup().get();
        assertEquals("00:05", ((TextView) player.findViewById(R.id.tv_file_play_video_total_time)).getText().toString());
        View sign = player.findViewById(R.id.iv_file_play_video_video_sign);
        // The play sign stays hidden while playing and shows when paused.
        assertEquals(View.GONE, sign.getVisibility());
        player.findViewById(R.id.iv_file_play_video_pause).performClick();
        assertEquals(View.VISIBLE, sign.getVisibility());
        // One second passes the fast-click guard before the second pause click resumes playback.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        player.findViewById(R.id.iv_file_play_video_pause).performClick();
        assertEquals(View.GONE, sign.getVisibility());
        // Six seconds runs past the five-second duration, after which the player finishes itself.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertTrue(player.isFinishing());
    }
}
