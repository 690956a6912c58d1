/*
 * Shrinks an activity's content view to the visible window area while the soft keyboard is up.
 * assistActivity creates an instance that hooks a global layout listener on the first child of
 * android.R.id.content. Only that listener holds the instance, and each layout pass rechecks the
 * visible height.
 */
package com.daldalio.cloudschool.teacher.support;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 全屏页面弹出软键盘时，内容区域不随之缩小（Android issue 5497）：
 * 把内容视图的高度调整为可见区域的高度
 */
public class AndroidBug5497Workaround {

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private final View childOfContent;
    private final FrameLayout.LayoutParams frameLayoutParams;
    private int usableHeightPrevious;

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        childOfContent = content.getChildAt(0);
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(this::possiblyResizeChildOfContent);
        frameLayoutParams = (FrameLayout.LayoutParams) childOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom - r.top;
        // usableHeightPrevious starts at 0, so the first layout pass always runs this block; after
        // that, only a change in visible height does.
        if (usableHeightNow != usableHeightPrevious) {
            // The root view's height serves as the full height the content would have without a
            // keyboard.
            int usableHeightSansKeyboard = childOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // A gap over a quarter of the root height counts as a keyboard. Root 2000 and visible
            // 1200 give a gap of 800, which is over 500, so the child becomes 2000 - 800 = 1200
            // tall; a smaller gap restores MATCH_PARENT.
            if (heightDifference > usableHeightSansKeyboard / 4) {
                // 软键盘弹出
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                frameLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            }
            childOfContent.requestLayout();
            // Stored only after a relayout is requested, so the next layout pass with the same
            // visible height does nothing.
            usableHeightPrevious = usableHeightNow;
        }
    }
}
