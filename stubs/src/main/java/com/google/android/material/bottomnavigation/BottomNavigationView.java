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

public class BottomNavigationView extends FrameLayout {
    public final Menu menu;
    public final s3.e b;
    public int selectedId;
    public s3.h_2 selectedListener;
    public s3.i_2 reselectedListener;

    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        menu = new PopupMenu(context, this).getMenu();
        int menuRes = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "menu", 0);
        new MenuInflater(context).inflate(menuRes, menu);
        b = new s3.e(context, menu);
        addView(b, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        for (s3.c_2 itemView : b.f) itemView.setOnClickListener(v -> setSelectedItemId(v.getId()));
        if (menu.size() > 0) show(menu.getItem(0).getItemId());
    }

    public Menu getMenu() {
        return menu;
    }

    public int getSelectedItemId() {
        return selectedId;
    }

    public void setOnItemSelectedListener(s3.h_2 listener) {
        selectedListener = listener;
    }

    public void setOnItemReselectedListener(s3.i_2 listener) {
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
        for (s3.c_2 itemView : b.f) {
            itemView.setSelected(itemView.getId() == id);
            itemView.title.setTextColor(itemView.getId() == id ? Color.rgb(0x00, 0x89, 0x7B) : Color.DKGRAY);
        }
    }
}
