// Stand-in for Google Sign-In (not served, and not rebuilt): the signed-in player.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    GoogleSignInAccount() {
    }
}
