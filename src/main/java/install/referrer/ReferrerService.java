package install.referrer;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * The install referrer service's one call: the referrer details for a request bundle.
 */
public interface ReferrerService {
    /**
     * A binder call, so it throws RemoteException when the service's process is gone.
     */
    Bundle getInstallReferrer(Bundle request) throws RemoteException;
}
