/*
 * Drives the page-facing `api` from AppRun for device features: location, the magnetic sensor,
 * motion and gesture callbacks, alarms, notifications, camera and gallery, and simple device
 * calls. Listeners are registered through api calls. Readings are fed through Robolectric shadows
 * or fake sensor classes, and the script text the page receives is checked exactly, so field
 * order, quoting and separators matter. Alarms and photos cross activity boundaries: fired alarms
 * come back as intents handed to the running or a freshly built MainActivity. A photo taken before
 * the app is reopened must reach only the new page.
 */
package com.am.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.WindowManager;
import android.webkit.CookieManager;

import android.hardware.scontext.SContextManager;
import android.hardware.scontext.SContextPedometer;
import com.samsung.android.sdk.gesture.Sgesture;
import com.samsung.android.sdk.gesture.SgestureHand;
import com.samsung.android.sdk.motion.Smotion;
import com.samsung.android.sdk.motion.SmotionCall;

import java.util.List;

import mobi.quararix.DiaryForGirl2CATEdition_blank.MainActivity;
import mobi.quararix.DiaryForGirl2CATEdition_blank.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppRun;
import testsupport.Page;
import testsupport.Rows;

@RunWith(RobolectricTestRunner.class)
public class JsapiDeviceTest extends AppRun {

    @Test
    public void locationReachesThePageUntilStopped() {
        LocationManager locations = activity.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled("gps", true);
        // A request for the "wifi" provider registers no listener; the "gps" request with 1000 and
        // 0 does.
        api.listenLocation(0.0, 0.0, "wifi");
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        api.listenLocation(1000.0, 0.0, "gps");
        Location location = new Location("gps");
        location.setLatitude(51.5);
        location.setLongitude(-0.25);
        location.setSpeed(2f);
        location.setAltitude(30);
        shadowOf(locations).simulateLocation(location);
        idle();
        // Each reading reaches the page as one bufferEventVar assignment with four quoted values
        // followed by a locationChangedEvent dispatch.
        assertEquals("bufferEventVar={'latitude' :'51.5','longitude' :'-0.25','speed' :'2.0','altitude' :'30.0'};\n"
                + "window.dispatchEvent(locationChangedEvent)", page.events());
        api.stopListenLocation();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void theMagneticFieldReachesThePageAndPausesWithTheApp() {
        SensorManager sensors = activity.getSystemService(SensorManager.class);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(sensor);
        api.listenMagneticField((double) SensorManager.SENSOR_DELAY_UI);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{1, 2, 3}).build());
        // Magnetic events use a different layout from the other events, with no space after colons
        // and a trailing comma inside the braces.
        assertEquals("bufferEventVar={'x':'1.0','y':'2.0','z':'3.0',}\nwindow.dispatchEvent(magneticFieldChangedEvent)",
                page.events());
        // Pausing unregisters the sensor listener and resuming registers exactly one again;
        // stopListenMagneticField removes it for good.
        controller.pause();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        controller.resume();
        assertEquals(1, shadowOf(sensors).getListeners().size());
        api.stopListenMagneticField();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void gesturesPedometerAndCallMotionReachThePage() throws Exception {
        assertTrue(api.startListenGesture());
        SgestureHand.move(90, 3);
        // The gesture event carries angle, speed and a time value; only the part up to the time is
        // matched, because the time is not fixed.
        assertTrue(pageGets("bufferEventVar={'angle' :'90','speed' :'3','time' :'"));
        assertTrue(pageGets("window.dispatchEvent(handMoveEvent)"));
        api.stopListenGesture();

        assertTrue(api.startListenCallMove());
        SmotionCall.call(SmotionCall.POSITION_RIGHT);
        assertTrue(pageGets("bufferEventVar={'side':'right'};\nwindow.dispatchEvent(callMoveEvent)"));
        api.stopListenCallMove();

        assertTrue(api.startListenPedometrPeriodic(50.0, true));
        SContextManager.feedPedometer(new SContextPedometer(12.5, 3.0, 1.5, 4, 20, 10, 1, 2, 7, 0, 0));
        // The expected string fixes which field of the fed pedometer sample appears under which
        // key, and the order of those keys.
        assertTrue(pageGets("bufferEventVar={'calorie' :'3.0','distance' :'12.5','speed' :'1.5','totalCount' :'20',"
                + "'runCount' :'7','walkCount' :'10','runUpCount' :'0','runDownCount' :'0','walkUpCount' :'1',"
                + "'walkDownCount' :'2','status' :'run'};\nwindow.dispatchEvent(pedometrEvent)"));
        // After 300 ms and an idle looper there must still be exactly one pedometer event, so the
        // single sample is not sent again. split with limit -1 keeps trailing empty parts, so the
        // part count minus one counts every occurrence, including one at the very end.
        Thread.sleep(300);
        idle();
        assertEquals(1, page.events().split("pedometrEvent", -1).length - 1);
        api.stopListenPedometr();

        // Once all three listeners are stopped, new gesture and call-motion input must leave the
        // page's received text empty.
        page.received.clear();
        SgestureHand.move(1, 1);
        SmotionCall.call(SmotionCall.POSITION_LEFT);
        idle();
        assertEquals("", page.events());
    }

    @Test
    public void motionStartsAnswerFalseOnADeviceWithoutTheFeature() {
        // These feature flags are set through static calls, so the finally block turns them back
        // on to keep later tests unaffected.
        Sgesture.setFeatureEnabled(Sgesture.TYPE_HAND_PRIMITIVE, false);
        Smotion.setFeatureEnabled(Smotion.TYPE_CALL, false);
        Smotion.setFeatureEnabled(Smotion.TYPE_PEDOMETER, false);
        try {
            assertFalse(api.startListenGesture());
            assertFalse(api.startListenCallMove());
            assertFalse(api.startListenPedometrPeriodic(50.0, false));
        } finally {
            Sgesture.setFeatureEnabled(Sgesture.TYPE_HAND_PRIMITIVE, true);
            Smotion.setFeatureEnabled(Smotion.TYPE_CALL, true);
            Smotion.setFeatureEnabled(Smotion.TYPE_PEDOMETER, true);
        }
    }

    /**
     * Fires one scheduled alarm, runs the looper, and returns the activity intent that the alarm's
     * handling started on the application.
     */
    private Intent fire(ShadowAlarmManager alarms, ShadowAlarmManager.ScheduledAlarm alarm) {
        alarms.fireAlarm(alarm);
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void alarmsOpenTheAppAndReachThePage() {
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        double at = System.currentTimeMillis() + 60000;
        api.createUnitAlarm((double) AlarmManager.RTC, at, 7.0);
        api.createRepeatAlarm((double) AlarmManager.RTC, at, 60000.0, 8.0);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        // Each fired alarm's intent is handed to the running activity as a new intent and makes
        // the page receive alarmEvent with that alarm's id.
        controller.newIntent(fire(alarms, scheduled.get(0)));
        controller.newIntent(fire(alarms, scheduled.get(1)));
        assertEquals("bufferEventVar={'alarmId' :'7'};\nwindow.dispatchEvent(alarmEvent)\n"
                + "bufferEventVar={'alarmId' :'8'};\nwindow.dispatchEvent(alarmEvent)", page.events());
        List<?> stored = new AlarmHelper(activity, MainActivity.class).getAlarmList();
        // After both fire, only the repeating alarm 8 remains in AlarmHelper's stored list, and
        // cancelAlarm(8) empties it.
        assertEquals(1, stored.size());
        assertTrue(stored.toString().contains("alarmId=8"));
        api.cancelAlarm(8.0);
        assertTrue(new AlarmHelper(activity, MainActivity.class).getAlarmList().isEmpty());

        // A cold start with isAlarm and alarmId extras must also dispatch alarmEvent, once the new
        // page reports it has loaded.
        Intent coldStart = new Intent(activity, MainActivity.class).putExtra("isAlarm", true).putExtra("alarmId", 9);
        MainActivity started = Robolectric.buildActivity(MainActivity.class, coldStart).setup().get();
        Page startedPage = Page.of(started);
        startedPage.loaded();
        assertTrue(startedPage.events().endsWith("bufferEventVar={'alarmId' :'9'};\nwindow.dispatchEvent(alarmEvent)"));
    }

    @Test
    public void aNotificationShowsWhenDueAndACancelledOneNever() {
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        double at = System.currentTimeMillis() + 60000;
        api.createUnitNotif((double) AlarmManager.RTC, at, 5.0, "Diary", "Write today", "Diary time", 200.0, "");
        api.createUnitNotif((double) AlarmManager.RTC, at, 6.0, "Other", "Never", "Other", 0.0, "");
        // Cancelling notification 6 cancels the second scheduled pending intent; firing the first
        // must show notification 5 only.
        api.cancelNotif(6.0);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertTrue(shadowOf(scheduled.get(1).operation).isCanceled());
        fire(alarms, scheduled.get(0));

        assertEquals(1, shadowOf(notifications).size());
        Notification shown = shadowOf(notifications).getNotification(5);
        assertEquals("Diary", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Write today", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Diary time", shown.tickerText);
        // The vibrate pattern's second entry is the 200 passed in; afterwards NotificationHelper
        // holds no stored entries.
        assertEquals(200, shown.vibrate[1]);
        assertTrue(new NotificationHelper(activity).getAlarmList().isEmpty());
    }

    @Test
    public void theCameraPhotoAndThePickedPhotoReachThePage() {
        Rows.install("media");
        api.takePhoto();
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        String path = CameraHelper.getInstance(activity, null).getLastFilePath();
        assertEquals("bufferEventVar={'path':'file://" + path + "'};\nwindow.dispatchEvent(cameraCapturedImageEvent)",
                page.events());

        ContentValues photo = new ContentValues();
        photo.put(MediaStore.Images.Media.DATA, "/sdcard/DCIM/p.jpg");
        Uri picked = activity.getContentResolver().insert(Uri.parse("content://media/external/images/media"), photo);
        page.received.clear();
        api.pickPhoto();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getData());
        // The three chooser results give exactly one path event, for the stored photo's data path,
        // and one pickedImageErrorEvent, in that order.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media")));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/9")));
        assertEquals("bufferEventVar={'path':'file:///sdcard/DCIM/p.jpg'};\nwindow.dispatchEvent(pickedImageEvent)\n"
                + "window.dispatchEvent(pickedImageErrorEvent)", page.events());
        assertTrue(picked != null);
    }

    @Test
    public void aPhotoAfterTheAppIsOpenedAgainReachesTheNewPage() {
        Rows.install("media");
        api.takePhoto();
        // Exiting through the menu and destroying the activity must leave the earlier photo
        // request unable to reach the old page.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.exit));
        controller.pause().stop().destroy();
        Page oldPage = page;
        oldPage.received.clear();

        // startApp reopens the app; the new capture's result must dispatch on the new page while
        // the old page's text stays empty.
        startApp();
        api.takePhoto();
        Intent capture = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertTrue(page.events(), page.events().endsWith("window.dispatchEvent(cameraCapturedImageEvent)"));
        assertEquals("", oldPage.events());
    }

    @Test
    public void theDeviceCallsDoTheirWork() {
        api.vibration(300.0);
        assertEquals(300, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
        api.toast("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        api.changeOrientation("landscape");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // Flash on opens the camera in torch mode with its preview running; flash off releases it,
        // leaving the executor's camera field null.
        api.flashLightOn();
        assertEquals("torch", api.getJavaExecutor().camera.getParameters().getFlashMode());
        assertTrue(shadowOf(api.getJavaExecutor().camera).isPreviewing());
        api.flashLightOff();
        assertTrue(api.getJavaExecutor().camera == null);
        api.keepScreenOn();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        CookieManager.getInstance().setCookie("http://localhost/", "a=1");
        api.clearCookies();
        assertTrue(CookieManager.getInstance().getCookie("http://localhost/") == null);
        // showAd must log "showInterstitial" as the first entry under the Event tag.
        api.showAd();
        assertEquals("showInterstitial", ShadowLog.getLogsForTag("Event").get(0).msg);
    }
}
