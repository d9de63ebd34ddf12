/*
 * Passes a CoordinatorLayout's styled attribute data to its saveAttributeDataForStyleable, with
 * the coordinator layout style attribute as the default style attribute and 0 as the default style
 * resource.
 */
package app.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import za.co.zenrivia.app.R;

public abstract class CoordinatorLayoutStyling {

    public static void saveStyleableAttributes(
            CoordinatorLayout layout,
            Context context,
            int[] attrs,
            AttributeSet attributeSet,
            TypedArray a) {
        layout.saveAttributeDataForStyleable(
                context, attrs, attributeSet, a, R.attr.coordinatorLayoutStyle, 0);
    }
}
