/*
 * Shows a confirmation dialog over an empty layout. On OK, it wipes the app's data directory
 * except lib, app_o and app_d, then writes back a few preference flags. The an_inst isDisable
 * value is read before the wipe and restored after it. Both first_launch flags are set false, and
 * analytics_lite_key_disable is set true. Cancel closes the activity without changes.
 */
package com.am.analytics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import com.am.analytics.utils.SharedPreferenceUtils;

import java.io.File;

public class ManageDataActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        this.setContentView(new LinearLayout(this),new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ManageDataActivity.this);
        alertBuilder.setTitle("Delete app data?");
        alertBuilder.setMessage("All this app data will be deleted permanently. This includes all files, settings, accounts, databases, etc");
        alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Read before clearApplicationData, because the wipe removes the stored
                // preferences along with the rest of the data directory. The default false applies
                // when the key is absent.
                boolean disable_ads = false;
                if(SharedPreferenceUtils.getBoolean(ManageDataActivity.this,
                        "an_inst",
                        "isDisable",
                        false)){
                    disable_ads = true;
                }

                SharedPreferenceUtils.getBoolean(ManageDataActivity.this,
                        "analytics_lite_inst",
                        "analytics_lite_key_disable",
                        false);

                //удаление всех файлов приложения (SharedPreferences, static файлы и под)
                clearApplicationData();

                // Written after the wipe so these values land in the emptied storage. isDisable
                // gets back what was read above; for example, true stays true.
                SharedPreferenceUtils.putBoolean(ManageDataActivity.this,
                        "an_inst",
                        "first_launch",
                        false);
                SharedPreferenceUtils.putBoolean(ManageDataActivity.this,
                        "an_inst",
                        "isDisable",
                        disable_ads);

                SharedPreferenceUtils.putBoolean(ManageDataActivity.this,
                        "analytics_lite_inst",
                        "analytics_lite_first_launch",
                        false);
                SharedPreferenceUtils.putBoolean(ManageDataActivity.this,
                        "analytics_lite_inst",
                        "analytics_lite_key_disable",
                        true);

                dialog.dismiss();
                finish();
            }
        });
        alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        // Not cancelable, so back presses and outside taps do nothing; one of the two buttons must
        // close the activity.
        alertBuilder.setCancelable(false);
        alertBuilder.show();
    }

    /**
     * Deletes depth-first: a directory's children go first. The first failure returns false at
     * once and leaves the remaining entries in place. A plain file is deleted directly; null gives
     * false.
     */
    public static boolean deleteDir(File dir) {
        if (dir == null) {
            return false;
        }
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (String child : children) {
                boolean success = deleteDir(new File(dir, child));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }


    /**
     * Finds the data directory through PackageManager. If the package lookup fails, dataDir stays
     * empty and nothing is deleted. Each top-level entry except the three skipped names is removed
     * with deleteDir. Only successes are logged, so a failed entry leaves no trace.
     */
    public void clearApplicationData() {
        String packageName = getPackageName();
        String dataDir = "";
        try {
            PackageManager packageManager = getPackageManager();
            if (packageManager != null) {
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                if(applicationInfo!=null)
                    dataDir = applicationInfo.dataDir;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(BuildConfig.TAG, "", e);
        }
        if (dataDir != null && !dataDir.equals("")) {
            File dir = new File(dataDir);
            if (dir.exists()) {
                // Example: entries files, shared_prefs and lib lead to deletion of files and
                // shared_prefs, while lib is kept.
                for (String child : dir.list())
                    if (!child.equals("lib")
                            && !child.equals("app_o")
                            && !child.equals("app_d")) {
                        boolean success = deleteDir(new File(dir, child));
                        if (success) {
                            Log.d(BuildConfig.TAG, "File " + dataDir + "/" + child + " DELETED");
                        }
                    }
            }
        }
    }
}
