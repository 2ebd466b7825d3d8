/*
 * Runs a QR scanner on top of the inherited camera capture screen, and can also decode an image
 * whose Uri comes back from another activity (request code 2). Both paths end in onDecode, which
 * sends the text to PlaybackDeviceManager.checkUid. A valid uid is returned to the caller under
 * the "result" extra with RESULT_OK, and the screen closes. A rejected code shows a dialog or
 * restarts the preview. The paused flag is set in onPause and cleared in onResume, so image-decode
 * results that arrive while the screen is paused are dropped.
 */
package com.taltalia.eye.device.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.QrCodeParseUtils;
import com.google.zxing.client.android.ScannerConfig;
import com.gyf.barlibrary.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.velvelix.mvpart.util.Logger;
import com.taltalia.eye.publico.widget.dialog.TipDialog;
import com.ramona0.eye.R;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import config.AppConfig;

import playback.device.PlaybackDeviceManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import helper.ActivityHelper;

public class QrCodeScanActivity extends CaptureActivity {
    static {
        // Runs once when the class loads, before any instance exists. It turns on vibration and
        // beep in the shared scanner settings, so every scan screen in the process uses them.
        ScannerConfig.IS_VIBRATE = true;
        ScannerConfig.IS_PLAY_BEEP = true;
        ScannerConfig.FRAME_BOTTOM = 3;

        // Sends the parser's log lines to Logger with an empty tag.
        QrCodeParseUtils.setLogCallBack(QrCodeScanActivity::logMessage);
    }

    private boolean paused = false;
    private boolean pendingRestart;
    private ImmersionBar immersionBar;

    /**
     * Closes the screen with RESULT_OK and puts the checked uid in the extras under "result",
     * where the calling activity reads it.
     */
    private void returnResult(String uid) {
        Intent intentByLocal = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("result", uid);
        intentByLocal.putExtras(bundle);
        setResult(RESULT_OK, intentByLocal);
        finish();
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onCancelClick(View view) {
        finish();
    }

    /**
     * 解析本地图片二维码
     */
    private void decodeUri(Uri imageUri, ObservableEmitter<String> emitter) {
        // This is a blocking decode; scanImageUri runs it on the io scheduler. RxJava's create
        // emitter turns a null value, or any exception thrown here, into onError, which shows the
        // failure toast.
        String decoded = QrCodeParseUtils.syncDecodeQRCode(this, imageUri);
        emitter.onNext(decoded);
        emitter.onComplete();
    }

    private void dismissAndRestart(TipDialog tipDialog) {
        // Restarts the preview with no delay, so scanning resumes as soon as the user confirms the
        // dialog.
        restartPreviewAfterDelay(0L);
        tipDialog.dismiss();
    }

    private static void logMessage(String msg) {
        Logger.log("", msg);
    }

    private void showInvalidQrDialog() {
        TipDialog tipDialog = new TipDialog(QrCodeScanActivity.this);
        tipDialog.setMessage(R.string.device_qr_error_invalid);
        tipDialog.setConfirmButton(R.string.general_confirm, () -> dismissAndRestart(tipDialog));
        tipDialog.show();
    }

    /**
     * 解析Uri的二维码图片
     *
     * @param imageUri 图片所对应的Uri
     */
    public void scanImageUri(Uri imageUri) {
        // Decoding runs off the main thread, and its result is observed on the main thread,
        // because onDecode shows toasts and dialogs.
        Observable.create((ObservableOnSubscribe<String>) emitter -> decodeUri(imageUri, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {
                        onDecodeResult(s);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The activity may have paused while the image was decoding. In that case
                        // the error toast is skipped.
                        if (paused) return;
                        Logger.error(e.getMessage());
                        Toast.makeText(QrCodeScanActivity.this, getString(R.string.device_qr_scan_failure), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                    }

                    private void onDecodeResult(String s) {
                        // Drops a result that arrives after onPause, so no check starts while the
                        // screen is in the background.
                        if (paused) return;
                        QrCodeScanActivity.this.onDecode(s);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log("onActivityResult: requestCode = " + requestCode + " ,resultCode = " + resultCode);
        switch (requestCode) {
            // Only request code 2 is handled. A null intent means no image came back, so nothing
            // is decoded.
            case 2:
                if (data != null) {
                    Uri uri = data.getData();
                    scanImageUri(uri);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setBeepManageRes(R.raw.beep); //识别成功播放声音
        super.onCreate(savedInstanceState);
        immersionBar = ImmersionBar.with(this).statusBarDarkFont(false, 0.2f);
        // Below API 23 (M), the immersion bar is also set to fit system windows.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            immersionBar.fitsSystemWindows(true);
        }
        immersionBar.init();

        CommonTitleBar titleBar = findViewById(R.id.publico_titlebar);
        // Makes the title bar transparent with white text and a white back icon, drawn over the
        // camera preview.
        titleBar.setBackgroundColor(getResources().getColor(R.color.transparent));
        TextView textView = titleBar.getCenterTextView();
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setText(R.string.key_scan_qr_code);
        titleBar.getLeftImageButton().setImageResource(R.drawable.publico_selector_btn_back_white);
        titleBar.getLeftImageButton().setOnClickListener(this::onBackClick);
        findViewById(R.id.btn_cancel_scan).setOnClickListener(this::onCancelClick);
    }

    @Override
    protected void onDecode(String qrCodeMsg) {
        Logger.log("qrCode msg = " + qrCodeMsg);
        // Empty or null text counts as a failed scan. A toast is shown and the preview restarts
        // after 1000 ms.
        if (TextUtils.isEmpty(qrCodeMsg)) {
            ToastUtils.show(R.string.device_qr_scan_failure);
            restartPreviewAfterDelay(1000L);
            return;
        }

        PlaybackDeviceManager.getInstance().checkUid(qrCodeMsg, new PlaybackDeviceManager.UidCheckCallback() {
            @Override
            public void onError(int error) {
                // Codes -1 and -3 always show the invalid-code dialog. For -2, AppConfig.enabled
                // chooses between passing restartPreview to ActivityHelper.execute and showing the
                // dialog. Any other code takes no action here.
                switch (error) {
                    case -3:
                    case -1:
                        showInvalidQrDialog();
                        break;
                    case -2:
                        if (AppConfig.enabled) {
                            ActivityHelper.execute(QrCodeScanActivity.this, this::restartPreview);
                        } else {
                            showInvalidQrDialog();
                        }
                        break;
                }
            }

            @Override
            public void onValidUid(String uid) {
                returnResult(uid);
            }

            // Wraps an immediate restart so it can be passed as a method reference.
            private void restartPreview() {
                restartPreviewAfterDelay(0L);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.log("onDestroy");
        if (immersionBar != null) {
            immersionBar.destroy();
        }
    }

    /**
     * The parent class uses these ids and the layout to build the preview and viewfinder.
     */
    @Override
    protected int getPreviewViewId() {
        return R.id.preview_view;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.capture;
    }

    @Override
    protected int getViewfinderViewId() {
        return R.id.viewfinder_view;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the screen paused, so later image-decode callbacks are ignored.
        paused = true;
        pendingRestart = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets image-decode results reach onDecode again.
        paused = false;
    }
}
