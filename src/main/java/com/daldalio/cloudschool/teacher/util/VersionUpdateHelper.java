/*
 * Asks the server for the latest version and, when it is newer than the installed one, shows a
 * confirm popup that opens the download link in another app. The request runs through RxUtil's
 * schedulers, and its result is checked against the activity's state before any toast or popup. A
 * mandatory update cannot be dismissed and is shown again after confirming.
 */
package com.daldalio.cloudschool.teacher.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.daldalio.cloudschool.teacher.entity.VersionUpdateInfo;
import com.daldalio.cloudschool.teacher.http.APIService;
import com.daldalio.common.network.NetworkKit;
import com.daldalio.common.util.rx.RxUtil;
import com.daldalio.common.util.toast.ToastUtil;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.ConfirmPopupView;

/**
 * 版本更新检查
 */
public class VersionUpdateHelper {

    /**
     * 有新版本时弹窗提示，确认后用浏览器打开下载地址；强制更新不可取消。
     * showTip 为 true 时，已是最新版本或检查失败也会提示
     */
    public static void checkVersionUpdate(Activity activity, boolean showTip) {
        NetworkKit.createService(APIService.class)
                .getVersionUpdate()
                .compose(RxUtil.applySchedulers())
                .subscribe(response -> {
                    // The subscription is not bound to the activity's lifecycle, so the answer can
                    // arrive after the activity is finishing or destroyed; nothing is shown then.
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }
                    VersionUpdateInfo info = response.getData();
                    // A failed response only toasts when showTip is set. A successful one shows
                    // the popup when the server code is higher, for example 12 against an
                    // installed 11; equal, lower or missing data gives the up-to-date toast, again
                    // only with showTip.
                    if (!response.isSuccess()) {
                        if (showTip) {
                            ToastUtil.showToast(activity, "检查更新失败");
                        }
                    } else if (info != null && info.getVersionCode() > SystemUtil.getVersionCode(activity)) {
                        showUpdateDialog(activity, info);
                    } else if (showTip) {
                        ToastUtil.showToast(activity, "当前已是最新版本");
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    // The error path checks only isFinishing before toasting.
                    if (showTip && !activity.isFinishing()) {
                        ToastUtil.showToast(activity, "检查更新失败");
                    }
                });
    }

    private static void showUpdateDialog(Activity activity, VersionUpdateInfo info) {
        // For a mandatory update, back presses and outside taps are ignored, and the same flag is
        // passed last to asConfirm to hide the cancel button.
        boolean mandatory = info.isMandatoryUpdate();
        ConfirmPopupView popup = new XPopup.Builder(activity)
                .isDestroyOnDismiss(true)
                .dismissOnBackPressed(!mandatory)
                .dismissOnTouchOutside(!mandatory)
                .asConfirm("发现新版本 " + info.getVersion(), info.getDescribe(), "以后再说", "立即更新", null, null, mandatory);
        // a mandatory update stays up after the browser is opened
        popup.setListener(() -> {
            try {
                // When no app can open the URL, the exception is printed and nothing else happens,
                // so a mandatory popup still reappears.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.getDownloadUrl())));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            if (mandatory) {
                popup.show();
            }
        }, null);
        popup.show();
    }
}
