// Stand-in for Material's MaterialShapeDrawable: a filled circle.
package com.google.android.material.shape;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public final class MaterialShapeDrawable extends Drawable {
    public static final class MaterialShapeDrawableState {
        public ColorStateList fillColor;
    }

    public final MaterialShapeDrawableState drawableState = new MaterialShapeDrawableState();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void setFillColor(ColorStateList fill) {
        drawableState.fillColor = fill;
        paint.setColor(fill.getDefaultColor());
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // This stub always draws an oval that fills the bounds, while Material's shape drawable
        // draws its shape appearance model, which is a plain rectangle by default.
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
