package app.view;

import android.view.animation.AnimationUtils;

import app.view.EdgeScrollListener;
import app.view.ScrollState;

import widget.ScrollableListView;

/** Code 16 is EdgeScrollListener's per-frame scroll step; it is the only code callers create. */
public final class ScrollStepRunnable implements Runnable {

    public final int code;
    public final Object target;

    public ScrollStepRunnable(int code, Object target) {
        this.code = code;
        this.target = target;
    }

    @Override
    public final void run() {
        if (code == 16) {
            scrollStep((EdgeScrollListener) target);
        }
    }

    private void scrollStep(EdgeScrollListener listener) {
        if (!listener.active) return;
        ScrollState state = listener.scrollState;
        long now = AnimationUtils.currentAnimationTimeMillis();
        // scrolling is set by each start from onTouch, so a new gesture ramps up from 0 again.
        if (listener.scrolling) {
            listener.scrolling = false;
            state.start(now);
        }
        if (state.isFinished(now) || !listener.canScrollInDirection()) {
            listener.active = false;
            return;
        }
        // velocityY is in px per ms, so the distance follows the time since the last step.
        int dy = (int) (state.velocityY * state.valueAt(now) * (now - state.deltaTime));
        state.deltaTime = now;
        ScrollableListView list = listener.listView;
        list.scrollListBy(dy);
        list.postOnAnimation(this);
    }
}
