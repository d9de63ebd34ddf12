// Stand-in for Material's BadgeDrawable: the state's number in a filled circle, shown while the state is visible.
package b3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public final class a_2 extends Drawable {
    public final y3.g_2 b = new y3.g_2();
    public final p3.j_2 c = new p3.j_2();
    public final c_2 e = new c_2();
    public String text = "";
    public float textWidth;

    public a_2(Context context, Object savedState) {
        c.a.setTextSize(11 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /** The number changed: the text to draw. */
    public void g() {
        text = e.b.k > 99 ? "99+" : String.valueOf(e.b.k);
    }

    /** The text colour changed. */
    public void h() {
        c.a.setColor(e.b.c);
        invalidateSelf();
    }

    /** Measures the text again when it changed. */
    public void j() {
        if (c.e) {
            textWidth = c.a.measureText(text);
            c.e = false;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (!Boolean.TRUE.equals(e.b.t)) return;
        b.setBounds(getBounds());
        b.draw(canvas);
        canvas.drawText(text, getBounds().exactCenterX() - textWidth / 2,
                getBounds().exactCenterY() - (c.a.ascent() + c.a.descent()) / 2, c.a);
    }

    @Override
    public void setAlpha(int alpha) {
        c.a.setAlpha(alpha);
        b.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        b.setColorFilter(filter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
