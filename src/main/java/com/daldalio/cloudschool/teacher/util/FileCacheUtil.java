/*
 * Finds the app's cache directory and turns picked image or video Uris into Files; both public Uri
 * methods share one private routine. A file: Uri is used in place, and any other Uri is read
 * through the ContentResolver and copied into the cache directory under a fresh name.
 */
package com.daldalio.cloudschool.teacher.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.sdk.oss.OssUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 应用缓存目录与选取文件的本地副本
 */
public class FileCacheUtil {

    /**
     * 应用缓存目录，不存在时创建
     */
    public static File getCacheFileDir(Context context) {
        // getExternalCacheDir returns null when external storage is unavailable, and the internal
        // cache is used then.
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        // mkdirs' result is not checked, so callers get the path even if it could not be created.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getImageFileFromUri(Context context, Uri uri) {
        return getFileFromUri(context, uri);
    }

    public static File getVideoFileFromUri(Context context, Uri uri) {
        return getFileFromUri(context, uri);
    }

    /**
     * file: 的 Uri 即其文件；content: 的 Uri 复制到缓存目录（保留扩展名）
     */
    private static File getFileFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            // The file is not copied, so the returned File is the original on disk.
            return new File(uri.getPath());
        }
        // a name of its own for each copy, so that two picks with one display name stay apart
        String extension = OssUtil.getExtensionName(OssUtil.getFileNameFromUri(context, uri));
        // The name is the current System.nanoTime value followed by a dot and the extension when
        // one is found, or the bare number when none is.
        File file = new File(getCacheFileDir(context), System.nanoTime() + (TextUtils.isEmpty(extension) ? "" : "." + extension));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The File is returned even when opening or copying failed, so it may not exist or may be
        // shorter than the source.
        return file;
    }
}
