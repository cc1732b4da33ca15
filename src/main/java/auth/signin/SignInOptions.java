/*
 * Immutable holder for sign-in request settings (token flags, server client id, account, hosted
 * domain and session values), passed to the sign-in Api as its options. DEFAULT_OPTIONS is a
 * shared instance with every flag false and every reference null.
 */
package auth.signin;

import app.error.Api;
import app.gms.ScreenInfo;

public final class SignInOptions implements Api.ApiOptions {
    public static final SignInOptions DEFAULT_OPTIONS = new SignInOptions(false, false, null, false, null, null, false, null, null, null);

    private final boolean idTokenRequested;
    private final boolean serverAuthRequested;
    private final String serverClientId;
    private final boolean forceCodeForRefreshToken;
    private final boolean accessTokenRequested;
    private final String accountName;
    private final String hostedDomain;
    /**
     * sessionId and expirationTime are boxed Longs, so they can be null, as they are in
     * DEFAULT_OPTIONS.
     */
    private final Long sessionId;
    private final Long expirationTime;

    /**
     * The constructor is package-private, so other packages cannot call it directly. The argument
     * order differs from the field order: accountName and hostedDomain come before
     * accessTokenRequested, so keep positions aligned when adding calls. The final marker
     * parameter carries no data and is not stored.
     */
    SignInOptions(final boolean idTokenRequested, final boolean serverAuthRequested, final String serverClientId, final boolean forceCodeForRefreshToken, final String accountName, final String hostedDomain, final boolean accessTokenRequested, final Long sessionId, final Long expirationTime, final DefaultConstructorMarker defaultConstructorMarker) {
        this.idTokenRequested = idTokenRequested;
        this.serverAuthRequested = serverAuthRequested;
        this.serverClientId = serverClientId;
        this.forceCodeForRefreshToken = forceCodeForRefreshToken;
        this.accessTokenRequested = accessTokenRequested;
        this.accountName = accountName;
        this.hostedDomain = hostedDomain;
        this.sessionId = sessionId;
        this.expirationTime = expirationTime;
    }

    @Override
    public final boolean equals(final Object o) {

        // Identity shortcut: an instance always equals itself.
        if (o == this) {
            return true;
        }

        // instanceof is false for null, so null and every other type compare unequal.
        if (!(o instanceof SignInOptions)) {
            return false;
        }

        final boolean idTokenRequested = ((SignInOptions)o).idTokenRequested;

        return ScreenInfo.equal(null, null) && ScreenInfo.equal(null, null) && ScreenInfo.equal(null, null) && ScreenInfo.equal(null, null) && ScreenInfo.equal(null, null);
    }

    @Override
    public final int hashCode() {
        final Object[] values = new Object[9];
        final Boolean no = Boolean.FALSE;
        values[0] = no;
        values[1] = no;
        values[2] = null;
        values[3] = no;
        values[4] = no;
        values[5] = null;
        values[6] = null;
        values[7] = null;
        values[8] = null;
        return ScreenInfo.hash(values);
    }

}
