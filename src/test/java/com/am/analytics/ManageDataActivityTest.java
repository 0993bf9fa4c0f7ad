/*
 * Checks the data-management screen, which on creation shows a dialog asking whether to wipe the
 * app's data. Both tests go through answer(), which plants a file and a preference, starts the
 * activity, presses one dialog button and requires the activity to finish. OK must delete the
 * files directory yet leave the disable and first-launch flags written in two preference files.
 * Cancel must leave the file in place and write no flag.
 */
package com.am.analytics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ManageDataActivityTest {

    /**
     * Seeds diary.txt and isDisable=true before controller.setup(), so they exist when the
     * activity is created and shows its dialog. It then presses the given button, runs the main
     * looper so the click's work completes, and returns the seeded file for the caller's checks.
     */
    private File answer(int button) throws Exception {
        ActivityController<ManageDataActivity> controller = Robolectric.buildActivity(ManageDataActivity.class);
        ManageDataActivity activity = controller.get();
        File saved = new File(activity.getFilesDir(), "diary.txt");
        assertTrue(saved.createNewFile());
        activity.getSharedPreferences("an_inst", 0).edit().putBoolean("isDisable", true).commit();
        controller.setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        return saved;
    }

    @Test
    public void okWipesTheAppDataAndKeepsTheFlagsItWritesBack() throws Exception {
        File saved = answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(saved.exists());
        // The whole files directory is gone, not just the seeded file.
        assertFalse(saved.getParentFile().exists());
        SharedPreferences inst = RuntimeEnvironment.getApplication().getSharedPreferences("an_inst", 0);
        // Both preference files must end with disable set to true and first launch set to false,
        // and the analytics_lite file must be on disk in shared_prefs beside the deleted files
        // directory.
        assertTrue(inst.getBoolean("isDisable", false));
        assertFalse(inst.getBoolean("first_launch", true));
        SharedPreferences lite = RuntimeEnvironment.getApplication().getSharedPreferences("analytics_lite_inst", 0);
        assertTrue(lite.getBoolean("analytics_lite_key_disable", false));
        assertFalse(lite.getBoolean("analytics_lite_first_launch", true));
        assertTrue(new File(saved.getParentFile().getParentFile(), "shared_prefs/analytics_lite_inst.xml").exists());
    }

    @Test
    public void cancelKeepsEverything() throws Exception {
        File saved = answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(saved.exists());
        // Cancel writes nothing to analytics_lite_inst, so the disable key is absent rather than
        // false.
        assertFalse(RuntimeEnvironment.getApplication()
                .getSharedPreferences("analytics_lite_inst", 0).contains("analytics_lite_key_disable"));
    }
}
