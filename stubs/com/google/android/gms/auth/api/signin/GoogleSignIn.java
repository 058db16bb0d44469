// Stand-in for Google Sign-In (not served, and not rebuilt), with no network: the sign-in screen's result
// signs the player in to the application that opened it; any other application starts signed out.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {

    static final int SIGN_IN_REQUIRED = 4;
    private static final GoogleSignInAccount PLAYER = new GoogleSignInAccount();
    static Context opening;
    private static Context signedIn;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity.getApplicationContext());
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) return new Task<>(null, new ApiException(SIGN_IN_REQUIRED));
        // Any non-null intent signs in, whereas the real call reads the result the intent carries.
        signedIn = opening;
        return new Task<>(PLAYER, null);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedIn != null && signedIn == context.getApplicationContext() ? PLAYER : null;
    }
}
