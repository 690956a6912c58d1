package com.daldalio.common.util.storage;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the maker's common library: paths for files by kind, in folders per StorageType
 * under a root set by init (outside code no registry serves; see README).
 */
public class StorageUtil {

    private static String rootPath;

    public static void init(Context context, String rootPath) {
        StorageUtil.rootPath = new File(rootPath).getAbsolutePath();
    }

    /**
     * The absolute path for fileName in the folder of that type (the folder is made, the file is
     * not).
     */
    public static String getWritePath(String fileName, StorageType type) {
        return new File(getDirectoryByDirType(type), fileName).getAbsolutePath();
    }

    /**
     * As getWritePath(fileName, type), first taking the context's cache folder as the root when
     * init was not called yet.
     */
    public static String getWritePath(Context context, String fileName, StorageType type) {
        if (rootPath == null) {
            init(context, context.getCacheDir().getAbsolutePath());
        }
        return getWritePath(fileName, type);
    }

    /**
     * The absolute path of that type's folder, made if missing.
     *
     * @throws IllegalStateException when init was not called
     */
    public static String getDirectoryByDirType(StorageType type) {
        if (rootPath == null) {
            throw new IllegalStateException("StorageUtil.init was not called");
        }
        File dir = new File(rootPath, type.getFolderName());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
