// Stand-in for Material's TextDrawableHelper: the text paint and whether its width must be measured again.
package com.google.android.material.internal;

import android.text.TextPaint;

public final class TextDrawableHelper {
    public final TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    public boolean textWidthDirty = true;
}
