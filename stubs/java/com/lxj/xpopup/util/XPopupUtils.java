/** Stand-in for XPopup's utilities: saving an image to the album (outside code no registry serves; see README). */
package com.lxj.xpopup.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lxj.xpopup.interfaces.XPopupImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class XPopupUtils {

    /**
     * On a background thread: gets the image file through the loader, copies it into the public
     * Pictures folder under a new name with the image's extension, asks the media scanner to add
     * it, then toasts "已保存到相册" or "保存失败" on the main thread.
     */
    public static void saveBmpToAlbum(Context context, XPopupImageLoader imageLoader, Object uri) {
        Context appContext = context.getApplicationContext();
        new Thread(() -> {
            boolean saved = false;
            try {
                File source = imageLoader.getImageFile(context, uri);
                if (source != null && source.exists()) {
                    File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    dir.mkdirs();
                    File target = new File(dir, System.currentTimeMillis() + "." + imageExtension(source));
                    copy(source, target);
                    appContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(target)));
                    saved = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            String message = saved ? "已保存到相册" : "保存失败";
            new Handler(Looper.getMainLooper()).post(
                    () -> Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show());
        }).start();
    }

    /** The extension for the image format the file's first bytes name; jpg when unknown. */
    private static String imageExtension(File file) throws IOException {
        byte[] head = new byte[12];
        int read;
        try (InputStream in = new FileInputStream(file)) {
            read = in.read(head);
        }
        if (read >= 8 && (head[0] & 0xFF) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return "png";
        }
        if (read >= 3 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xD8 && (head[2] & 0xFF) == 0xFF) {
            return "jpg";
        }
        if (read >= 6 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8') {
            return "gif";
        }
        if (read >= 12 && head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F'
                && head[8] == 'W' && head[9] == 'E' && head[10] == 'B' && head[11] == 'P') {
            return "webp";
        }
        return "jpg";
    }

    private static void copy(File source, File target) throws IOException {
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }
}
