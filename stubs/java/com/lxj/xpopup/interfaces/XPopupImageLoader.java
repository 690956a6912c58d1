/** Stand-in for XPopup's image loader interface (outside code no registry serves; see README). */
package com.lxj.xpopup.interfaces;

import android.content.Context;
import android.widget.ImageView;

import java.io.File;

public interface XPopupImageLoader {

    void loadImage(int position, Object uri, ImageView imageView);

    /**
     * The image behind {@code uri} as a local file; called off the main thread.
     */
    File getImageFile(Context context, Object uri);
}
