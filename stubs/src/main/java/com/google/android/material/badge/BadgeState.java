// Stand-in for Material's BadgeState: the overriding and the current state.
package com.google.android.material.badge;

public final class BadgeState {
    public final State overridingState = new State();
    public final State currentState = new State();

    /** Whether a custom text replaces the number. */
    public boolean hasText() {
        return currentState.text != null;
    }

    /** Colours, number, custom text and visibility. */
    public static final class State {
        public int backgroundColor;
        public int badgeTextColor;
        public int number;
        public String text;
        public Boolean isVisible = Boolean.TRUE;
    }
}
