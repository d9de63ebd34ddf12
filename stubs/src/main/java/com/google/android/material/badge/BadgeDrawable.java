// Stand-in for Material's BadgeDrawable: the state's number in a filled circle, shown while the state is visible.
package com.google.android.material.badge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.google.android.material.internal.TextDrawableHelper;
import com.google.android.material.shape.MaterialShapeDrawable;

public final class BadgeDrawable extends Drawable {
    public final MaterialShapeDrawable shapeDrawable = new MaterialShapeDrawable();
    public final TextDrawableHelper textDrawableHelper = new TextDrawableHelper();
    public final BadgeState state = new BadgeState();
    public String text = "";
    public float textWidth;

    /**
     * The savedState argument is ignored in this stub, while Material's badge restores its state
     * from the saved state it is given.
     */
    public BadgeDrawable(Context context, Object savedState) {
        textDrawableHelper.textPaint.setTextSize(11 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /** The number changed: the text to draw. */
    public void onNumberUpdated() {
        text = state.currentState.number > 99 ? "99+" : String.valueOf(state.currentState.number);
    }

    /** The text colour changed. */
    public void onBadgeTextColorUpdated() {
        textDrawableHelper.textPaint.setColor(state.currentState.badgeTextColor);
        invalidateSelf();
    }

    /** Measures the text again when it changed. */
    public void updateCenterAndBounds() {
        if (textDrawableHelper.textWidthDirty) {
            textWidth = textDrawableHelper.textPaint.measureText(text);
            textDrawableHelper.textWidthDirty = false;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (!Boolean.TRUE.equals(state.currentState.isVisible)) return;
        shapeDrawable.setBounds(getBounds());
        shapeDrawable.draw(canvas);
        canvas.drawText(text, getBounds().exactCenterX() - textWidth / 2,
                getBounds().exactCenterY() - (textDrawableHelper.textPaint.ascent() + textDrawableHelper.textPaint.descent()) / 2, textDrawableHelper.textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        textDrawableHelper.textPaint.setAlpha(alpha);
        shapeDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        shapeDrawable.setColorFilter(filter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
