// Stand-in for Material's NavigationBarItemView: icon and title of one menu item, with an optional badge.
package com.google.android.material.navigation;

import android.content.Context;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.badge.BadgeDrawable;

public final class NavigationBarItemView extends LinearLayout {
    public final MenuItem item;
    public final ImageView icon;
    public final TextView title;
    public BadgeDrawable badge;

    public NavigationBarItemView(Context context, MenuItem item) {
        super(context);
        this.item = item;
        setId(item.getItemId());
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        icon = new ImageView(context);
        icon.setImageDrawable(item.getIcon());
        title = new TextView(context);
        title.setText(item.getTitle());
        addView(icon);
        addView(title);
        setClickable(true);
    }

    public void setBadge(BadgeDrawable badge) {
        if (this.badge == badge) return;
        tryRemoveBadgeFromAnchor(icon);
        this.badge = badge;
        getOverlay().add(badge);
        placeBadge();
    }

    /** Removes the badge shown at the given anchor. */
    public void tryRemoveBadgeFromAnchor(View anchor) {
        // The anchor argument is ignored in this stub: the current badge is taken off this view's
        // overlay whichever view is passed.
        if (badge != null) getOverlay().remove(badge);
        badge = null;
    }

    public void placeBadge() {
        int size = (int) (16 * getResources().getDisplayMetrics().density);
        int right = icon.getRight() + size / 2;
        badge.setBounds(right - size, icon.getTop(), right, icon.getTop() + size);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (badge != null) placeBadge();
    }
}
