/*
 * Copies a downloaded video into the shared Movies collection through MediaStore and reports the
 * outcome with a toast. It builds the entry's name and MIME type from the file name, inserts a row
 * whose location depends on the Android version, streams the bytes into it, and removes the row
 * again if copying fails.
 */
package com.daldalio.cloudschool.teacher.util;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.daldalio.common.util.file.FileUtil;
import com.daldalio.common.util.toast.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 媒体库
 */
public class MediaUtils {

    /**
     * 把下载好的视频加入系统媒体库（Movies 目录），并提示保存位置
     */
    public static void saveVideoToMedia(Context context, File file) {
        if (file == null || !file.exists()) {
            ToastUtil.showToast(context, "保存失败");
            return;
        }
        // a signed link leaves its query string in the downloaded file's name
        String name = file.getName().split("\\?")[0];
        // For example, a file named "a.mp4?x=1" becomes "a.mp4", and a name with no "?" is left
        // unchanged.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Video.Media.MIME_TYPE, FileUtil.getMimeType(name));
        // From Android Q, RELATIVE_PATH tells MediaStore which shared folder to use; older
        // versions need an absolute path in DATA, so the public Movies directory is created first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
        } else {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            dir.mkdirs();
            values.put(MediaStore.Video.Media.DATA, new File(dir, name).getAbsolutePath());
        }
        // A null Uri means no row was created, so nothing is written and the failure toast is
        // shown.
        Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            ToastUtil.showToast(context, "保存失败");
            return;
        }
        try (InputStream in = new FileInputStream(file);
             OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            // The toast shows only the relative folder and the display name, not an absolute path.
            ToastUtil.showToast(context, "视频已保存至" + Environment.DIRECTORY_MOVIES + "/" + name);
        } catch (Exception e) {
            e.printStackTrace();
            // Removes the row inserted above so a failed copy leaves no empty or partial entry in
            // the media library.
            context.getContentResolver().delete(uri, null, null);
            ToastUtil.showToast(context, "保存失败");
        }
    }
}
