/*
 * Sign-in client contract: an Api client that can disconnect and accept result callbacks.
 */
package auth.signin;

import app.error.Api;

import auth.client.SignInCallbacks;

public interface SignInClient extends Api.Client
{
    void disconnect();
    
    void setResultCallback(final SignInCallbacks callbacks);
}
