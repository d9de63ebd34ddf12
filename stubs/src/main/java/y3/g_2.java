// Stand-in for Material's MaterialShapeDrawable: a filled circle.
package y3;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public final class g_2 extends Drawable {
    public static final class State {
        public ColorStateList c;
    }

    public final State a = new State();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void k(ColorStateList fill) {
        a.c = fill;
        paint.setColor(fill.getDefaultColor());
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawOval(getBounds().left, getBounds().top, getBounds().right, getBounds().bottom, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        paint.setColorFilter(filter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
