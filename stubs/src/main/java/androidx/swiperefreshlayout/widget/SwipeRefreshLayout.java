// Stand-in for AndroidX SwipeRefreshLayout: a downward pull while the child is at its top refreshes.
package androidx.swiperefreshlayout.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {
    public interface OnRefreshListener {
        void onRefresh();
    }

    public OnRefreshListener listener;
    public boolean refreshing;
    public int[] colors = new int[0];
    public float downY = Float.NaN;
    public final float pullDistance;

    public SwipeRefreshLayout(Context context) {
        super(context);
        pullDistance = 64 * context.getResources().getDisplayMetrics().density;
    }

    public void setColorSchemeResources(int... colorResIds) {
        colors = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) colors[i] = getContext().getColor(colorResIds[i]);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the flag; AndroidX also shows or hides its spinner.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public boolean childAtTop() {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        return child == null || !child.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isEnabled() || refreshing) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) downY = childAtTop() ? event.getY() : Float.NaN;
        // Starts the drag after a quarter of pullDistance (16 dp), not the touch slop AndroidX
        // uses.
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getY() - downY > pullDistance / 4;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP && isEnabled() && !refreshing && event.getY() - downY >= pullDistance) {
            refreshing = true;
            if (listener != null) listener.onRefresh();
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) downY = Float.NaN;
        return true;
    }
}
