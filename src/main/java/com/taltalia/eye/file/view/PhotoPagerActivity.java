/*
 * Lets the user swipe through a list of files received in the launching intent, starting at a
 * given index. The title shows a "position of total" indicator. The file on the current page can
 * be shared, deleted after a confirmation dialog, or saved on Android 10 and later; saving and
 * deleting go through the presenter. The presenter reports a finished delete back through
 * onFileDeleted, which shrinks the shared list and rebuilds the pager. A single tap, or a
 * two-second delay after turning to landscape, switches between showing the bars on white and
 * hiding them on black.
 */
package com.taltalia.eye.file.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velvelix.mvpart.util.ClickUtils;
import com.taltalia.eye.App;
import com.taltalia.eye.file.adapter.PhotoPagerAdapter;
import com.taltalia.eye.publico.base.TitlebarBaseActivity;
import com.taltalia.eye.publico.widget.HackyViewPager;
import com.ramona0.eye.R;

import contract.PhotoPagerView;

import com.taltalia.eye.publico.entity.FileItem;

import models.PhotoPagerModel;

import presenters.PhotoPagerPresenter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.preview.state.SystemUtils;

public class PhotoPagerActivity extends TitlebarBaseActivity<PhotoPagerPresenter> implements PhotoPagerView {
    @BindView(R.id.pager_file_photo) HackyViewPager pagerPhoto;
    @BindView(R.id.iv_file_photo_pager_share) ImageView ivShare;
    @BindView(R.id.iv_file_photo_pager_delete) ImageView ivDelete;
    @BindView(R.id.ll_file_bottom_menu) LinearLayout llBottomMenu;
    @BindView(R.id.rl_file_global_view) LinearLayout rlGlobalView;

    private PhotoPagerAdapter adapter;
    /**
     * Replaced in initData by the list from the intent; the adapter must wrap this same object so
     * that removals in onFileDeleted reach it.
     */
    private List<FileItem> imageItems = new ArrayList<>();
    private List<String> extraItems = new ArrayList<>();
    /**
     * Index of the page on screen. It is set from the intent, kept current by onPageSelected and
     * clamped after a delete, and share, delete and save all read it.
     */
    private int currentIndex;
    private GestureDetector gestureDetector;

    public enum BackgroundMode {
        white, black
    }

    /**
     * white means the title bar and bottom menu are shown on a white background; black means both
     * are hidden on black.
     */
    private BackgroundMode barMode = BackgroundMode.white;

    @Override
    public void initViews(Bundle savedInstanceState) {
        // The save button exists only on API 29 and above; it saves the file on the page showing
        // at the moment of the tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setRightButton(R.drawable.selector_devadd_save, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPresenter().saveFile(imageItems.get(currentIndex).getPath());
                }
            });
        }
        adapter = new PhotoPagerAdapter(context, imageItems);
        pagerPhoto.setAdapter(adapter);
        pagerPhoto.setCurrentItem(currentIndex);
        gestureDetector = new GestureDetector(this, new SingleTapListener());
        // The pager receives the detector so that taps on a page reach SingleTapListener.
        pagerPhoto.setGestureDetector(gestureDetector);
        pagerPhoto.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                // Positions are zero-based but the indicator is one-based: page 2 of a five-item
                // list passes 3 and 5 into the format string.
                String indicatorStr = getString(R.string.viewpager_indicator, currentIndex + 1, imageItems.size());
                setTitleText(indicatorStr);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.file_activity_photo_pager;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            // The "image_urls" extra has to hold a List<FileItem>; "image_index" falls back to 0
            // when it is absent.
            imageItems = (List<FileItem>) bundle.get("image_urls");
            currentIndex = getIntent().getIntExtra("image_index", 0);
            String indicatorStr = getString(R.string.viewpager_indicator,
                    currentIndex + 1, imageItems.size());
            setTitleText(indicatorStr);
        } else {
            // Without any extras there is nothing to show, so the screen closes at once.
            finish();
        }
    }

    @Override
    public void loadData() {
    }

    @OnClick({R.id.iv_file_photo_pager_delete, R.id.iv_file_photo_pager_share})
    public void onViewClicked(View view) {
        // A repeated quick click on the same button is ignored.
        if (ClickUtils.isFastClick(view.getId())) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_file_photo_pager_share:
                // The bounds check keeps an empty or shrunk list from causing an index error.
                if (currentIndex >= 0 && currentIndex < imageItems.size()) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    File file = new File(imageItems.get(currentIndex).getPath());
                    intent.setType(SystemUtils.getMimeType(file.getAbsolutePath()));
                    Uri uri;
                    // On API 24 and above the file is shared through FileProvider as a content URI
                    // with a read grant; older versions send a plain file URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(App.getContext(), "com.ramona0.eye.fileprovider", file);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        uri = Uri.fromFile(file);
                    }
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    // The intent starts only if some app can handle it, so a missing share target
                    // does nothing.
                    if (SystemUtils.isIntentResolvable(getApplicationContext(), intent)) {
                        startActivity(intent);
                    }
                }
                break;
            case R.id.iv_file_photo_pager_delete:
                if (currentIndex >= 0 && currentIndex < imageItems.size()) {
                    new MaterialDialog.Builder(getHostActivity())
                            .title(R.string.resure_delete)
                            .positiveText(R.string.ok)
                            .negativeText(R.string.cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    // currentIndex is read when the user confirms, not when the
                                    // dialog opens.
                                    getPresenter().deleteFile(imageItems.get(currentIndex).getPath());
                                }
                            })
                            .show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFileDeleted(String path) {
        // Result 200 makes the file page reload when this screen closes.
        setResult(200);
        showMessage(R.string.operation_success);
        // The item is removed from the list the adapter reads, so the page count drops at once.
        imageItems.remove(currentIndex);
        if (imageItems.isEmpty()) {
            finish();
            return;
        }
        // Clamped for the case where the last item was removed: deleting index 3 from four items
        // leaves three, so the index becomes min(3, 2) = 2. Deleting index 1 keeps 1, which now
        // shows the next file.
        currentIndex = Math.min(currentIndex, imageItems.size() - 1);
        // Setting the adapter again rebuilds the pages, so the deleted one goes.
        pagerPhoto.setAdapter(adapter);
        pagerPhoto.setCurrentItem(currentIndex);
        setTitleText(getString(R.string.viewpager_indicator, currentIndex + 1, imageItems.size()));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientation(newConfig.orientation);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume as well, so a screen opened or returned to in landscape also
        // goes fullscreen and hides its bars.
        applyOrientation(getResources().getConfiguration().orientation);
    }

    public void toggleBars() {
        // Returns early if the bound views are gone or the activity is finishing, so a delayed
        // call is harmless.
        if (isFinishing() || rlGlobalView == null || llBottomMenu == null || mTitlebar == null) {
            return;
        }
        if (barMode == BackgroundMode.white) {
            barMode = BackgroundMode.black;
            rlGlobalView.setBackgroundColor(Color.BLACK);
            llBottomMenu.setVisibility(View.GONE);
            mTitlebar.setVisibility(View.GONE);
        } else if (barMode == BackgroundMode.black) {
            barMode = BackgroundMode.white;
            rlGlobalView.setBackgroundColor(Color.WHITE);
            llBottomMenu.setVisibility(View.VISIBLE);
            mTitlebar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Responds only to a confirmed single tap, so a double tap is not taken as two toggles.
     */
    private class SingleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            toggleBars();
            return true;
        }
    }

    @Override
    public PhotoPagerPresenter createPresenter() {
        return new PhotoPagerPresenter(new PhotoPagerModel(), this);
    }

    /**
     * Portrait only clears fullscreen; bars hidden earlier stay hidden until the next tap.
     */
    public void applyOrientation(int orientation) {
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                // fullscreen, and hide the bars after a short delay
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs 2000 ms later and toggles only if the bars are still shown, so a
                        // tap that already hid them is not undone.
                        if (barMode == BackgroundMode.white) {
                            toggleBars();
                        }
                    }
                }, 2000);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            default:
                break;
        }
    }
}
