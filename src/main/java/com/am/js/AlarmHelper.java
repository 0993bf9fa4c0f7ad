/*
 * Schedules one-shot and repeating alarms through AlarmManager that open a given activity, and
 * keeps a JSON copy of each alarm in SharedPreferences. Each create call registers a PendingIntent
 * keyed by alarmId, then replaces the list entry with that id and rewrites the whole list.
 * cancelAlarm and processAlarmCome remove entries and rewrite the list the same way. The in-memory
 * alarmList, loaded once in the constructor, is the state every method reads and edits.
 * generateWebViewAlarm passes a fired alarm's id into a WebView page as a JavaScript event.
 */
package com.am.js;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.webkit.WebView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AlarmHelper {
	public static final String ALARM_LIST_KEY = "alarmList";
	public static final String ALARM_SHARED_NAME = "alarm_list";
	public static final String BROADCAST_ALARM_ACTION = "broad_cast_alarm";
	/**
	 * In-memory copy of the stored list; every value is a string, under the keys alarmId,
	 * isRepeat, time and type, plus timeInterval for repeating alarms.
	 */
	ArrayList<Map<String,String>> alarmList = null;
	Context context;
	/**
	 * Activity opened when an alarm fires; its intent is also rebuilt to cancel.
	 */
	Class activityClass;
	
	public AlarmHelper(Context context,Class activityClass){
		this.context = context;
		this.activityClass = activityClass;
		SharedPreferences sharedPref =  context.getSharedPreferences(ALARM_SHARED_NAME,Context.MODE_PRIVATE);
		Gson gson = new Gson();
		// With Object as the target, Gson turns the stored JSON array into a list of maps; an
		// empty preference yields "[]" and so an empty list.
		alarmList = (ArrayList) gson.fromJson(sharedPref.getString(ALARM_LIST_KEY, "[]"), Object.class);
		Log.i("alarmHelper is list null",""+(alarmList == null));
	}
	public void cancelAlarm(int alarmId){
		Intent intentBroad = new Intent(BROADCAST_ALARM_ACTION);
		// The intent and request code must match the registered ones; FLAG_CANCEL_CURRENT cancels
		// any matching PendingIntent before the fresh one is cancelled too.
		PendingIntent  pendingIntentBroad = PendingIntent.getBroadcast(context, alarmId, intentBroad, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		pendingIntentBroad.cancel();
		
		Intent intentActivity = new Intent(context,activityClass);
		PendingIntent pendingIntentActivity = PendingIntent.getActivity(context, alarmId, intentActivity, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		pendingIntentActivity.cancel();
		deleteAlarmFromList(alarmId);
		Log.i("cancelAlarm","cancel "+alarmId);
	}
	private void deleteAlarmFromList(int alarmId){
		deleteAlarmById(alarmId);
		flushListInFile();
	}
	public void processAlarmCome(int alarmId) {
		for (Map<String,String> map : alarmList){
			if (Integer.parseInt(map.get("alarmId")) == alarmId){
				if (!Boolean.parseBoolean(map.get("isRepeat"))){
					this.deleteAlarmFromList(alarmId);
				}
				// Stops right after a possible removal, because continuing the for-each over the
				// changed list would throw ConcurrentModificationException.
				break;
			}
		}
		
	}
	private void deleteAlarmById(int alarmId){
		Iterator<Map<String, String>> iterator = alarmList.iterator();
		while(iterator.hasNext()){
			// Removes only the first entry with this id; iterator.remove avoids that exception.
			if (Integer.parseInt(iterator.next().get("alarmId"))==alarmId){
				iterator.remove();
				break;
			}
		}
	}
	
	public void createRepeatAlarm(int type, long time, long timeInterval, int alarmId){
		Log.i("createRepeatAlarm","create "+time+" "+alarmId);
		registerRepeatAlarm(type,time,timeInterval,alarmId);
		// Saving after registering replaces any older entry with the same id, so ids stay unique
		// in the list.
		saveRepeatAlarm(type,time,timeInterval,alarmId);
	}
	public void createUnitAlarm(int type, long time , int alarmId){
		Log.i("createUnitAlarm","create "+time+" "+alarmId);
		registerUnitAlarm(type,time,alarmId);
		saveUnitAlarm(type,time, alarmId);
	}
	public void registerRepeatAlarm(int type, long time,
			long timeInterval, int alarmId) {
		Intent intentActivity = new Intent(context, activityClass);
		intentActivity.putExtra("isAlarm", true);
		intentActivity.putExtra("alarmId", alarmId);
		// The request code alarmId keeps each alarm's PendingIntent apart; FLAG_CANCEL_CURRENT
		// replaces an earlier one with the same id.
		PendingIntent pendingIntentActivity = PendingIntent.getActivity(context,alarmId,intentActivity,PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// The trigger time is shifted by 50 ms, e.g. time 1000 fires at 1050; type decides how
		// time is read.
		alarmManager.setRepeating(type, 50+time, timeInterval, pendingIntentActivity);
	}
	public void registerUnitAlarm(int type, long time, int alarmId) {
		Intent intentActivity = new Intent(context, activityClass);
		intentActivity.putExtra("isAlarm", true);
		intentActivity.putExtra("alarmId", alarmId);
		PendingIntent pendingIntentActivity = PendingIntent.getActivity(context,alarmId,intentActivity,PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(type, 50+time, pendingIntentActivity);
	}
	
	private void saveUnitAlarm(int type, long time, int alarmId){
		this.deleteAlarmById(alarmId);
		Map<String,String> addMap = new HashMap<String,String>();
		addMap.put("isRepeat", "false");
		addMap.put("time", ""+time);
		addMap.put("alarmId", ""+alarmId);
		addMap.put("type", ""+type);
		alarmList.add(addMap);
		this.flushListInFile();
	}
	private void saveRepeatAlarm(int type, long time, long timeInterval, int alarmId) {
		this.deleteAlarmById(alarmId);
		Map<String,String> addMap = new HashMap<String,String>();
		addMap.put("isRepeat", "true");
		addMap.put("time", ""+time);
		addMap.put("timeInterval", ""+timeInterval);
		addMap.put("alarmId", ""+alarmId);
		addMap.put("type", ""+type);
		alarmList.add(addMap);
		this.flushListInFile();

	}
	
	private void flushListInFile(){
		SharedPreferences sharedPref =  context.getSharedPreferences(ALARM_SHARED_NAME,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		Gson gson = new Gson();
		String alarmListStr = gson.toJson(alarmList);
		Log.i("flushListInFile",alarmListStr);
		Log.i("editor is",""+(editor==null));
		editor.putString(ALARM_LIST_KEY, alarmListStr);
		// commit writes the whole serialized list at once.
		editor.commit();
		Log.i("write in spref",alarmListStr);
	}
	public void cleanList() {
		// Only the stored list is cleared; registered alarms stay scheduled.
		alarmList = new ArrayList<Map<String,String>>();
		this.flushListInFile();
	}
	public ArrayList<Map<String, String>> getAlarmList() {
		return alarmList;
	}
	public static void generateWebViewAlarm(WebView webView, int alarmId) {
		// For alarmId 5 this loads "javascript:bufferEventVar={'alarmId' :'5'};", setting the
		// variable before the event fires so listeners can read it.
		String requestToLoad = "javascript:bufferEventVar={'alarmId' :'"+alarmId+"'};";
		Log.i("processAlarm","reques "+requestToLoad);
		webView.loadUrl(requestToLoad);
		webView.loadUrl("javascript:window.dispatchEvent(alarmEvent)");
	}

}
