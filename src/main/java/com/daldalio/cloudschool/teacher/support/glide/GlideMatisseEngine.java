/*
 * The Matisse picker loads its thumbnails and previews through Glide. Thumbnails decode a still
 * bitmap, centre-cropped to a resize-by-resize square, behind the picker's placeholder. Previews
 * fit the whole image inside the given bounds at high priority. Only the GIF preview keeps the
 * animation.
 */
package com.daldalio.cloudschool.teacher.support.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.zhihu.matisse.engine.ImageEngine;

/**
 * @功能 图片选择,加载引擎
 */
public class GlideMatisseEngine implements ImageEngine {

    @Override
    public void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        // centerCrop fills the square cell and trims the overflow, so a 400x300 photo at resize
        // 200 shows its central 200x200 region after scaling.
        Glide.with(context)
                .asBitmap()
                .load(uri)
                .apply(new RequestOptions()
                        .override(resize, resize)
                        .placeholder(placeholder)
                        .centerCrop())
                .into(imageView);
    }

    @Override
    public void loadGifThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        // Loading as a bitmap decodes only the first frame, so animated GIFs stay still in the
        // grid.
        Glide.with(context)
                .asBitmap()
                .load(uri)
                .apply(new RequestOptions()
                        .override(resize, resize)
                        .placeholder(placeholder)
                        .centerCrop())
                .into(imageView);
    }

    @Override
    public void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        // fitCenter scales without cropping, so the whole image fits in resizeX by resizeY. HIGH
        // priority lets this preview start before queued thumbnail loads.
        Glide.with(context)
                .load(uri)
                .apply(new RequestOptions()
                        .override(resizeX, resizeY)
                        .priority(Priority.HIGH)
                        .fitCenter())
                .into(imageView);
    }

    @Override
    public void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        // asGif decodes an animated drawable, so the preview plays the GIF within the same
        // fit-centre bounds.
        Glide.with(context)
                .asGif()
                .load(uri)
                .apply(new RequestOptions()
                        .override(resizeX, resizeY)
                        .priority(Priority.HIGH)
                        .fitCenter())
                .into(imageView);
    }

    @Override
    public boolean supportAnimatedGif() {
        // Returning true tells Matisse this engine can display animated GIFs.
        return true;
    }
}
