package com.am.analytics;

import android.util.Log;

import com.am.analytics.utils.HashHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Appends each event as one line to a file named after the event, in the folder that Analytics
 * polls.
 */
public class EventWriter {

    /**
     * Relative to the files dir.
     */
    public static final String FOLDER_NAME = HashHelper.MD5("statistics") + "/" + HashHelper.MD5("events");

    public static synchronized void writeEvent(String json, String eventName) {
        File folder = new File(Analytics.getContext().getFilesDir(), FOLDER_NAME);
        folder.mkdirs();
        try (FileWriter writer = new FileWriter(new File(folder, eventName), true)) {
            writer.write(json + "\n");
        } catch (IOException e) {
            Log.e(BuildConfig.TAG, "", e);
        }
    }
}
