// Stand-in for Google Sign-In (not served, and not rebuilt): opens the sign-in screen, or signs in silently
// the player already signed in.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    private final Context application;

    GoogleSignInClient(Context application) {
        this.application = application;
    }

    public Intent getSignInIntent() {
        GoogleSignIn.opening = application;
        return new Intent("com.google.android.gms.auth.SIGN_IN");
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(application);
        // Completes at once, unlike the real asynchronous call.
        if (account == null) return new Task<>(null, new ApiException(GoogleSignIn.SIGN_IN_REQUIRED));
        return new Task<>(account, null);
    }
}
