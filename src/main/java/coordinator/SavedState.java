/*
 * Saved state holding a sparse array of parcelable states keyed by int. After the super state, the
 * parcel holds a count, an int array of keys and a parcelable array of values. The reading
 * constructor consumes them in that same order.
 */
package coordinator;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import android.view.AbsSavedState;
import state.StateCreator;

public final class SavedState extends AbsSavedState {
    public static final Parcelable.Creator<SavedState> CREATOR = new StateCreator(8);
    public SparseArray items;

    public SavedState(Parcel in, ClassLoader loader) {
        super(in, loader);
        final int size = in.readInt();
        final int[] ids = new int[size];
        // readIntArray needs an array of exactly the written length, which the count read just
        // before provides.
        in.readIntArray(ids);
        final Parcelable[] states = in.readParcelableArray(loader);
        this.items = new SparseArray<>(size);
        for (int i = 0; i < size; ++i)
            this.items.append(ids[i], states[i]);
    }

    public SavedState(Parcelable superState) {
        super(superState);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        int size;
        SparseArray items = this.items;
        // A null items map is written as count 0 with empty arrays, so it reads back as an empty
        // SparseArray rather than null.
        size = items != null ? items.size() : 0;
        dest.writeInt(size);
        final int[] ids = new int[size];
        final Parcelable[] states = new Parcelable[size];
        for (int i = 0; i < size; ++i) {
            ids[i] = this.items.keyAt(i);
            states[i] = (Parcelable) this.items.valueAt(i);
        }
        dest.writeIntArray(ids);
        dest.writeParcelableArray(states, flags);
    }
}
