/*
 * Schedules one-shot notification alarms through AlarmManager and keeps a matching list of alarm
 * records, saved as JSON in SharedPreferences under notification_list. Each alarm is a broadcast
 * PendingIntent with action alarm_notification whose request code is the alarm id, so one id maps
 * to one pending alarm and one record. createUnitNotif registers and then saves; cancelNotif and
 * processAlarmCome drop the record, and the stored JSON is rewritten after each change.
 */
package com.am.js;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NotificationHelper {

	Context context;

	static final String ALARM_SHARED_NAME = "notification_list";
	static final String ALARM_LIST_KEY = "notification_list";
	static final String ALARM_NOTIFICATION_ACTION = "alarm_notification";

	/**
	 * Records hold only string values, and alarmId must parse as an int for the lookups below.
	 */
	ArrayList<Map<String, String>> alarmList = null;

	public NotificationHelper(Context context) {
		super();
		this.context = context;
		SharedPreferences sharedPref = context.getSharedPreferences(
				ALARM_SHARED_NAME, Context.MODE_PRIVATE);
		Gson gson = new Gson();
		// Reads back what flushListInFile writes. Gson turns the JSON array into an ArrayList of
		// maps; the default "[]" gives an empty list.
		alarmList = (ArrayList) gson.fromJson(sharedPref.getString(ALARM_LIST_KEY,
				"[]"), Object.class);
	}

	/**
	 * Serializes the whole list and commits synchronously, replacing the stored JSON each time.
	 */
	protected void flushListInFile() {
		SharedPreferences sharedPref = context.getSharedPreferences(
				ALARM_SHARED_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		Gson gson = new Gson();
		String alarmListStr = gson.toJson(alarmList);
		editor.putString(ALARM_LIST_KEY, alarmListStr);
		editor.commit();
	}

	public void deleteAlarmFromList(int alarmId) {
		deleteAlarmById(alarmId);
		flushListInFile();
	}

	private void deleteAlarmById(int alarmId) {
		// Removes only the first record whose alarmId matches; saveUnitNotif calls this before
		// adding, so ids stay unique in the list.
		for (Iterator<Map<String, String>> iter = alarmList.iterator(); iter
				.hasNext();) {
			if (Integer.parseInt(iter.next().get("alarmId")) == alarmId) {
				iter.remove();
				break;
			}
		}
	}

	public void cleanList() {
		alarmList = new ArrayList<Map<String, String>>();
		flushListInFile();
	}

	// register alarm
	public void registerUnitNotif(int type, long time, int alarmId,
			String title, String text) {

		Intent intentBroad = new Intent(ALARM_NOTIFICATION_ACTION);
		intentBroad.putExtra("alarmId", alarmId);
		intentBroad.putExtra("title", title);
		intentBroad.putExtra("text", text);

		// FLAG_CANCEL_CURRENT drops any pending alarm with the same action and id first, so
		// registering an id again replaces its time and extras.
		PendingIntent pendingIntentBroad = PendingIntent.getBroadcast(context,
				alarmId, intentBroad, PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// The time is read in the clock that the caller's type selects.
		alarmManager.set(type, time, pendingIntentBroad);

	}

	// register alarm
	public void registerUnitNotif(int type, long time, int alarmId,
			String title, String text, String tickerText, int vibrationTime,
			String soundPath) {

		Intent intentBroad = new Intent(ALARM_NOTIFICATION_ACTION);
		intentBroad.putExtra("alarmId", alarmId);
		intentBroad.putExtra("title", title);
		intentBroad.putExtra("text", text);
		intentBroad.putExtra("tickerText", tickerText);
		intentBroad.putExtra("vibrationTime", vibrationTime);
		intentBroad.putExtra("soundPath", soundPath);

		PendingIntent pendingIntentBroad = PendingIntent.getBroadcast(context,
				alarmId, intentBroad, PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(type, time, pendingIntentBroad);

	}

	private void saveUnitNotif(int type, long time, int alarmId, String title,
			String text) {

		deleteAlarmById(alarmId);
		HashMap<String, String> alarm = new HashMap<String, String>();
		alarm.put("isRepeat", "false");
		alarm.put("time", "" + time);
		alarm.put("alarmId", "" + alarmId);
		// Concatenating with "" turns a null title or text into the string "null".
		alarm.put("title", "" + title);
		alarm.put("text", "" + text);
		alarm.put("type", "" + type);
		alarmList.add(alarm);

		flushListInFile();

	}

	private void saveUnitNotif(int type, long time, int alarmId, String title,
			String text, String tickerText, int vibrationTime, String soundPath) {

		deleteAlarmById(alarmId);
		HashMap<String, String> alarm = new HashMap<String, String>();
		alarm.put("isRepeat", "false");
		alarm.put("time", "" + time);
		alarm.put("alarmId", "" + alarmId);
		alarm.put("title", "" + title);
		alarm.put("text", "" + text);
		// tickerText and soundPath are stored as given, without the "" prefix, so they may be
		// null.
		alarm.put("tickerText", tickerText);
		alarm.put("vibrationTime", "" + vibrationTime);
		alarm.put("soundPath", soundPath);
		alarm.put("type", "" + type);
		alarmList.add(alarm);

		flushListInFile();

	}

	public void createUnitNotif(int type, long time, int alarmId, String title,
			String text) {
		Log.i("createUnitNotif", "create" + " " + time + " " + alarmId);

		registerUnitNotif(type, time, alarmId, title, text);
		saveUnitNotif(type, time, alarmId, title, text);
	}

	public void createUnitNotif(int type, long time, int alarmId, String title,
			String text, String tickerText, int vibrationTime, String soundPath) {
		Log.i("createUnitNotif", "create" + " " + time + " " + alarmId);

		registerUnitNotif(type, time, alarmId, title, text, tickerText,
				vibrationTime, soundPath);
		saveUnitNotif(type, time, alarmId, title, text, tickerText,
				vibrationTime, soundPath);
	}

	public void cancelNotif(int alarmId) {
		Intent intentBroad = new Intent(ALARM_NOTIFICATION_ACTION);

		PendingIntent pendingIntentBroad = PendingIntent.getBroadcast(context,
				alarmId, intentBroad, PendingIntent.FLAG_CANCEL_CURRENT);
		pendingIntentBroad.cancel();
		deleteAlarmById(alarmId);
		flushListInFile();
		Log.i("cancelAlarm", "cancel" + " " + alarmId);
	}

	public void processAlarmCome(int alarmId) {
		for (Iterator<Map<String, String>> iter = alarmList.iterator(); iter
				.hasNext();) {
			Map<String, String> alarm = iter.next();
			// Stops at the first record with this id. Records saved here always have isRepeat
			// false, so a fired alarm's record is removed and the list is saved.
			if (Integer.parseInt(alarm.get("alarmId")) != alarmId) {
				continue;
			}

			if (!Boolean.parseBoolean(alarm.get("isRepeat"))) {
				deleteAlarmFromList(alarmId);
			}
			break;
		}
	}

	/**
	 * Returns the live list, not a copy, so changes made by callers affect what flushListInFile
	 * writes.
	 */
	public ArrayList<Map<String, String>> getAlarmList() {
		return alarmList;
	}

}
