/*
 * Sets the basket badge on the bottom navigation from a string result by taking the first number
 * that MainActivity.DIGITS_PATTERN matches. A positive count finds or creates the badge stored for
 * R.id.tab_basket and attaches it to the basket item. It then writes colours, number and
 * visibility into both badge states. A count of zero, or any text that does not parse, clears the
 * badge. The method changes views directly, so it has to run on the UI thread.
 */
package app.scan;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.SparseArray;
import android.webkit.ValueCallback;

import java.util.regex.Matcher;

import za.co.zenrivia.app.MainActivity;
import za.co.zenrivia.app.R;

public final class TabBadgeCallback implements ValueCallback {

    public final MainActivity activity;

    public TabBadgeCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceiveValue(Object result) {
        int count = 0;
        // count stays 0 for a null result, for no match, or for digits too large for an int, such
        // as 99999999999, whose NumberFormatException is ignored.
        if (result != null) {
            Matcher matcher = MainActivity.DIGITS_PATTERN.matcher((String) result);
            if (matcher.find()) {
                try { count = Integer.parseInt(matcher.group(1)); } catch (NumberFormatException ignored) {}
            }
        }
        // update the basket badge on the bottom navigation bar,
        // shown only when the basket is not empty
        final MainActivity act = activity;
        if (count > 0) {
            s3.e menuView = act.bottomNav.b;
            // The badge stored in menuView.s under R.id.tab_basket is reused when present, so
            // repeated updates change one badge instead of piling up new ones.
            SparseArray badges = menuView.s;
            b3.a_2 badge = (b3.a_2) badges.get(R.id.tab_basket);
            if (badge == null) {
                Context context = menuView.getContext();
                badge = new b3.a_2(context, null);
                badges.put(R.id.tab_basket, badge);
            }
            p3.j_2 textHelper = badge.c;
            b3.c_2 badgeState = badge.e;
            s3.c_2 basketItem = null;
            s3.c_2[] items = menuView.f;
            // items can be null, and then the badge is stored but not attached to any item.
            if (items != null) {
                for (s3.c_2 item : items) {
                    if (item.getId() == R.id.tab_basket) {
                        basketItem = item;
                        break;
                    }
                }
            }
            if (basketItem != null) {
                basketItem.setBadge(badge);
            }

            // background colour
            int backgroundColor = act.getColor(R.color.green);
            b3.b_2 overridingState = badgeState.a;
            b3.b_2 currentState = badgeState.b;
            // overridingState and currentState get every value, so the two stay in step.
            overridingState.b = backgroundColor;
            currentState.b = backgroundColor;
            ColorStateList backgroundList = ColorStateList.valueOf(badgeState.b.b);
            y3.g_2 shape = badge.b;
            // The shape is refilled and redrawn only when its colour list is a different object
            // from the new one.
            if (shape.a.c != backgroundList) {
                shape.k(backgroundList);
                badge.invalidateSelf();
            }

            // text colour
            int textColor = act.getColor(R.color.navy);
            // The text colour is rewritten, and badge.h called, only when the paint's colour
            // differs from navy.
            if (textHelper.a.getColor() != textColor) {
                overridingState.c = textColor;
                currentState.c = textColor;
                badge.h();
            }

            // number
            int number = Math.max(0, count);
            // The number is written only when it changes: going from 3 to 4 updates the badge,
            // while a second 4 does nothing here.
            if (currentState.k != number) {
                overridingState.k = number;
                currentState.k = number;
                if (!badgeState.a()) {
                    textHelper.e = true;
                    badge.g();
                    badge.j();
                    badge.invalidateSelf();
                }
            }

            // visibility
            currentState.t = overridingState.t = Boolean.TRUE;
            // Visibility is read from currentState, which was just set to true; false is passed as
            // the second argument of setVisible.
            badge.setVisible(badgeState.b.t, false);
        } else {
            s3.e menuView = act.bottomNav.b;
            s3.c_2[] items = menuView.f;
            s3.c_2 basketItem = null;
            if (items != null) {
                for (s3.c_2 item : items) {
                    if (item.getId() == R.id.tab_basket) {
                        basketItem = item;
                        break;
                    }
                }
            }
            if (basketItem != null) {
                // In the empty case, basketItem.i is called with basketItem.n, and the map entry
                // for the basket id is set to null, so the next positive count builds a new badge.
                basketItem.i(basketItem.n);
            }
            menuView.s.put(R.id.tab_basket, null);
        }
    }

}
