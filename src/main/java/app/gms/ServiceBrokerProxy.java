/*
 * Client side of the service broker binder call. getService flattens the callbacks binder and an
 * optional request into a Parcel, sends it as transaction 46 and waits for the reply.
 */
package app.gms;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class ServiceBrokerProxy implements ServiceBroker {
	private final IBinder remote;

	ServiceBrokerProxy(IBinder binder) {
		remote = binder;
	}

	@Override
	public final void getService(ServiceCallbacks callbacks,
			GetServiceRequest request) {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data
					.writeInterfaceToken("com.google.android.gms.common.internal.IGmsServiceBroker");
			IBinder callbackBinder;
			if (callbacks != null) {
				callbackBinder = callbacks.asBinder();
			} else {
				callbackBinder = null;
			}
			data.writeStrongBinder(callbackBinder);
			// A leading 1 or 0 tells the receiver whether a request follows, so a null request is
			// sent without a body.
			if (request != null) {
				data.writeInt(1);
				GetServiceRequestWriter.write(request, data, 0);
			} else {
				data.writeInt(0);
			}
			remote.transact(46, data, reply, 0);
			// Rethrows any exception the remote side wrote into the reply.
			reply.readException();
		} catch (RemoteException e) {
			// passes the checked exception on without declaring it
			throw ServiceBrokerProxy.<RuntimeException>sneakyThrow(e);
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final IBinder asBinder() {
		return remote;
	}

	/**
	 * The unchecked cast is erased, so the original exception is thrown unchanged; the return type
	 * only lets callers write throw.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
