/*
 * Scrolls a ScrollableListView on its own while a touch stays near one of its edges. On each down
 * or move event, computeDelta turns the touch position on each axis into a signed speed that grows
 * as the finger nears an edge, and stores both speeds in scrollState. If the list can still move
 * vertically, a ScrollStepRunnable is started, which receives this listener. Up and cancel events
 * go to updateScroll. The active, scrolling and scrollPosted flags carry the session from one
 * event to the next.
 */
package app.view;

import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;

import widget.ScrollableListView;

public final class EdgeScrollListener implements View.OnTouchListener {

    /**
     * Read once when the class loads and used as the start delay for a new touch.
     */
    public static final int tapTimeout = ViewConfiguration.getTapTimeout();

    /**
     * Set when a scroll session starts and cleared in updateScroll; while it is set, no second
     * session is started.
     */
    public boolean active;
    /**
     * Each per-axis array is indexed 0 for horizontal and 1 for vertical.
     */
    public final float[] edgeRatios;
    public final float[] maxScrollRatios;
    public final float[] accelerationRatios;
    public final float[] minVelocities;
    public final float[] maxVelocities;
    public final AccelerateInterpolator interpolator;
    public boolean enabled;
    public final int delayMs;
    /**
     * Chooses the formula in computeEdgeOffset.
     */
    public final int edgeType;
    public final ScrollState scrollState;
    public final ScrollableListView scrollTarget;
    public final ScrollableListView listView;
    public boolean scrolling;
    public boolean touchDown;
    public boolean scrollPosted;
    public ScrollStepRunnable scrollRunnable;

    /**
     * Edge zones are 20% of the view on each axis with no cap, acceleration is 0.001 of the list
     * size, and both ramps last 500 ms. At density 2.0 the maximum speed is (int)(3150.5)/1000 =
     * 3.15 and the minimum is 630/1000 = 0.63.
     */
    public EdgeScrollListener(ScrollableListView listView) {
        ScrollState state = new ScrollState();
        state.startTime = Long.MIN_VALUE;
        state.stopTime = -1L;
        state.deltaTime = 0L;
        scrollState = state;
        interpolator = new AccelerateInterpolator();
        edgeRatios = new float[]{0.0f, 0.0f};
        maxScrollRatios = new float[]{Float.MAX_VALUE, Float.MAX_VALUE};
        accelerationRatios = new float[]{0.0f, 0.0f};
        minVelocities = new float[]{0.0f, 0.0f};
        maxVelocities = new float[]{Float.MAX_VALUE, Float.MAX_VALUE};
        this.listView = listView;
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds the density-scaled value to a whole number before
        // dividing by 1000.
        float fastVel = (int) (1575.0f * density + 0.5f) / 1000.0f;
        maxVelocities[0] = fastVel;
        maxVelocities[1] = fastVel;
        float slowVel = (int) (315.0f * density + 0.5f) / 1000.0f;
        minVelocities[0] = slowVel;
        minVelocities[1] = slowVel;
        edgeType = 1;
        maxScrollRatios[0] = Float.MAX_VALUE;
        maxScrollRatios[1] = Float.MAX_VALUE;
        edgeRatios[0] = 0.2f;
        edgeRatios[1] = 0.2f;
        accelerationRatios[0] = 0.001f;
        accelerationRatios[1] = 0.001f;
        delayMs = tapTimeout;
        scrollState.rampUpDuration = 500;
        scrollState.rampDownDuration = 500;
        this.scrollTarget = listView;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // onTouch returns false in every path, so the view still handles each event itself; when
        // not enabled, nothing else happens.
        if (enabled) {
            int action = event.getActionMasked();
            switch (action) {
                // Action 0 is down, 2 move, 1 up and 3 cancel. A down clears scrollPosted and then
                // falls into the move logic.
                case 0:
                    touchDown = true;
                    scrollPosted = false;
                    // fall through
                case 2: {
                    float normalizedX = event.getX();
                    float normalizedY = event.getY();
                    ScrollableListView list = listView;
                    // The touched view's size sets the edge zones, and the list's size scales the
                    // speed.
                    float deltaX = computeDelta(0, normalizedX, v.getWidth(), list.getWidth());
                    float deltaY = computeDelta(1, normalizedY, v.getHeight(), list.getHeight());
                    ScrollState state = scrollState;
                    state.velocityX = deltaX;
                    state.velocityY = deltaY;
                    if (!active && canScrollInDirection()) {
                        if (scrollRunnable == null) {
                            scrollRunnable = new ScrollStepRunnable(16, this);
                        }
                        active = true;
                        scrolling = true;
                        // On a fresh touch the first step waits for the tap timeout, so a quick
                        // tap does not scroll; once scrollPosted is set, a restart runs the step
                        // at once.
                        if (!scrollPosted && delayMs > 0) {
                            listView.postOnAnimationDelayed(scrollRunnable, delayMs);
                        } else {
                            scrollRunnable.run();
                        }
                        scrollPosted = true;
                    }
                    break;
                }
                case 1:
                case 3:
                    updateScroll();
                    break;
            }
        }
        return false;
    }

    /**
     * Positive results come from the far-edge zone and negative ones from the near-edge zone. With
     * size 1000, position 950 and edge 200, the end offset is 1 - 50/200 = 0.75. The default
     * AccelerateInterpolator squares that to 0.5625. Times 0.001 × list height 1000 gives 0.5625,
     * which is raised to the minimum speed, 0.63 at density 2.0.
     */
    public final float computeDelta(int axis, float position, float size, float maxSize) {
        float edgeSize = clamp(edgeRatios[axis] * size, 0.0f, maxScrollRatios[axis]);
        float startEdge = computeEdgeOffset(position, edgeSize);
        float endEdge = computeEdgeOffset(size - position, edgeSize);
        float delta = endEdge - startEdge;
        float scaledDelta;
        if (delta < 0.0f) {
            scaledDelta = -interpolator.getInterpolation(-delta);
            scaledDelta = clamp(scaledDelta, -1.0f, 1.0f);
        } else if (delta > 0.0f) {
            scaledDelta = interpolator.getInterpolation(delta);
            scaledDelta = clamp(scaledDelta, -1.0f, 1.0f);
        } else {
            scaledDelta = 0.0f;
        }
        if (scaledDelta == 0.0f) {
            return 0.0f;
        }
        float acceleration = accelerationRatios[axis] * maxSize;
        float minVelocity = minVelocities[axis];
        float maxVelocity = maxVelocities[axis];
        if (scaledDelta > 0.0f) {
            return clamp(scaledDelta * acceleration, minVelocity, maxVelocity);
        }
        return -clamp(-scaledDelta * acceleration, minVelocity, maxVelocity);
    }

    /**
     * Maps distance from an edge to 0..1: 1 at the edge, falling in a line to 0 at the inner side
     * of the zone. For edgeType 1, a negative distance (beyond the edge) gives 1 only while
     * active. edgeType 2 responds only beyond the edge and grows with the overshoot.
     */
    public final float computeEdgeOffset(float value, float edge) {
        if (edge == 0.0f) {
            return 0.0f;
        }
        switch (edgeType) {
            case 0:
            case 1:
                if (value < edge) {
                    if (value >= 0.0f) {
                        return 1.0f - value / edge;
                    }
                    if (active && edgeType == 1) {
                        return 1.0f;
                    }
                }
                break;
            case 2:
                if (value < 0.0f) {
                    return value / (-edge);
                }
                break;
        }
        return 0.0f;
    }

    /**
     * While scrolling is set, only active is cleared, so a later touch can start a session.
     * Otherwise the time since startTime is clamped to [0, rampDownDuration], and the current
     * value and time become the stop point.
     */
    public final void updateScroll() {
        if (scrolling) {
            active = false;
            return;
        }
        long now = AnimationUtils.currentAnimationTimeMillis();
        ScrollState state = scrollState;
        int elapsed = (int) (now - state.startTime);
        int duration = state.rampDownDuration;
        if (elapsed > duration) {
            elapsed = duration;
        } else if (elapsed < 0) {
            elapsed = 0;
        }
        state.rampDownElapsed = elapsed;
        state.stopValue = state.valueAt(now);
        state.stopTime = now;
    }

    /**
     * Only the vertical speed matters. A zero speed gives 0/0 = NaN, which casts to 0 and returns
     * false. A downward scroll stops once the last item's bottom is inside the list; an upward one
     * stops once the first item's top is at or below the list top.
     */
    public final boolean canScrollInDirection() {
        ScrollState state = scrollState;
        float dy = state.velocityY;
        int dir = (int) (dy / Math.abs(dy));
        Math.abs(state.velocityX);
        if (dir == 0) {
            return false;
        }
        ScrollableListView view = scrollTarget;
        int count = view.getCount();
        if (count == 0) {
            return false;
        }
        int childCount = view.getChildCount();
        int firstPos = view.getFirstVisiblePosition();
        if (dir > 0) {
            int lastPos = firstPos + childCount;
            if (lastPos >= count && view.getChildAt(childCount - 1).getBottom() <= view.getHeight()) {
                return false;
            }
        } else if (dir < 0) {
            if (firstPos > 0) {
                return true;
            }
            if (view.getChildAt(0).getTop() >= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * max is tested first, so with min greater than max, large values give max and small values
     * give min.
     */
    public static float clamp(float value, float min, float max) {
        if (value > max) {
            return max;
        }
        if (value < min) {
            return min;
        }
        return value;
    }
}
