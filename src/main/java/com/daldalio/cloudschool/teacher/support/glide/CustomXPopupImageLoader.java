/*
 * Glide supplies the XPopup image viewer with its pictures. loadImage draws each image into the
 * viewer at source resolution. getImageFile downloads the image into Glide's cache and returns
 * that file.
 */
package com.daldalio.cloudschool.teacher.support.glide;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.lxj.xpopup.interfaces.XPopupImageLoader;

import java.io.File;

/**
 * @功能 重写XPopup图片浏览加载器
 */
public class CustomXPopupImageLoader implements XPopupImageLoader {
    @Override
    public void loadImage(int position, @NonNull Object uri, @NonNull ImageView imageView) {
        // SIZE_ORIGINAL turns off downscaling to the view's size, so zooming in the viewer shows
        // full-resolution pixels.
        Glide.with(imageView).load(uri).apply(new RequestOptions().override(Target.SIZE_ORIGINAL)).into(imageView);
    }

    @Override
    public File getImageFile(@NonNull Context context, @NonNull Object uri) {
        File file = null;
        try {
            // get() blocks the calling thread until the download finishes. Any failure is printed
            // and leaves file null, so callers must handle a null return.
            file = Glide.with(context).downloadOnly().load(uri).submit().get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

}
