package com.daldalio.common.util.file;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * Stand-in for the maker's common library: file name helpers (outside code no registry serves;
 * see README).
 */
public class FileUtil {

    /**
     * The text after the last dot of the name's last path segment; "" when there is none.
     */
    public static String getExtensionName(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        if (dot < 0 || dot < fileName.lastIndexOf('/')) {
            return "";
        }
        return fileName.substring(dot + 1);
    }

    /**
     * The text after the last '/' (the whole text when there is none).
     */
    public static String getFileNameFromPath(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The mime type for the path's extension (lower-cased) from MimeTypeMap; null when unknown.
     */
    public static String getMimeType(String path) {
        String extension = getExtensionName(path).toLowerCase(Locale.ROOT);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
