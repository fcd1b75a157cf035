/*
 * Plain holder for one drawer entry: its DrawerItemType id, title, icon drawable, view type and
 * selection flag. It is built only through its constructor and is neither parsed from JSON nor
 * parceled.
 */
package org.belrenex.learnwise.android.models;

import android.graphics.drawable.Drawable;

import org.belrenex.learnwise.android.utility.DrawerItemType;

public class MenuItem {

    private DrawerItemType mMenuId;
    private String mMenuTitle;
    /**
     * Holds the Drawable object itself, not a resource id.
     */
    private Drawable mMenuIconId;
    /**
     * An int the caller chooses to tell row layouts apart; this class stores it without checking
     * its range.
     */
    private int mViewType;
    /**
     * Not set by the constructor, so every new item starts unselected until setIsSelected is
     * called.
     */
    private boolean isSelected;


    public MenuItem (DrawerItemType menuId, String menuTitle, Drawable mIconId, int viewType){
        mMenuId = menuId;
        mMenuTitle = menuTitle;
        mMenuIconId = mIconId;
        mViewType = viewType;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean selected) {
        isSelected = selected;
    }

    public int getmViewType() {
        return mViewType;
    }

    public void setmViewType(int mViewType) {
        this.mViewType = mViewType;
    }

    public DrawerItemType getmMenuId() {
        return mMenuId;
    }

    public void setmMenuId(DrawerItemType mMenuId) {
        this.mMenuId = mMenuId;
    }

    public String getmMenuTitle() {
        return mMenuTitle;
    }

    public void setmMenuTitle(String mMenuTitle) {
        this.mMenuTitle = mMenuTitle;
    }

    public Drawable getmMenuIconId() {
        return mMenuIconId;
    }

    public void setmMenuIconId(Drawable mMenuIconId) {
        this.mMenuIconId = mMenuIconId;
    }

    @Override
    public String toString() {
        return "MenuItem{" +
                "mMenuId=" + mMenuId +
                ", mMenuTitle='" + mMenuTitle + '\'' +
                ", mMenuIconId=" + mMenuIconId +
                ", mViewType=" + mViewType +
                ", isSelected=" + isSelected +
                '}';
    }
}
