/*
 * Creates the public and internal sign-in Api descriptors once, at class load. Each descriptor
 * pairs a name with its own client builder and its own ClientKey. The class also defines the
 * profile and email scopes.
 */
package auth.signin;

import app.error.Api;

import com.google.android.gms.common.api.Scope;

public abstract class SignInApis
{
    public static final Api.ClientKey CLIENT_KEY;
    public static final Api.ClientKey INTERNAL_CLIENT_KEY;
    public static final Api.AbstractClientBuilder CLIENT_BUILDER;
    static final Api.AbstractClientBuilder INTERNAL_CLIENT_BUILDER;
    public static final Scope PROFILE_SCOPE;
    public static final Scope EMAIL_SCOPE;
    public static final Api API;
    public static final Api INTERNAL_API;
    
    static {
        CLIENT_KEY = new Api.ClientKey();
        INTERNAL_CLIENT_KEY = new Api.ClientKey();
        CLIENT_BUILDER = new SignInClientBuilder();
        INTERNAL_CLIENT_BUILDER = new SignInFallbackBuilder();
        PROFILE_SCOPE = new Scope("profile");
        EMAIL_SCOPE = new Scope("email");
        // The builders and keys are assigned above this line, so both Api constructors receive
        // initialized values rather than null.
        API = new Api("SignIn.API", SignInApis.CLIENT_BUILDER, SignInApis.CLIENT_KEY);
        INTERNAL_API = new Api("SignIn.INTERNAL_API", SignInApis.INTERNAL_CLIENT_BUILDER, SignInApis.INTERNAL_CLIENT_KEY);
    }
}
