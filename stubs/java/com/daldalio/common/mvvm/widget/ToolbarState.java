package com.daldalio.common.mvvm.widget;

/**
 * Stand-in for the maker's common library: the state of a toolbar's menu icon, changed through a
 * builder (outside code no registry serves; see README).
 */
public class ToolbarState {

    private boolean showMenu;
    private int menuImg;
    private OnIconMenuClickListener onIconMenuClickListener;

    public ToolbarState() {
    }

    /**
     * A builder filled with this state's values; build() gives a new state.
     */
    public Builder getBuilder() {
        return new Builder(this);
    }

    public boolean isShowMenu() {
        return showMenu;
    }

    /**
     * The menu icon's drawable resource id, 0 when none was set.
     */
    public int getMenuImg() {
        return menuImg;
    }

    public OnIconMenuClickListener getOnIconMenuClickListener() {
        return onIconMenuClickListener;
    }

    public interface OnIconMenuClickListener {
        void onIconMenuClick();
    }

    public static class Builder {

        private boolean showMenu;
        private int menuImg;
        private OnIconMenuClickListener onIconMenuClickListener;

        private Builder(ToolbarState state) {
            showMenu = state.showMenu;
            menuImg = state.menuImg;
            onIconMenuClickListener = state.onIconMenuClickListener;
        }

        public Builder setShowMenu(boolean showMenu) {
            this.showMenu = showMenu;
            return this;
        }

        public Builder setMenuImg(int menuImg) {
            this.menuImg = menuImg;
            return this;
        }

        public Builder setOnIconMenuClickListener(OnIconMenuClickListener onIconMenuClickListener) {
            this.onIconMenuClickListener = onIconMenuClickListener;
            return this;
        }

        public ToolbarState build() {
            ToolbarState state = new ToolbarState();
            state.showMenu = showMenu;
            state.menuImg = menuImg;
            state.onIconMenuClickListener = onIconMenuClickListener;
            return state;
        }
    }
}
