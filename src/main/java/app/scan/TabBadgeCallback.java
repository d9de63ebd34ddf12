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

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.badge.BadgeState;
import com.google.android.material.internal.TextDrawableHelper;
import com.google.android.material.navigation.NavigationBarItemView;
import com.google.android.material.navigation.NavigationBarMenuView;
import com.google.android.material.shape.MaterialShapeDrawable;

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
            NavigationBarMenuView menuView = act.bottomNav.menuView;
            // The badge stored in menuView.badgeDrawables under R.id.tab_basket is reused when present, so
            // repeated updates change one badge instead of piling up new ones.
            SparseArray badges = menuView.badgeDrawables;
            BadgeDrawable badge = (BadgeDrawable) badges.get(R.id.tab_basket);
            if (badge == null) {
                Context context = menuView.getContext();
                badge = new BadgeDrawable(context, null);
                badges.put(R.id.tab_basket, badge);
            }
            TextDrawableHelper textHelper = badge.textDrawableHelper;
            BadgeState badgeState = badge.state;
            NavigationBarItemView basketItem = null;
            NavigationBarItemView[] items = menuView.buttons;
            // items can be null, and then the badge is stored but not attached to any item.
            if (items != null) {
                for (NavigationBarItemView item : items) {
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
            BadgeState.State overridingState = badgeState.overridingState;
            BadgeState.State currentState = badgeState.currentState;
            // overridingState and currentState get every value, so the two stay in step.
            overridingState.backgroundColor = backgroundColor;
            currentState.backgroundColor = backgroundColor;
            ColorStateList backgroundList = ColorStateList.valueOf(badgeState.currentState.backgroundColor);
            MaterialShapeDrawable shape = badge.shapeDrawable;
            // The shape is refilled and redrawn only when its colour list is a different object
            // from the new one.
            if (shape.drawableState.fillColor != backgroundList) {
                shape.setFillColor(backgroundList);
                badge.invalidateSelf();
            }

            // text colour
            int textColor = act.getColor(R.color.navy);
            // The text colour is rewritten, and badge.onBadgeTextColorUpdated called, only when the paint's colour
            // differs from navy.
            if (textHelper.textPaint.getColor() != textColor) {
                overridingState.badgeTextColor = textColor;
                currentState.badgeTextColor = textColor;
                badge.onBadgeTextColorUpdated();
            }

            // number
            int number = Math.max(0, count);
            // The number is written only when it changes: going from 3 to 4 updates the badge,
            // while a second 4 does nothing here.
            if (currentState.number != number) {
                overridingState.number = number;
                currentState.number = number;
                if (!badgeState.hasText()) {
                    textHelper.textWidthDirty = true;
                    badge.onNumberUpdated();
                    badge.updateCenterAndBounds();
                    badge.invalidateSelf();
                }
            }

            // visibility
            currentState.isVisible = overridingState.isVisible = Boolean.TRUE;
            // Visibility is read from currentState, which was just set to true; false is passed as
            // the second argument of setVisible.
            badge.setVisible(badgeState.currentState.isVisible, false);
        } else {
            NavigationBarMenuView menuView = act.bottomNav.menuView;
            NavigationBarItemView[] items = menuView.buttons;
            NavigationBarItemView basketItem = null;
            if (items != null) {
                for (NavigationBarItemView item : items) {
                    if (item.getId() == R.id.tab_basket) {
                        basketItem = item;
                        break;
                    }
                }
            }
            if (basketItem != null) {
                // In the empty case, basketItem.tryRemoveBadgeFromAnchor is called with basketItem.icon, and the map entry
                // for the basket id is set to null, so the next positive count builds a new badge.
                basketItem.tryRemoveBadgeFromAnchor(basketItem.icon);
            }
            menuView.badgeDrawables.put(R.id.tab_basket, null);
        }
    }

}
