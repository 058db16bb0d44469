package com.pelveRo.CandyBuster;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

/**
 * Ad lifecycle callbacks; failure codes become short readable text before logging.
 */
public class AdEventListener extends AdListener {
    private Context mContext;

    public AdEventListener(Context context)
    {
        mContext = context;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // Code to be executed when an ad request fails.

        String errorMessage = "";
        switch(errorCode)
        {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorMessage = "Internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorMessage = "Invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorMessage = "Network Error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errorMessage = "No fill";
                break;

            default:
                break;
        }

        // Codes outside the four cases leave errorMessage empty, so the logged line ends right
        // after "onAdFailedToLoad=". Every event logs at warning level under the tag "message".
        Log.w("message", "onAdFailedToLoad=" + errorMessage);
    }

    /**
     * Successful loads are not logged; only failure, open, close and leave events are.
     */
    @Override
    public void onAdLoaded() {
        // Code to be executed when an ad finishes loading.
    }

    @Override
    public void onAdOpened() {
        // Code to be executed when the ad is displayed.
        Log.w("message", "onAdOpened()");
    }

    @Override
    public void onAdClosed() {
        // Code to be executed when the ad is closed.
        Log.w("message", "onAdClosed()");
    }

    @Override
    public void onAdLeftApplication() {
        // Code to be executed when the user has left the app.
        Log.w("message", "onAdLeftApplication()");
    }
}
