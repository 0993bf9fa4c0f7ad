package com.am.analytics;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.List;

/**
 * Sends the backup files that earlier sessions left, one JSON array per file, off the main thread.
 * A file is deleted once its batch is accepted and kept otherwise.
 */
public class BackupSender implements Stoppable {

    private final Analytics analytics;
    private final Context context;
    private volatile boolean stopped;

    public BackupSender(Analytics analytics, Context context) {
        this.analytics = analytics;
        this.context = context;
    }

    /**
     * Makes the backups folder, where this session's backup file goes, and lists the files in it
     * before this session can write its own.
     */
    public void start(File backupsPath) {
        backupsPath.mkdirs();
        final File[] files = backupsPath.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (final File file : files) {
                    if (stopped || !analytics.isCurrentAnalyticsObjectStarted()) {
                        return;
                    }
                    List<String> lines = Analytics.readAllLines(file);
                    String data = Analytics.createJsonArray(Analytics.createStringFromArray(lines));
                    new Requester(context, data, new Requester.Callback() {
                        @Override
                        public void onSuccess() {
                            Log.i(BuildConfig.TAG, "Backup " + file.getName() + " sent");
                            file.delete();
                        }

                        @Override
                        public void onError(String message) {
                            Log.w(BuildConfig.TAG, "Backup " + file.getName() + " not sent: " + message);
                        }
                    }).request();
                }
            }
        }, "BackupSender").start();
    }

    @Override
    public void onStop() {
        stopped = true;
    }
}
