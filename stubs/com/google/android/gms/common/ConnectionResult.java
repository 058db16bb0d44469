// Stand-in for Google Play services (not served, and not rebuilt): the answer of an availability check.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
