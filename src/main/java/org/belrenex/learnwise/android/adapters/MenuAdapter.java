/*
 * Drives a navigation drawer list whose rows are a profile header, menu entries and dividers,
 * picking layout and holder from each MenuItem's view type. Items arrive through setMenuItems. A
 * tap on a menu entry asks the hosting HomeActivity to navigate, marks that row selected and
 * closes the drawer. Selection is kept both in each item's flag and in selectedPosition, and every
 * change redraws the whole list. The context must be a HomeActivity, since click handling casts to
 * it.
 */
package org.belrenex.learnwise.android.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import org.belrenex.learnwise.android.HomeActivity;
import org.belrenex.learnwise.android.models.MenuItem;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex.learnwise.android.utility.DrawerItemType;
import org.belrenex_foundation.learnwise.android.R;

public class MenuAdapter extends RecyclerView.Adapter {

    private List<MenuItem> menuItems;
    private Context context;
    /**
     * Index of the highlighted item, or -1 before anything is selected; select uses it to clear
     * the previous item's flag.
     */
    private int selectedPosition = -1;

    public MenuAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 11, 12, 13 and 14 map to the header, menu and divider layouts; any other type
        // leaves this null.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 11) {
            View profileView = LayoutInflater.from(context).inflate(R.layout.item_drawer_header, parent, false);
            viewHolder = new ProfileViewHolder(profileView);
        } else if (viewType == 12) {
            View menuView = LayoutInflater.from(context).inflate(R.layout.item_menu, parent, false);
            viewHolder = new MenuViewHolder(menuView);
        } else if (viewType == 13 || viewType == 14) {
            View dividerView = LayoutInflater.from(context).inflate(R.layout.item_black_divider, parent, false);
            viewHolder = new DividerViewHolder(dividerView);
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Needs menuItems to be set; while it is null getItemCount reports 0, so no positions are
        // requested.
        return menuItems.get(position).getmViewType();
    }

    /**
     * Replaces the list by reference and redraws every row.
     */
    public void setMenuItems(List<MenuItem> menuItems) {
        this.menuItems = menuItems;
        notifyDataSetChanged();
    }

    public void selectById(DrawerItemType id) {
        // indexOf falls back to 3 when no item has the id, so that row is highlighted instead.
        int position = indexOf(id);
        select(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = menuItems.get(position).getmViewType();
        // Type 13 falls to the default branch and keeps the layout's own visibility; only type 14
        // swaps the line for group spacing.
        switch (viewType) {
            case 11:
                bindProfileHolder((ProfileViewHolder) holder, position);
                break;
            case 12:
                bindMenuHolder((MenuViewHolder) holder, position);
                bindClickListener((MenuViewHolder) holder, position);
                break;
            case 14:
                bindDividerHolder((DividerViewHolder) holder, position);
                break;
            default:
                break;
        }
    }

    private void bindDividerHolder(DividerViewHolder holder, int position) {
        holder.divider.setVisibility(View.GONE);
        holder.groupSpace.setVisibility(View.VISIBLE);
    }

    private void bindMenuHolder(MenuViewHolder holder, int position) {
        MenuItem item = menuItems.get(position);
        holder.titleText.setText(item.getmMenuTitle());
        // Selected rows get the accent colour on icon and title, others the plain menu colour;
        // both branches set both so recycled rows lose stale colour.
        if (item.isSelected()) {
            tintIcon(holder.iconView, item.getmMenuIconId(), R.color.orange_theme_colorAccent);
            holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.orange_theme_colorAccent));
        } else {
            tintIcon(holder.iconView, item.getmMenuIconId(), R.color.black_menu);
            holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.black_menu));
        }
    }

    private void bindProfileHolder(ProfileViewHolder holder, int position) {
        MenuItem item = menuItems.get(position);
        holder.emailText.setText(item.getmMenuTitle());
        // The picture comes from the stored preference, not the menu item, while the item's title
        // is shown as the email.
        AppUtils.loadImageInto(AppUtils2.getPreference(context, "user_profile_pic_url"),
                holder.profilePic);
    }

    private void tintIcon(ImageView iconView, Drawable icon, int colorId) {
        // SRC_ATOP paints the colour over the drawable's opaque pixels, keeping its transparency;
        // the filter is set on the drawable object itself.
        icon.setColorFilter(ContextCompat.getColor(context, colorId), PorterDuff.Mode.SRC_ATOP);
        iconView.setImageDrawable(icon);
    }

    @Override
    public int getItemCount() {
        // A list that was never set counts as empty.
        return menuItems == null ? 0 : menuItems.size();
    }

    private void bindClickListener(MenuViewHolder menuHolder, final int position) {
        menuHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation runs before select, so the new screen opens first, then the highlight
                // moves and the drawer closes.
                DrawerItemType itemId = menuItems.get(position).getmMenuId();
                handleNavigation(itemId);
                select(position);
                ((HomeActivity)context).closeDrawer();
            }
        });
    }

    private void select(int position) {
        // Clearing the previous flag first keeps at most one item marked; going from 2 to 5 unsets
        // item 2, sets item 5 and stores 5.
        if (selectedPosition != -1) {
            menuItems.get(selectedPosition).setIsSelected(false);
        }
        menuItems.get(position).setIsSelected(true);
        selectedPosition = position;
        notifyDataSetChanged();
    }

    private void handleNavigation(DrawerItemType itemId) {
        // Every choice except logout also refreshes the user details.
        if (itemId != DrawerItemType.LOGOUT) {
            ((HomeActivity) context).fetchUserDetails();
        }
        switch (itemId) {
            case CONNECT:
                ((HomeActivity) context).openConnectFragment();
                break;
            case COURSES:
                ((HomeActivity) context).openCoursesFragment();
                break;
            // Batches opens the same courses screen as courses.
            case BATCHES:
                ((HomeActivity) context).openCoursesFragment();
                break;
            case VENTURES:
                ((HomeActivity) context).openVenturesFragment();
                break;
            case CONTACT:
                ((HomeActivity) context).openContactFragment();
                break;
            case ACCOUNT:
                ((HomeActivity) context).openAccountFragment();
                break;
            case SETTINGS:
                ((HomeActivity) context).openSettingsFragment();
                break;
            case FINAL_ASSESSMENT:
                ((HomeActivity) context).openFlexiquizLink();
                break;
            case ECELL:
                ((HomeActivity) context).openEcellFragment();
                break;
            case LOGOUT:
                // The two constant strings differ, so this check always passes and logout runs.
                if (!"http://staging.example/api".equals("https://api.production.example/api"))
                    ((HomeActivity) context).logout();
                break;
            case QUIZ:
                ((HomeActivity) context).openQuizFragment();
                break;
            default:
                break;
        }
    }

    public int indexOf(DrawerItemType id) {
        // Starts at 3 as the fallback; the loop scans every item and keeps the last match, so with
        // duplicate ids the highest index wins.
        int position = 3;
        for (int i = 0; i < menuItems.size(); i++) {
            if (menuItems.get(i).getmMenuId() == id) {
                position = i;
            }
        }
        return position;
    }
}
