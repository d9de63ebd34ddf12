/*
 * Carries a horizontal scroll position through view state saving by writing it after the base view
 * state in the parcel.
 */
package app.view;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import widget.SavedStateCreator;

public final class HorizontalScrollSavedState extends View.BaseSavedState {

    public static final Parcelable.Creator<HorizontalScrollSavedState> CREATOR = new SavedStateCreator(4);
    public int scrollPosition;

    /**
     * Reads only the base state; scrollPosition keeps its default of 0 until it is assigned.
     */
    public HorizontalScrollSavedState(Parcel parcel) {
        super(parcel);
    }

    public HorizontalScrollSavedState(Parcelable parcelable) {
        super(parcelable);
    }

    @Override
    public final String toString() {
        return "HorizontalScrollView.SavedState{"
                + Integer.toHexString(System.identityHashCode(this)) + " scrollPosition="
                + this.scrollPosition + "}";
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        // Written after the base state, so anything reading this parcel must read the base state
        // first.
        parcel.writeInt(this.scrollPosition);
    }
}
