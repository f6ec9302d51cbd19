/*
 * Client-side binder proxy that asks a remote service for an install-referrer Bundle using
 * transaction code 1. The request follows the interface token and a 1 that marks it present, so
 * request must not be null. In the reply, a leading int of 0 gives null; otherwise a Bundle
 * follows.
 */
package install.referrer;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class ReferrerServiceProxy implements ReferrerService, IInterface {
    public final IBinder remote;

    public ReferrerServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    public Bundle getInstallReferrer(Bundle request) throws RemoteException {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
        data.writeInt(1);
        request.writeToParcel(data, 0);
        Parcel reply = Parcel.obtain();
        // readException rethrows any exception the service wrote. On failure the reply is recycled
        // before the rethrow, and the request parcel is recycled on every path.
        try {
            remote.transact(1, data, reply, 0);
            reply.readException();
        } catch (RemoteException | RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
        Bundle result = reply.readInt() != 0
                ? Bundle.CREATOR.createFromParcel(reply)
                : null;
        reply.recycle();
        return result;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
