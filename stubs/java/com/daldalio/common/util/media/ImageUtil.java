package com.daldalio.common.util.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.daldalio.common.util.storage.StorageType;
import com.daldalio.common.util.storage.StorageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the maker's common library: scales images down and writes them (outside code no
 * registry serves; see README).
 */
public class ImageUtil {

    /**
     * Writes the bitmap to out in that format and quality, first scaled down proportionally to
     * maxWidth when it is wider; true on success.
     */
    public static boolean scaleImage(Bitmap bitmap, File out, int maxWidth, Bitmap.CompressFormat format, int quality) {
        Bitmap scaled = bitmap;
        if (bitmap.getWidth() > maxWidth) {
            int height = Math.max(1, Math.round(bitmap.getHeight() * (float) maxWidth / bitmap.getWidth()));
            scaled = Bitmap.createScaledBitmap(bitmap, maxWidth, height, true);
        }
        try (OutputStream stream = new FileOutputStream(out)) {
            return scaled.compress(format, quality, stream);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (scaled != bitmap) {
                scaled.recycle();
            }
        }
    }

    /**
     * Decodes src, scales it to maxWidth and writes it as "&lt;MD5 of src's bytes&gt;.&lt;extension&gt;" in
     * StorageUtil's TYPE_TEMP folder (PNG for "png", else JPEG), returning that file; returns src
     * itself when it cannot be read, decoded or written.
     */
    public static File getScaledImageFileWithMD5(File src, String extension, int maxWidth, int quality) {
        String md5 = md5Of(src);
        if (md5 == null) {
            return src;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(src.getAbsolutePath());
        if (bitmap == null) {
            return src;
        }
        File out = new File(StorageUtil.getWritePath(md5 + "." + extension, StorageType.TYPE_TEMP));
        Bitmap.CompressFormat format = "png".equalsIgnoreCase(extension)
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        boolean written = scaleImage(bitmap, out, maxWidth, format, quality);
        bitmap.recycle();
        return written ? out : src;
    }

    private static String md5Of(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }
}
