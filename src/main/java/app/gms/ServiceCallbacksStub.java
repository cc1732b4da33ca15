/*
 * Receives calls on the service callbacks binder interface. dispatchTransaction decodes
 * transaction codes 1 to 3 into calls on the ServiceCallbacks methods that a subclass implements.
 */
package app.gms;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import binder.ParcelUtils;
import binder.RemoteStub;

public abstract class ServiceCallbacksStub extends RemoteStub
    implements ServiceCallbacks
{

    public ServiceCallbacksStub()
    {
        super("com.google.android.gms.common.internal.IGmsCallbacks");
    }

	@Override
	protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags)
    {
        // Each case reads its arguments in the exact order the sender wrote them and runs
        // ParcelUtils.validate before the callback.
        switch(code)
        {
        case 1: // '\001'
            int connectionState = data.readInt();
            IBinder binder = data.readStrongBinder();
            Bundle bundle1 = (Bundle)ParcelUtils.readParcelable(data, Bundle.CREATOR);
            ParcelUtils.validate(data);
            onPostInitComplete(connectionState, binder, bundle1);
            break;

        case 2: // '\002'
            int statusCode2 = data.readInt();
            Bundle bundle = (Bundle)ParcelUtils.readParcelable(data, Bundle.CREATOR);
            ParcelUtils.validate(data);
            onStatusChanged(statusCode2, bundle);
            break;

        case 3: // '\003'
            int statusCode = data.readInt();
            IBinder binder2 = data.readStrongBinder();
            ResolveResponse resolveResponse = (ResolveResponse)ParcelUtils.readParcelable(data, ResolveResponse.CREATOR);
            ParcelUtils.validate(data);
            onServiceConnected(statusCode, binder2, resolveResponse);
            break;

        default:
            // Unknown codes return false and write nothing to reply. Handled codes write a
            // no-exception reply, so the caller's readException returns normally.
            return false;
        }
        reply.writeNoException();
        return true;
    }
}
