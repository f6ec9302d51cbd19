/*
 * On each telephony display-info change, posts a MapDispatchTask to the main thread so the
 * ServiceHost's callback gets fresh signal info there. Kind 2 selects that task's default branch.
 */
package app.garvemex;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyDisplayInfo;

import app.signal.ServiceHost;

public final class PhoneDisplayInfoListener extends PhoneStateListener {

    public final ServiceHost owner;

    public PhoneDisplayInfoListener(ServiceHost owner) {
        this.owner = owner;
    }

    @Override
    public void onDisplayInfoChanged(TelephonyDisplayInfo info) {
        super.onDisplayInfoChanged(info);
        owner.getContext().getMainThreadHandler().post(new MapDispatchTask(owner, 2));
    }
}
