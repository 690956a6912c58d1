/** Stand-in for UCrop's entry point: starts the crop screen and reads its result (outside code no registry serves; see README). */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Builds the request for {@link UCropActivity}: source and destination uris, aspect ratio, maximum
 * size and the screen's options, all as extras.
 */
public class UCrop {

    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;

    static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.input_uri";
    static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.output_uri";
    static final String EXTRA_ERROR = "com.yalantis.ucrop.error";
    static final String EXTRA_ASPECT_RATIO_X = "com.yalantis.ucrop.aspect_ratio_x";
    static final String EXTRA_ASPECT_RATIO_Y = "com.yalantis.ucrop.aspect_ratio_y";
    static final String EXTRA_MAX_SIZE_X = "com.yalantis.ucrop.max_size_x";
    static final String EXTRA_MAX_SIZE_Y = "com.yalantis.ucrop.max_size_y";

    private final Bundle extras = new Bundle();

    private UCrop(Uri source, Uri destination) {
        extras.putParcelable(EXTRA_INPUT_URI, source);
        extras.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        extras.putFloat(EXTRA_ASPECT_RATIO_X, x);
        extras.putFloat(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        extras.putInt(EXTRA_MAX_SIZE_X, width);
        extras.putInt(EXTRA_MAX_SIZE_Y, height);
        return this;
    }

    public UCrop withOptions(Options options) {
        extras.putAll(options.getOptionBundle());
        return this;
    }

    /**
     * Starts {@link UCropActivity} for result with {@link #REQUEST_CROP}.
     */
    public void start(Activity activity) {
        Intent intent = new Intent(activity, UCropActivity.class);
        intent.putExtras(extras);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * The cropped image's uri from the crop screen's result.
     */
    public static Uri getOutput(Intent intent) {
        return intent.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    /**
     * Look of the crop screen, handed to it as extras.
     */
    public static class Options {

        static final String EXTRA_ACTIVE_CONTROLS_WIDGET_COLOR = "com.yalantis.ucrop.active_controls_widget_color";
        static final String EXTRA_STATUS_BAR_COLOR = "com.yalantis.ucrop.status_bar_color";
        static final String EXTRA_TOOLBAR_COLOR = "com.yalantis.ucrop.toolbar_color";
        static final String EXTRA_TOOLBAR_CANCEL_DRAWABLE = "com.yalantis.ucrop.toolbar_cancel_drawable";

        private final Bundle optionBundle = new Bundle();

        Bundle getOptionBundle() {
            return optionBundle;
        }

        public void setActiveControlsWidgetColor(int color) {
            optionBundle.putInt(EXTRA_ACTIVE_CONTROLS_WIDGET_COLOR, color);
        }

        public void setStatusBarColor(int color) {
            optionBundle.putInt(EXTRA_STATUS_BAR_COLOR, color);
        }

        public void setToolbarColor(int color) {
            optionBundle.putInt(EXTRA_TOOLBAR_COLOR, color);
        }

        public void setToolbarCancelDrawable(int drawable) {
            optionBundle.putInt(EXTRA_TOOLBAR_CANCEL_DRAWABLE, drawable);
        }
    }
}
