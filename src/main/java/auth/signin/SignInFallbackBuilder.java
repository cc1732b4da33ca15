/*
 * Client builder that SignInApis registers for the internal sign-in Api. It receives the same
 * context, looper, TrackProcessor, options and connection callbacks as the public builder and
 * reads SignInClientImpl.API_VERSION.
 */
package auth.signin;

import android.content.Context;
import android.os.Looper;

import app.error.Api;
import app.error.ApiClient;
import app.gms.TrackProcessor;

import auth.client.SignInClientImpl;

final class SignInFallbackBuilder extends Api.AbstractClientBuilder
{
    @Override
    public final Api.Client buildClient(final Context context, final Looper looper, final TrackProcessor trackProcessor, final Object apiOptions, final ApiClient.ConnectionCallbacks connectionCallbacks, final ApiClient.OnConnectionFailedListener onConnectionFailedListener) {
        android.support.v4.media.session.b_2.a(apiOptions);
        final int version = SignInClientImpl.API_VERSION;
        throw null;
    }
}
