// Stand-in for Material's TextDrawableHelper: the text paint and whether its width must be measured again.
package p3;

import android.text.TextPaint;

public final class j_2 {
    public final TextPaint a = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    public boolean e = true;
}
