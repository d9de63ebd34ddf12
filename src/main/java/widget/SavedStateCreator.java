package widget;

import android.os.Parcel;
import android.os.Parcelable;

import app.view.HorizontalScrollSavedState;

/** Creator for HorizontalScrollSavedState; kind 4 is the only one callers create. */
public final class SavedStateCreator implements Parcelable.Creator<HorizontalScrollSavedState> {

    public final int kind;

    public SavedStateCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public HorizontalScrollSavedState createFromParcel(Parcel parcel) {
        // Same order as writeToParcel: the superclass state, then the scroll position.
        HorizontalScrollSavedState state = new HorizontalScrollSavedState(parcel);
        state.scrollPosition = parcel.readInt();
        return state;
    }

    @Override
    public HorizontalScrollSavedState[] newArray(int size) {
        return new HorizontalScrollSavedState[size];
    }
}
