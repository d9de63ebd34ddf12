// Stand-in for Material's NavigationBarItemView: icon and title of one menu item, with an optional badge.
package s3;

import android.content.Context;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class c_2 extends LinearLayout {
    public final MenuItem item;
    public final ImageView n;
    public final TextView title;
    public b3.a_2 badge;

    public c_2(Context context, MenuItem item) {
        super(context);
        this.item = item;
        setId(item.getItemId());
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        n = new ImageView(context);
        n.setImageDrawable(item.getIcon());
        title = new TextView(context);
        title.setText(item.getTitle());
        addView(n);
        addView(title);
        setClickable(true);
    }

    public void setBadge(b3.a_2 badge) {
        if (this.badge == badge) return;
        i(n);
        this.badge = badge;
        getOverlay().add(badge);
        placeBadge();
    }

    /** Removes the badge shown at the given anchor. */
    public void i(View anchor) {
        if (badge != null) getOverlay().remove(badge);
        badge = null;
    }

    public void placeBadge() {
        int size = (int) (16 * getResources().getDisplayMetrics().density);
        int right = n.getRight() + size / 2;
        badge.setBounds(right - size, n.getTop(), right, n.getTop() + size);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (badge != null) placeBadge();
    }
}
