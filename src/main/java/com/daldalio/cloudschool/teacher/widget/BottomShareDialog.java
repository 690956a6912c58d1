/*
 * Bottom-sheet share popup that inflates the share layout and offers friend and timeline targets
 * plus cancel. Picking a target reports isFriend as true (friend) or false (timeline) to the
 * listener given through the chainable setter, then closes the sheet. Cancel only closes it.
 */
package com.daldalio.cloudschool.teacher.widget;

import android.content.Context;

import com.lxj.xpopup.core.BottomPopupView;
import com.daldalio.cloudschool.teacher.R;

public class BottomShareDialog extends BottomPopupView {

    private OnShareListener onShareListener;

    public interface OnShareListener {

        void onShared(boolean isFriend);
    }

    public BottomShareDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        initPopupContent();
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        findViewById(R.id.tv_cancel).setOnClickListener(view -> dismiss());
        findViewById(R.id.layout_friend).setOnClickListener(view -> {
            // If no listener is set, tapping a target does nothing and the sheet stays open.
            if (onShareListener != null) {
                onShareListener.onShared(true);
                dismiss();
            }
        });
        findViewById(R.id.layout_timeline).setOnClickListener(view -> {
            if (onShareListener != null) {
                onShareListener.onShared(false);
                dismiss();
            }
        });
    }

    /**
     * Returns this, so the call can be chained onto the constructor.
     */
    public BottomShareDialog setOnShareListener(OnShareListener onShareListener){
        this.onShareListener = onShareListener;
        return this;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_dialog_share;
    }
}
