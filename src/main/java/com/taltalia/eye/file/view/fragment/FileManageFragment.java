/*
 * Shows stored files in a three-column grid with sticky headers, with a browse mode and an edit
 * mode in which files can be selected, shared, saved or deleted. FileManagePresenter holds the
 * mode and the loading. The fragment calls its setMode, loadFiles, saveLocal and deleteFiles, and
 * hands itself to the presenter as the FileManageView whose showFiles, onEditModeChanged,
 * updateCount and onOperationResult update the screen. In browse mode a tap opens
 * PhotoPagerActivity on the whole list, and a long press enters edit mode. The adapter owns the
 * selection, and updateCount mirrors it into selectedPaths, which onResume checks before
 * reloading.
 */
package com.taltalia.eye.file.view.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.OnClick;

import contract.FileManageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.taltalia.eye.App;
import com.taltalia.eye.file.view.PhotoPagerActivity;
import com.taltalia.eye.main.view.MainActivity;
import com.taltalia.eye.publico.base.TitlebarBaseFragment;
import com.taltalia.eye.publico.entity.AlarmSource;
import com.taltalia.eye.publico.widget.stickygridheaders.StickyGridHeadersGridView;
import com.ramona0.eye.R;

import adapters.FileAdapter;
import models.FileManageModel;
import presenters.FileManagePresenter;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import listeners.ItemSelectorListener;

import app.preview.state.SystemUtils;

import com.velvelix.mvpart.util.ClickUtils;

public class FileManageFragment extends TitlebarBaseFragment<FileManagePresenter> implements FileManageView, ItemSelectorListener {
    @BindView(R.id.sgv_file_file_grid)
    StickyGridHeadersGridView sgvFileGrid;
    @BindView(R.id.iv_file_all_select)
    ImageView ivAllSelect;
    @BindView(R.id.file_iv_save_local)
    ImageView ivSave;
    @BindView(R.id.iv_file_share)
    ImageView ivShare;
    @BindView(R.id.iv_file_delete)
    ImageView ivDelete;
    @BindView(R.id.ll_file_bottom_menu)
    LinearLayout llBottomMenu;

    /**
     * Stays null until initData, and the titlebar edit button does nothing while it is null.
     */
    private FileAdapter adapter;
    /**
     * Mirrors the list last passed to showFiles. The same instance goes to the adapter at
     * construction and, whole, to the photo pager, so it is cleared and refilled in place rather
     * than replaced.
     */
    private List fileItems = new ArrayList<>();
    /**
     * The selected paths, set by updateCount and dropped with the shown list in onDestroyView.
     * onResume loads files while it is null or empty, so a held selection is not lost.
     */
    private List selectedPaths;
    public AlarmSource editMode = AlarmSource.Normal;
    /**
     * Flipped by each tap on select-all and reset to false on leaving edit mode, so the first tap
     * after entering edit mode again selects everything.
     */
    private boolean allSelected = false;

    @Override
    public void initData() {
        // The adapter starts in whatever mode the presenter currently holds.
        adapter = new FileAdapter(getHostActivity(), fileItems, sgvFileGrid, getPresenter().getMode());
        sgvFileGrid.setAdapter(adapter);
        //普通界面点击事件:进入图片预览
        sgvFileGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (getPresenter().getMode() == AlarmSource.Normal) {
                    //图片预览界面
                    Intent target = new Intent(getHostActivity(), PhotoPagerActivity.class);
                    Bundle bundle = new Bundle();
                    // ArrayList is Serializable, so this cast holds. The pager gets the full list
                    // plus the tapped position.
                    bundle.putSerializable("image_urls", (Serializable) fileItems);
                    target.putExtra("image_index", position);
                    target.putExtras(bundle);
                    // onActivityResult does not check this request code 100; it reacts only to the
                    // result code.
                    startActivityForResult(target, 100);
                }
            }
        });
        //普通界面长按事件:切换到编辑模式并选中该项
        sgvFileGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                boolean result = false;
                // In edit mode false is returned, so the long press is left unconsumed. In browse
                // mode returning true stops the plain item click from firing as well.
                if (getPresenter().getMode() == AlarmSource.Normal) {
                    getPresenter().setMode(AlarmSource.Edit);
                    adapter.selectItem(position);
                    result = true;
                }
                return result;
            }
        });
    }

    @Override
    public void showTitle(String title) {
        setTitleText(title);
    }

    @Override
    public int getLayoutId() {
        return R.layout.file_fragment_filemanage;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setTitleAndLeftButton(getString(R.string.filemanager_menu), R.drawable.selector_title_menu, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //调用activity中菜单开关
                if (getHostActivity() instanceof MainActivity) {
                    ((MainActivity) getHostActivity()).toggleMenu();
                }
            }
        });

        setRightButton(R.drawable.selector_file_edit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //在普通模式与编辑模式之间切换
                if (adapter != null) {
                    if (getPresenter().getMode() == AlarmSource.Normal) {
                        getPresenter().setMode(AlarmSource.Edit);
                    } else if (getPresenter().getMode() == AlarmSource.Edit){
                        getPresenter().setMode(AlarmSource.Normal);
                    }
                }
            }
        });

        sgvFileGrid.setNumColumns(3);
        // Save-to-local is shown only on Android 10 (API 29) and newer; on older versions the icon
        // is gone and its click case cannot be reached.
        boolean isShowSaveLocal = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        ivSave.setVisibility(isShowSaveLocal ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateCount(int count, Object selected) {
        // Example: with 4 items selected, the title reads the menu label followed by "(4)".
        setTitleText(getString(R.string.filemanager_menu) + "(" + count + ")");
        // selected must be a List, or the cast throws.
        selectedPaths = (List) selected;
    }

    //操作完成后提示结果并重新拉取文件
    @Override
    public void onOperationResult(boolean isSuccess) {
        showMessage(getString(isSuccess ? R.string.operation_success : R.string.operation_fail));
        // The count is reset to 0 because the reload below leads to showFiles, which clears the
        // adapter's selection.
        showTitle(getContext().getString(R.string.filemanager_menu) + "(" + 0 + ")");
        getPresenter().loadFiles();
    }

    @Override
    public void showFiles(List files) {
        fileItems.clear();
        fileItems.addAll(files);
        // Clearing on every new list keeps no stale selection across a reload.
        adapter.clearSelection();
        adapter.setData(files);
        adapter.notifyDataSetChanged();
    }

    @Override
    public FileManagePresenter createPresenter() {
        return new FileManagePresenter(new FileManageModel(), this);
    }

    @Override
    public void refreshMode() {
        // Sends the current mode back unchanged, so whatever setMode does for that mode runs again
        // without switching modes.
        getPresenter().setMode(getPresenter().getMode());
    }

    @Override
    public void onEditModeChanged(AlarmSource mode) {
        // Leaving edit mode drops the selection, the selection listener and the select-all state,
        // so the next edit session starts empty.
        if (mode == AlarmSource.Normal) {
            adapter.clearSelection();
            adapter.setOnItemSelectorListener(null);
            allSelected = false;
            //置通用样式（未激活时）
            setTitleText(getString(R.string.filemanager_menu));
            setRightIcon(R.drawable.selector_file_edit);//编辑按钮
            llBottomMenu.setVisibility(View.GONE);
        } else if (mode == AlarmSource.Edit){
            // The title starts at "(0)" here until updateCount replaces it with the real count.
            adapter.setOnItemSelectorListener(this);
            //进入编辑界面后，置编辑界面样式
            setTitleText(getString(R.string.filemanager_menu) + "(" + 0 + ")");
            setRightIcon(R.drawable.selector_file_edit_cancel);//编辑按钮
            llBottomMenu.setVisibility(View.VISIBLE);
        }
        // The adapter is told the new mode only after its listener and selection have been set for
        // that mode.
        adapter.setMode(mode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result carrying code 200 triggers a reload, whatever request started the activity.
        if (resultCode == 200) {
            getPresenter().loadFiles();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The list and the selection are dropped with the view, so the next onResume finds no
        // selection and reloads.
        fileItems.clear();
        selectedPaths = null;
        adapter.clearSelection();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding or showing a fragment through a transaction does not pause or resume it, so these
        // calls run the same refresh logic by hand.
        if (hidden) {
            onPause();
        } else {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Prevents loading while hidden, including resumes that reach a fragment that is hidden.
        if (isHidden()) {
            return;
        }
        // Loads only when neither flag is set and nothing is selected. skipRefresh lasts for one
        // resume and is cleared after it; resultPending is left as is.
        if (!getPresenter().skipRefresh && !getPresenter().resultPending) {
            if (selectedPaths == null || selectedPaths.isEmpty()) {
                getPresenter().loadFiles();
                return;
            }
        }
        // Reached when a flag is set or a selection exists. Example: skipRefresh true,
        // resultPending false, no selection gives no load now; skipRefresh is reset, so the next
        // such resume loads.
        getPresenter().skipRefresh = false;
    }

    @OnClick({R.id.iv_file_all_select, R.id.file_iv_save_local, R.id.iv_file_share, R.id.iv_file_delete})
    public void onViewClicked(View view) {
        // A click on an id that ClickUtils.isFastClick flags as too quick is dropped before any
        // action.
        if (ClickUtils.isFastClick(view.getId())) {
            return;
        }
        switch (view.getId()) {
            //全选/全部不选
            case R.id.iv_file_all_select :
                allSelected = !allSelected;
                // Each tap switches between selecting all items and selecting none.
                adapter.selectAll(allSelected);
                break;
            //分享
            case R.id.iv_file_share:
                final List selected = adapter.getSelectedItems();
                // A null or empty selection makes share do nothing.
                if (selected != null && !selected.isEmpty()) {
                    ArrayList<Uri> screenShots = new ArrayList<>();
                    boolean allImages = true;
                    String mimeType = null;

                    for (int i = 0; i < selected.size(); i++) {
                        File file = new File((String) selected.get(i));
                        // After the loop mimeType holds the last file's type, and that is the type
                        // used below.
                        mimeType = SystemUtils.getMimeType(file.getAbsolutePath());
                        if (!mimeType.startsWith("image/")) {
                            allImages = false;
                        }
                        Uri screenShot = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(App.getContext(), "com.ramona0.eye.fileprovider", file) : Uri.fromFile(file);
                        screenShots.add(screenShot);
                    }
                    // Despite the name this counts files of any type: two or more files use
                    // ACTION_SEND_MULTIPLE.
                    boolean hasMultipleImages = screenShots.size() > 1;

                    Intent intent = new Intent(hasMultipleImages ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    if (hasMultipleImages) {
                        if (allImages) {
                            intent.setType(mimeType);
                        } else {
                            intent.setType("file/*");
                        }
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, screenShots);
                    } else {
                        // A single file is sent with its own type, as one Uri in EXTRA_STREAM
                        // rather than as a list.
                        intent.setType(mimeType);
                        intent.putExtra(Intent.EXTRA_STREAM, screenShots.get(0));
                    }
                    // When no app can handle the intent, nothing happens, instead of startActivity
                    // throwing ActivityNotFoundException.
                    if (SystemUtils.isIntentResolvable(getHostActivity(), intent)) {
                        startActivity(intent);
                    }
                }
                break;

            //保存到本地
            case R.id.file_iv_save_local:
                // The selection is passed on as is, without the empty check that share and delete
                // make.
                getPresenter().saveLocal(adapter.getSelectedItems());
                break;

            //删除
            case R.id.iv_file_delete:
                List selectedItems = adapter.getSelectedItems();
                if (selectedItems == null || selectedItems.isEmpty()) {
                    // With nothing selected, no dialog is shown.
                    return;
                }
                // Deletion runs only from the positive button; cancelling leaves the files and the
                // selection as they were.
                new MaterialDialog.Builder(getHostActivity())
                        .title(R.string.resure_delete)
                        .positiveText(R.string.ok)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                getPresenter().deleteFiles(selectedItems);
                            }
                        })
                        .show();
                break;
            default:
                break;
        }
    }
}
