// Stand-in for Material's BottomNavigationView: items from app:menu, the first selected, select and reselect listeners.
package com.google.android.material.bottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import com.google.android.material.navigation.NavigationBarItemView;
import com.google.android.material.navigation.NavigationBarMenuView;
import com.google.android.material.navigation.NavigationBarView;

public class BottomNavigationView extends FrameLayout {
    public final Menu menu;
    public final NavigationBarMenuView menuView;
    public int selectedId;
    public NavigationBarView.OnItemSelectedListener selectedListener;
    public NavigationBarView.OnItemReselectedListener reselectedListener;

    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        menu = new PopupMenu(context, this).getMenu();
        int menuRes = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "menu", 0);
        new MenuInflater(context).inflate(menuRes, menu);
        menuView = new NavigationBarMenuView(context, menu);
        addView(menuView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        for (NavigationBarItemView itemView : menuView.buttons) itemView.setOnClickListener(v -> setSelectedItemId(v.getId()));
        if (menu.size() > 0) show(menu.getItem(0).getItemId());
    }

    public Menu getMenu() {
        return menu;
    }

    public int getSelectedItemId() {
        return selectedId;
    }

    public void setOnItemSelectedListener(NavigationBarView.OnItemSelectedListener listener) {
        selectedListener = listener;
    }

    public void setOnItemReselectedListener(NavigationBarView.OnItemReselectedListener listener) {
        reselectedListener = listener;
    }

    /** As a tap: the selected item goes to the reselected listener, another one is selected when the listener agrees. */
    public void setSelectedItemId(int id) {
        MenuItem item = menu.findItem(id);
        if (item == null) return;
        if (id == selectedId) {
            if (reselectedListener != null) reselectedListener.onNavigationItemReselected(item);
        } else if (selectedListener == null || selectedListener.onNavigationItemSelected(item)) {
            show(id);
        }
    }

    public void show(int id) {
        selectedId = id;
        for (NavigationBarItemView itemView : menuView.buttons) {
            itemView.setSelected(itemView.getId() == id);
            // The selected title is always a fixed teal and the others dark grey in this stub,
            // while Material takes the item colours from the theme's colour state lists.
            itemView.title.setTextColor(itemView.getId() == id ? Color.rgb(0x00, 0x89, 0x7B) : Color.DKGRAY);
        }
    }
}
