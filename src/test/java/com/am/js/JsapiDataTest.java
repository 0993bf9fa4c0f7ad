/*
 * Drives the page-facing API object `api` from AppRun for data features: content-provider lists,
 * SMS and calls, a SQLite database, network kinds, sensor test hooks, files, a chunked copy,
 * sounds and media players. Results come back either as return values (lists of string maps,
 * counts, string ids) or as script text the page receives, read through page.events() and
 * pageGets. The database test relies on call order: open before queries, begin before end, close
 * before the failure checks, delete last. The media test ties the player list index to the id
 * string createMedia returns.
 */
package com.am.js;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import android.hardware.scontext.SContextManager;
import android.hardware.scontext.SContextPedometer;
import com.samsung.android.sdk.motion.SmotionCall;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import testsupport.AppRun;
import testsupport.Rows;

@RunWith(RobolectricTestRunner.class)
public class JsapiDataTest extends AppRun {

    /**
     * Takes alternating column/value pairs; an odd count throws ArrayIndexOutOfBoundsException
     * when the last column has no value.
     */
    private void insert(Uri uri, String... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        activity.getContentResolver().insert(uri, values);
    }

    @Test
    public void contactsCallsAndSmsComeWithTheAskedColumns() {
        Rows.install("com.android.contacts", "call_log", "sms");
        insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "display_name", "Ann", "data1", "555", "notes", "x");
        insert(CallLog.Calls.CONTENT_URI, "number", "555", "duration", "60");
        insert(Uri.parse("content://sms/inbox"), "address", "555", "body", "hi");
        // Only the asked columns come back: the contact's "notes" column is dropped from the row
        // map.
        assertEquals(List.of(Map.of("display_name", "Ann", "data1", "555")), api.getContactList(new String[]{"display_name", "data1"}));
        assertEquals(List.of(Map.of("duration", "60")), api.getCallList(new String[]{"duration"}));
        assertEquals(List.of(Map.of("body", "hi")), api.getInSmsList(new String[]{"body"}));

        // sendSms both sends through the default SmsManager and makes the message appear in
        // getOutSmsList with its address and body.
        api.sendSms("555", "see you");
        assertEquals("see you", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        assertEquals(List.of(Map.of("address", "555", "body", "see you")), api.getOutSmsList(new String[]{"address", "body"}));
        // makePhoneCall starts an ACTION_CALL intent with a tel: URI built from the number.
        api.makePhoneCall("555");
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:555", call.getDataString());
    }

    @Test
    public void theDatabaseKeepsWhatThePageWrites() {
        api.openDatabase("diary");
        api.rawQuery("diary", "CREATE TABLE notes (title TEXT, mood REAL, pages INTEGER, done INTEGER)");
        new DatabaseWebHelper(activity, "diary").logDB("notes");
        // HashMap is used because Map.of rejects null values; mood is put as null so it is stored
        // as SQL NULL.
        Map<String, Object> typed = new HashMap<>(Map.of("title", "typed", "pages", 12L, "done", true));
        typed.put("mood", null);
        assertEquals(1, api.insertInTable("diary", "notes", typed));
        // rawQuery returns every value as a string: 12L reads back as "12" and true as "1".
        assertEquals(List.of(Map.of("pages", "12", "done", "1")),
                api.rawQuery("diary", "SELECT pages, done FROM notes WHERE mood IS NULL"));
        assertEquals(1, api.deleteInTable("diary", "notes", "title='typed'"));
        Map<String, Object> note = new HashMap<>(Map.of("title", "monday", "mood", 3.0));
        assertEquals(1, api.insertInTable("diary", "notes", note));
        assertEquals(1, api.updateInTable("diary", "notes", Map.of("mood", 4.5), "title='monday'"));
        // A transaction ended without setTransactionSuccessful rolls back, so "lost" is never
        // stored; the second transaction marks success, so "kept" stays.
        api.beginTransaction("diary");
        api.insertInTable("diary", "notes", Map.of("title", "lost"));
        api.endTransaction("diary");
        api.beginTransaction("diary");
        api.insertInTable("diary", "notes", Map.of("title", "kept"));
        api.setTransactionSuccessful("diary");
        api.endTransaction("diary");
        Map<String, String> kept = new HashMap<>();
        kept.put("title", "kept");
        kept.put("mood", null);
        // Only "monday" (mood updated from 3.0 to 4.5) and "kept" (mood NULL, read back as null)
        // remain.
        assertEquals(List.of(Map.of("title", "monday", "mood", "4.5"), kept), api.rawQuery("diary", "SELECT title, mood FROM notes"));
        assertEquals(1, api.deleteInTable("diary", "notes", "title='kept'"));
        api.closeDatabase("diary");
        // After closeDatabase, rawQuery returns null and insertInTable returns -1, with no
        // reopening.
        assertEquals(null, api.rawQuery("diary", "SELECT 1"));
        assertEquals(-1, api.insertInTable("diary", "notes", note));
        api.deleteDatabase("diary");
        assertFalse(activity.getDatabasePath("diary").exists());
    }

    @Test
    public void networksAreListedByKind() {
        // Wi-Fi is connected while mobile LTE is disconnected but available. The active list holds
        // only "wifi"; the available list holds both, with LTE reported as "4g". It is compared as
        // a set because its order is not fixed.
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).clearAllNetworks();
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE,
                TelephonyManager.NETWORK_TYPE_LTE, true, false));
        assertEquals(List.of("wifi"), api.getActiveNetworkList());
        assertEquals(Set.of("wifi", "4g"), new HashSet<>(api.getAvailableNetworkList()));
    }

    @Test
    public void theTestMethodsStartThePedometerStopCallMotionAndLog() throws Exception {
        // testMethod1 starts pedometer listening; the fed sample must reach the page with status
        // 'stop'.
        api.testMethod1(null);
        SContextManager.feedPedometer(new SContextPedometer(1, 1, 1, 0, 2, 2, 0, 0, 0, 0, 0));
        assertTrue(pageGets("'status' :'stop'};\nwindow.dispatchEvent(pedometrEvent)"));
        api.stopListenPedometr();
        // testMethod2 stops the call-motion listening started just before, so a later call motion
        // sends no callMoveEvent.
        api.startListenCallMove();
        api.testMethod2();
        SmotionCall.call(SmotionCall.POSITION_LEFT);
        idle();
        assertFalse(page.events().contains("callMoveEvent"));
        // testMethod3 must log "isAvailableExtPed true" under the jsapi tag.
        api.testMethod3();
        assertTrue(ShadowLog.getLogsForTag("jsapi").stream().anyMatch(log -> log.msg.equals("isAvailableExtPed true")));
    }

    @Test
    public void filesAreListedWrittenReadMovedAndDeleted() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String sd = api.getSdDir();
        assertTrue(api.isSDMounted());
        assertEquals("/", api.getRootDir());
        api.createDir(sd + "/diary/pages");
        api.createFile(sd + "/diary/a.txt");
        // Entries are maps of name and isDir; they are sorted by name because the listing order is
        // not fixed.
        assertEquals("[{name=a.txt, isDir=false}, {name=pages, isDir=true}]",
                api.getFileListForDir(sd + "/diary").stream().sorted((x, y) -> x.get("name").compareTo(y.get("name"))).toList().toString());
        // Append mode adds to the file, and reading returns the text followed by a newline: "one"
        // then "two" reads as "onetwo\n".
        api.writeFileSD(sd + "/diary/a.txt", "one", false);
        api.writeFileSD(sd + "/diary/a.txt", "two", true);
        assertEquals("onetwo\n", api.getTextFromFileSD(sd + "/diary/a.txt"));
        api.writeFileSD(sd + "/diary/a.txt", "new", false);
        // Overwriting leaves "new" as the only content, so the directory size is the 3 bytes of
        // its one file; the empty pages folder adds nothing.
        assertEquals(3, api.getFileSize(sd + "/diary"));
        assertTrue(api.move(sd + "/diary/a.txt", sd + "/diary/pages/b.txt"));
        assertEquals("new\n", api.getTextFromFileSD(sd + "/diary/pages/b.txt"));

        api.writeFileInternal("note.txt", "a", false);
        api.writeFileInternal("note.txt", "b", true);
        assertEquals("ab\n", api.getTextFromFileInternal("note.txt"));
        api.writeFileInternal("note.txt", "c", false);
        assertEquals("c\n", api.getTextFromFileInternal("note.txt"));

        // deleteFile removes a non-empty directory; the test polls up to five seconds, allowing
        // the removal to finish after the call returns.
        api.deleteFile(sd + "/diary");
        long end = System.currentTimeMillis() + 5000;
        while (new File(sd + "/diary").exists() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse(new File(sd + "/diary").exists());
    }

    @Test
    public void aLargeCopyReportsItsPartsThenItsEnd() throws Exception {
        File from = new File(activity.getFilesDir(), "big.bin");
        try (RandomAccessFile file = new RandomAccessFile(from, "rw")) {
            // 3 MiB plus 10 bytes gives a total of 3145738, so part events are expected at
            // 1048576, 2097152 and 3145728 copied bytes.
            file.setLength(3 * 1024 * 1024 + 10);
        }
        String to = activity.getFilesDir() + "/copy.bin";
        // Copying into a directory that does not exist must send no finish event for that target;
        // only the second copy may finish.
        api.copy(from.getPath(), activity.getFilesDir() + "/missing/copy.bin");
        api.copy(from.getPath(), to);
        assertTrue(pageGets("finishFileCopyEvent"));
        String events = page.events();
        for (int mib = 1; mib <= 3; mib++) {
            assertTrue(events, events.contains("'copied' :'" + mib * 1048576 + "','totalSize' :'3145738'};\nwindow.dispatchEvent(filePartCopyEvent)"));
        }
        // Part events come before the finish event, and the finish event, naming source and target
        // paths, is the last text the page received.
        assertTrue(events.indexOf("filePartCopyEvent") < events.indexOf("finishFileCopyEvent"));
        assertTrue(events, events.endsWith("bufferEventVar={'from' :'" + from + "','to' :'" + to
                + "'};\nwindow.dispatchEvent(finishFileCopyEvent)"));
        assertFalse(events, events.contains("missing/copy.bin'};\nwindow.dispatchEvent(finishFileCopyEvent)"));
        assertArrayEquals(Files.readAllBytes(from.toPath()), Files.readAllBytes(new File(to).toPath()));
    }

    @Test
    public void soundsLoadFromThePageFilesAndPlay() {
        // newSound loads from the page's files and returns an id, or the string "error" when the
        // file is missing.
        String id = api.newSound("beep.wav");
        assertNotEquals("error", id);
        api.playSound(id, "0.5");
        assertEquals("error", api.newSound("missing.wav"));
    }

    @Test
    public void mediaPlaysMutesWithThePauseAndIsReleasedAtTheEnd() {
        // Every media source reports a 4000 ms duration, which mediaGetDuration returns as "4000".
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        // createMedia returns the new player's index in mediaList as a string, so "0" is the local
        // file and "1" the URL. The URL is passed to the player unchanged as its data source.
        assertEquals("0", api.createMedia("beep.wav"));
        assertEquals("1", api.createMedia("http://localhost/song.mp3"));
        List<MediaPlayer> players = api.getJavaExecutor().mediaList;
        assertEquals(DataSource.toDataSource("http://localhost/song.mp3"), shadowOf(players.get(1)).getDataSource());
        assertEquals("4000", api.mediaGetDuration("0"));

        api.mediaLoop("0", "on");
        assertTrue(players.get(0).isLooping());
        api.mediaPlay("0");
        assertTrue(players.get(0).isPlaying());
        api.mediaSeekTo("0", "1500");
        // Seek and stop take effect only once the looper runs; after stop the position reads "0".
        idle();
        assertEquals("1500", api.mediaGetPosition("0"));
        api.mediaPause("0");
        assertFalse(players.get(0).isPlaying());
        api.mediaStop("0");
        idle();
        assertEquals("0", api.mediaGetPosition("0"));
        // The first argument is the volume and the second the player id; the left channel reads
        // 0.5.
        api.mediaSetVolume("0.5", "0");
        assertEquals(0.5f, shadowOf(players.get(0)).getLeftVolume(), 0);

        // Pausing the activity mutes every player, resuming restores the previous 0.5, and
        // destroying it releases the player to END.
        controller.pause();
        assertEquals(0f, shadowOf(players.get(0)).getLeftVolume(), 0);
        controller.resume();
        assertEquals(0.5f, shadowOf(players.get(0)).getLeftVolume(), 0);
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }
}
