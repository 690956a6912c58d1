package com.daldalio.common.util.file;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the maker's common library: creates and deletes files (outside code no registry
 * serves; see README).
 */
public class AttachmentStore {

    /**
     * Makes the parent folders and the (empty) file if missing; null when that fails.
     */
    public static File create(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            if (!file.exists() && !file.createNewFile()) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }

    /**
     * True when the file was deleted.
     */
    public static boolean delete(String path) {
        return new File(path).delete();
    }
}
