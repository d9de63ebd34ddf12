// Stand-in for Material's ExtendedFloatingActionButton: a Button that shrinks to its icon and extends with its label.
package com.google.android.material.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ExtendedFloatingActionButton extends Button {
    public final CharSequence label;
    public boolean extended = true;

    public ExtendedFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = getText();
    }

    /** Shrinks to the icon. */
    public void shrink() {
        extended = false;
        setText("");
    }

    /** Extends with the label. */
    public void extend() {
        extended = true;
        setText(label);
    }
}
