/** Stand-in for XPopup's popup base view (outside code no registry serves; see README). */
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A popup shown as a full-size dimmed layer over the activity's content view. The layer holds the
 * content inflated from {@link #getImplLayoutId()}; a tap on the layer outside the content and the
 * back key dismiss it unless the options say otherwise.
 */
public class BasePopupView extends FrameLayout {

    private static final int DIM_COLOR = 0x80000000;

    private boolean destroyOnDismiss = false;
    private boolean dismissOnBackPressed = true;
    private boolean dismissOnTouchOutside = true;
    private boolean created;
    private boolean showing;
    private View contentView;

    public BasePopupView(Context context) {
        super(context);
        setBackgroundColor(DIM_COLOR);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Sets the options {@code XPopup.Builder} collected.
     */
    public void applyOptions(boolean destroyOnDismiss, boolean dismissOnBackPressed, boolean dismissOnTouchOutside) {
        this.destroyOnDismiss = destroyOnDismiss;
        this.dismissOnBackPressed = dismissOnBackPressed;
        this.dismissOnTouchOutside = dismissOnTouchOutside;
    }

    /**
     * Adds the popup over the activity's content; builds its content first when it has none yet.
     */
    public BasePopupView show() {
        if (showing) {
            return this;
        }
        if (!created) {
            removeAllViews();
            contentView = null;
            int layoutId = getImplLayoutId();
            if (layoutId != 0) {
                contentView = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentView.getLayoutParams();
                layoutContent(lp);
                addView(contentView, lp);
            }
            initPopupContent();
            onCreate();
            created = true;
        }
        ViewGroup root = findActivity(getContext()).findViewById(android.R.id.content);
        root.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showing = true;
        requestFocus();
        return this;
    }

    /**
     * Removes the popup; with destroy-on-dismiss its content is built anew on the next show.
     */
    public void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        if (destroyOnDismiss) {
            created = false;
            removeAllViews();
            contentView = null;
        }
    }

    public boolean isShow() {
        return showing;
    }

    /**
     * Called once the content is inflated, before {@link #onCreate()}; subclasses bind views here.
     */
    protected void initPopupContent() {
    }

    protected void onCreate() {
    }

    protected int getImplLayoutId() {
        return 0;
    }

    /** Places the content in the layer: centred by default. */
    void layoutContent(FrameLayout.LayoutParams lp) {
        lp.gravity = Gravity.CENTER;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP && dismissOnBackPressed) {
                dismiss();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && dismissOnTouchOutside && !isInContent(event)) {
            dismiss();
        }
        // The layer takes every touch so nothing below it is reached.
        return true;
    }

    private boolean isInContent(MotionEvent event) {
        if (contentView == null) {
            return false;
        }
        Rect rect = new Rect();
        contentView.getHitRect(rect);
        return rect.contains((int) event.getX(), (int) event.getY());
    }

    private static Activity findActivity(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }
}
