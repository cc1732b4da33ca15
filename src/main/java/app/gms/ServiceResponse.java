/*
 * Safe-parceled answer to a service request, holding a version, an optional service binder, a
 * ConnectionResult and two flags. writeToParcel lays them out as fields 1 to 5, which
 * ServiceResponseCreator reads back. getServiceInterface wraps the binder as a ServiceBinder.
 */
package app.gms;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import connection.ConnectionResult;
import parcel.AbstractSafeParcelable;
import parcel.SafeParcelWriter;

public final class ServiceResponse extends
		AbstractSafeParcelable {
	public static final Parcelable.Creator<ServiceResponse> CREATOR;
	final IBinder binder;
	private final ConnectionResult connectionResult;
	private final boolean autoResolve;
	private final boolean showDialog;
	final int version;

    ServiceResponse(int version, IBinder binder, ConnectionResult connectionResult, boolean autoResolve,
            boolean showDialog)
    {
        this.version = version;
        this.binder = binder;
        this.connectionResult = connectionResult;
        this.autoResolve = autoResolve;
        this.showDialog = showDialog;
    }

    public final ConnectionResult getConnectionResult()
    {
        return connectionResult;
    }

    /**
     * Returns null when no binder was sent; otherwise returns the wrapper from
     * ServiceBinder.Stub.asInterface.
     */
    public final ServiceBinder getServiceInterface()
    {
        if(binder == null)
            return null;
        else
            return ServiceBinder.Stub.asInterface(binder);
    }

    @Override
    public final boolean equals(Object obj)
    {
        if(obj == null)
            return false;
        if(this == obj)
        {
            return true;
        } else
        {
            // Equality looks only at the connection result and the wrapped interfaces; the version
            // and both flags are ignored.
            if(!(obj instanceof ServiceResponse))
                return false;
            ServiceResponse other = (ServiceResponse)obj;
            return connectionResult.equals(other.connectionResult) && Equality.equal(getServiceInterface(), other.getServiceInterface());
        }
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags)
    {
        // Ids 1 to 5 must stay in step with the cases in ServiceResponseCreator. header is the
        // start marker that finishObjectHeader uses to record the written size.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, version);
        SafeParcelWriter.writeBinder(parcel, 2, binder, false);
        SafeParcelWriter.writeParcelable(parcel, 3, connectionResult, flags, false);
        SafeParcelWriter.writeBoolean(parcel, 4, autoResolve);
        SafeParcelWriter.writeBoolean(parcel, 5, showDialog);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }

    static 
    {
        CREATOR = new ServiceResponseCreator();
    }
}
