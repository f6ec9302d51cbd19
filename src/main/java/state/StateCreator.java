package state;

import android.os.Parcel;
import android.os.Parcelable;

import coordinator.SavedState;

/**
 * Parcel creator for the saved states; kind 8 builds coordinator.SavedState. Raw, so one instance
 * serves as any state's CREATOR.
 */
@SuppressWarnings("rawtypes")
public final class StateCreator implements Parcelable.ClassLoaderCreator {
    public final int kind;

    public StateCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel in, ClassLoader loader) {
        // The loader is passed on, so the state can read class-loaded values from the parcel.
        return new SavedState(in, loader);
    }

    @Override
    public Object createFromParcel(Parcel in) {
        // With no loader given, SavedState receives null.
        return new SavedState(in, null);
    }

    @Override
    public Object[] newArray(int size) {
        // Typed as SavedState[] so a Parcel can fill it with the created states.
        return new SavedState[size];
    }
}
