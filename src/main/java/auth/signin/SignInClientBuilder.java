/*
 * Creates the client for the public sign-in Api. buildClient passes the framework's context,
 * looper, TrackProcessor and connection callbacks into a new SignInClientImpl. Its options come
 * from SignInClientImpl.buildOptions applied to that TrackProcessor.
 */
package auth.signin;

import android.content.Context;
import android.os.Looper;

import app.error.Api;
import app.error.ApiClient;
import app.gms.TrackProcessor;

import auth.client.SignInClientImpl;

final class SignInClientBuilder extends Api.AbstractClientBuilder
{
    @Override
    public final Api.Client buildClient(final Context context, final Looper looper, final TrackProcessor trackProcessor, final Object apiOptions, final ApiClient.ConnectionCallbacks connectionCallbacks, final ApiClient.OnConnectionFailedListener onConnectionFailedListener) {
        // The cast throws ClassCastException when apiOptions is some other type; null passes the
        // cast.
        final SignInOptions signInOptions = (SignInOptions) apiOptions;
        return new SignInClientImpl(context, looper, true, trackProcessor, SignInClientImpl.buildOptions(trackProcessor), connectionCallbacks, onConnectionFailedListener);
    }
}
