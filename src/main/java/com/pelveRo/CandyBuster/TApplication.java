/*
 * Holds process-wide static state: the stage size and the save folder, which onCreate sets to the
 * app's private files directory.
 */
package com.pelveRo.CandyBuster;

import android.app.Application;

public class TApplication extends Application {

    public static int stageWidth;
    public static int stageHeight;
    // Folder of the game's save data
    public static String FilePath = "";

    @Override
    public void onCreate() {
        super.onCreate();
        FilePath = getFilesDir().getAbsolutePath();
    }
}
