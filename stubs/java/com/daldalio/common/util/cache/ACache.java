package com.daldalio.common.util.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the maker's common library: a small key-value cache kept as files, one file per key
 * (named by the key) in a folder, so values survive a new instance on the same folder (outside code
 * no registry serves; see README).
 */
public class ACache {

    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    /**
     * The cache kept in that folder, made if missing.
     */
    public static ACache get(File cacheDir) {
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return new ACache(cacheDir);
    }

    public void put(String key, boolean value) {
        try (OutputStream out = new FileOutputStream(new File(cacheDir, key))) {
            out.write(String.valueOf(value).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored value; false when the key was never put or cannot be read.
     */
    public boolean getAsBoolean(String key) {
        File file = new File(cacheDir, key);
        if (!file.exists()) {
            return false;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int length = 0;
            int read;
            while (length < bytes.length && (read = in.read(bytes, length, bytes.length - length)) != -1) {
                length += read;
            }
            return Boolean.parseBoolean(new String(bytes, 0, length, StandardCharsets.UTF_8).trim());
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
