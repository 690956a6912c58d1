/*
 * On create, sets up the RxPermissions helper, sets the layout from getLayoutId(), then calls
 * initView() and initData() in that order. Also builds a loading dialog in code on first use,
 * shows toasts through ToastUtil, passes permission results to RxPermissions and dismisses a
 * showing dialog in onDestroy.
 */
package com.daldalio.common.mvvm.base;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.daldalio.common.mvvm.widget.ToolbarState;
import com.daldalio.common.util.toast.ToastUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

/**
 * Stand-in for the maker's common library: the base activity (layout, initView, initData, a
 * loading dialog, toasts, the permission helper) (outside code no registry serves; see README).
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected final String TAG = getClass().getSimpleName();

    public RxPermissions rxPermissions;

    private ToolbarState toolbarState;

    private Dialog loadingDialog;
    private TextView loadingText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rxPermissions = new RxPermissions(this);
        setContentView(getLayoutId());
        initView();
        initData();
    }

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initData();

    /**
     * Whether the activity wants a toolbar; this base class has no toolbar view of its own.
     */
    public boolean enableToolbar() {
        return true;
    }

    /**
     * Keeps the state; this base class has no toolbar view to apply it to.
     */
    public void setToolbarState(ToolbarState toolbarState) {
        this.toolbarState = toolbarState;
    }

    /**
     * show=true shows a non-cancelable loading dialog with the message (only the message changes
     * when it is already showing); show=false dismisses it. Call on the main thread.
     */
    public void showTransLoadingView(boolean show, String message) {
        if (show) {
            if (loadingDialog == null) {
                createLoadingDialog();
            }
            loadingText.setText(message);
            loadingText.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } else if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void createLoadingDialog() {
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(8 * density);
        layout.setBackground(background);

        ProgressBar progressBar = new ProgressBar(this);
        layout.addView(progressBar, new LinearLayout.LayoutParams((int) (36 * density), (int) (36 * density)));

        loadingText = new TextView(this);
        loadingText.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = padding;
        layout.addView(loadingText, textParams);

        loadingDialog = new Dialog(this);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(layout);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        if (loadingDialog.getWindow() != null) {
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void showToast(String message) {
        ToastUtil.showToast(this, message);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        rxPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
