/*
 * Exposes a bridge object whose public methods each forward to a JavaExecutor built from the
 * hosting Activity and, optionally, a WebView. The methods hold no logic beyond converting
 * arguments. Numeric parameters are taken as double, the type JavaScript numbers arrive as, and
 * narrowed to int or long before delegation. String arrays become lists. Methods marked
 * @JavascriptInterface are the ones a page can call when this object is added to a WebView as a
 * JavaScript interface on Android 4.2 and later; the others are plain Java calls. All state lives
 * in the one executor, so start/stop and open/close pairs must go through the same instance.
 */
package com.am.js;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class jsapi
{
	/**
	 * Set once in a constructor and never reassigned; every method below delegates to it, so
	 * listeners, databases and media players started through this object share its state.
	 */
	private JavaExecutor javaExecutor;
	
	/**
	 * Builds an executor without a WebView, for callers that only need Activity-bound features.
	 */
	public jsapi(Activity activity)
	{	
		javaExecutor = new JavaExecutor(activity);
	}    
	
	public jsapi(Activity activity, WebView webView)
	{	
		javaExecutor = new JavaExecutor(activity, webView);
	}    


///////////////////////////////////////////////////////////////////	
	public JavaExecutor getJavaExecutor()
	{	
		// Hands out the same executor the bridge uses, so Java code can reach members such as
		// hwButtons directly.
		return javaExecutor; 
	}
	
///////////////////////////////////////////////////////////////////

	@JavascriptInterface 
	public void listenLocation(double minTime, double minDistance, String providerStr)
	{
		// Casting truncates toward zero: minTime 1500.9 becomes 1500L and minDistance 10.7 becomes
		// 10. NaN becomes 0, and values beyond the int range clamp to Integer.MAX_VALUE or
		// MIN_VALUE.
		javaExecutor.listenLocation((long) minTime, (int) minDistance, providerStr);
	}
	
	@JavascriptInterface 
	public void stopListenLocation()
	{
		javaExecutor.stopListenLocation();
	} 	

	@JavascriptInterface 
	public void listenMagneticField(double delay)
	{		
		// The delay is truncated to int, so 2.9 becomes 2.
		javaExecutor.listenMagneticField((int) delay);
	}
	
	@JavascriptInterface 
	public void stopListenMagneticField()
	{		
		javaExecutor.stopListenMagneticField();
	} 
///////////////////////////////////////////////////////////////////	
	
	public List<HashMap<String,String>> getContactList (String[] columnList)
	{	
		// Arrays.asList wraps the array as a fixed-size list view. A null columnList throws
		// NullPointerException here, before the executor is reached.
		return javaExecutor.getContactList(Arrays.asList(columnList));  
	}	
	
	@JavascriptInterface 
	public List<HashMap<String,String>> getCallList(String[] columnList)
	{	
		// Each returned row is a map keyed by the requested column names, as built by the
		// executor.
		return javaExecutor.getCallList(Arrays.asList(columnList));  
	}	

	public List<HashMap<String,String>> getInSmsList(String[] columnList)
	{	
		return javaExecutor.getInSmsList(Arrays.asList(columnList));  
	}	 

	public List<HashMap<String,String>> getOutSmsList(String[] columnList)
	{	
		return javaExecutor.getOutSmsList(Arrays.asList(columnList));  
	}	

	
	public void makePhoneCall(String phoneNumber)
	{	
		javaExecutor.makePhoneCall(phoneNumber);
	}
	
	public void sendSms(String phoneNumber, String message )
	{
		javaExecutor.sendSms(phoneNumber, message);		
	}

///////////////////////////////////////////////////////////////////	
	
	public void createUnitAlarm(double timeType, double time, double alarmId)
	{
		// timeType and alarmId are narrowed to int and time to long. cancelAlarm truncates its id
		// the same way, so the id must match after truncation.
		javaExecutor.createUnitAlarm((int) timeType, (long) time, (int) alarmId);  
	}
	
	public void createRepeatAlarm(double timeType, double time, double repeatTime, double alarmId)
	{	
		// repeatTime is truncated to long like time, so 60000.5 becomes 60000.
		javaExecutor.createRepeatAlarm((int) timeType, (long) time, (long) repeatTime, (int) alarmId);  
	}
	
	public void cancelAlarm(double alarmId)
	{	
		// Truncates as the create methods do, so 3.0 and 3.7 both cancel alarm 3.
		javaExecutor.cancelAlarm((int) alarmId);  
	}
	
///////////////////////////////////////////////////////////////////	

//Gesture
	public boolean startListenGesture()
	{
		return javaExecutor.startListenGesture(); 
	}
	
	public void stopListenGesture()
	{
		javaExecutor.stopListenGesture();
	}

	
// pedometr

	public boolean startListenPedometrPeriodic(double interval,  boolean isSendUniqOnly )
	{
		// interval is truncated to long; the boolean from the executor is returned unchanged.
		return javaExecutor.startListenPedometrPeriodic((long) interval, isSendUniqOnly); 
	}
	
	public void stopListenPedometr()
	{
		javaExecutor.stopListenPedometr();
	}

//Call Move
	public boolean startListenCallMove()
	{
		return javaExecutor.startListenCallMove(); 
	}

	public void stopListenCallMove()
	{
		javaExecutor.stopListenCallMove();
	}
	
	
///////////////////////////////////////////////////////////////////	
//Database	
	public void openDatabase(String dBName)
	{
		// Databases are addressed by name, so the same dBName string must be used for open,
		// transaction, query and close calls.
		javaExecutor.openDatabase( dBName);
	}
	
	public void closeDatabase(String dBName)
	{
		javaExecutor.closeDatabase(dBName);
	}

	public void deleteDatabase(String dBName)
	{
		javaExecutor.deleteDatabase(dBName);
	}
	
	public void beginTransaction(String dBName)
	{
		// Transaction calls also take only the name, so begin, setTransactionSuccessful and end
		// must all name the same database.
		javaExecutor.beginTransaction(dBName);
	}
	
	public void endTransaction(String dBName)
	{
		javaExecutor.endTransaction(dBName);	
	}
	
	public void setTransactionSuccessful(String dBName)
	{
		javaExecutor.setTransactionSuccessful( dBName);
	}
	
	
	public List<Map<String, String>> rawQuery(String dBName, String query)
	{
		return javaExecutor.rawQuery( dBName, query);
	}
	
	public long insertInTable(String dBName, String tableName, Map<String, Object> params)
	{
		// The executor's result passes through unchanged; params is handed over as given.
		return javaExecutor.insertInTable(dBName, tableName, params);
	}
	
	public int updateInTable(String dBName, String tableName, Map<String, Object> params, String  whereClause)
	{	
		return javaExecutor.updateInTable(dBName, tableName, params, whereClause);
	}
	
	public int deleteInTable(String dBName, String tableName, String whereClause)
	{	
		return javaExecutor.deleteInTable(dBName, tableName, whereClause);
	}
	
///////////////////////////////////////////////////////////////////	
	
	public List<String> getActiveNetworkList ()
	{
		return javaExecutor.getActiveNetworkList();
	}
	
	public List<String> getAvailableNetworkList ()
	{ 
		return javaExecutor. getAvailableNetworkList ();
	}
	
///////////////////////////////////////////////////////////////////	

	public void testMethod1(Map<String, Object> params)
	{
		javaExecutor.testMethod1(params);		
	}
	
	public void testMethod2()
	{
		javaExecutor.testMethod2();		
	}

	public void testMethod3()
	{ 
		javaExecutor.testMethod3();		
	}
	
///////////////////////////////////////////////////////////////////	
	public void createUnitNotif(double timeType, double time, double alarmId, String title, String text, String tickerText, double vibTime, String soundPath)
	{
		// timeType, alarmId and vibTime are narrowed to int and time to long; the truncated
		// alarmId is the value cancelNotif must later receive.
		javaExecutor.createUnitNotif((int) timeType, (long) time, (int) alarmId, title, text, tickerText, (int) vibTime, soundPath);		
	}

	public void cancelNotif( double alarmId)
	{
		// Truncates the id the same way as createUnitNotif, so 5.9 cancels notification 5.
		javaExecutor.cancelNotif((int) alarmId);		
	}
	
///////////////////////////////////////////////////////////////////	
// camera & GALERY
	
	public void takePhoto()
	{ 
		javaExecutor.takePhoto();		
	}	

	public void pickPhoto()
	{ 
		javaExecutor.pickPhoto();		
	}	

///////////////////////////////////////////////////////////////////
// FIles

	public List<Map<String, String>> getFileListForDir (String dir)
	{
		// Each map in the result describes one entry of dir, as built by the executor.
		return javaExecutor.getFileListForDir (dir);	
	}

	public String getSdDir()
	{
		return javaExecutor.getSdDir();
	}

	public String getRootDir()
	{
		return javaExecutor.getRootDir();
	}

	public void copy (String fileFrom, String fileTo)
	{
		javaExecutor.copy(fileFrom, fileTo);
	}

	public void createDir (String dirPath)
	{
		javaExecutor.createDir(dirPath);
	}

	public void createFile (String fileName)
	{
		javaExecutor.createFile(fileName);
	}

	public void deleteFile (String fileName)
	{
		javaExecutor.deleteFile(fileName);
	}

	public boolean move (String fileFrom, String fileTo)
	{
		return javaExecutor.move(fileFrom, fileTo);
	}

	public long getFileSize (String pathFile)
	{
		return javaExecutor.getFileSize(pathFile);
	}

	public boolean isSDMounted()
	{
		return javaExecutor.isSDMounted();
	}

	public void writeFileSD (String pathFile,  String inputText,  boolean isAppend)
	{
		javaExecutor.writeFileSD(pathFile,  inputText,  isAppend);
	}

	public String getTextFromFileSD (String pathFile)
	{
		return javaExecutor.getTextFromFileSD(pathFile);
	}

	public void writeFileInternal (String pathFile,  String inputText,  boolean isAppend)
	{
		javaExecutor.writeFileInternal(pathFile,  inputText,  isAppend);
	}

	public String getTextFromFileInternal (String pathFile)
	{
		return javaExecutor.getTextFromFileInternal(pathFile);
	}

///////////////////////////////////////////////////////////////////
//	API main
	
    @JavascriptInterface  public void vibration(double time)
    {
        // The JavaScript name is vibration, but the executor method is vibrate; time is truncated,
        // so 250.6 becomes 250.
        javaExecutor.vibrate((int) time);
    }

    @JavascriptInterface  public void toast(String text)
    {    	
    	javaExecutor.toast(text);
    }

	@JavascriptInterface  
	public void changeOrientation(String input)
    {
        javaExecutor.changeOrientation(input);
    }
	
	@JavascriptInterface  public void flashLightOn()
    {
        javaExecutor.flashLightOn();
    }

	@JavascriptInterface  public void flashLightOff()
    {
        javaExecutor.flashLightOff();
    }

	@JavascriptInterface  
	public String newSound (String filename)
    {
        	// Returns the executor's string result; playSound refers to sounds by a string soundId
        	// and takes the volume as a string too.
        	return javaExecutor.newSound(filename);
    }

	@JavascriptInterface  
	public void playSound (String soundId, String vol)
    {
        	javaExecutor.playSound(soundId, vol);
    }
	


	@JavascriptInterface  
	public String createMedia (String filename)
    {        
		// Returns a string from the executor; the media methods below identify a player by the
		// string mid.
		return javaExecutor.createMedia(filename);
    }
	
	@JavascriptInterface  
	public void mediaLoop (String mid, String state)
    {        
		javaExecutor.mediaLoop(mid, state);
    }

	@JavascriptInterface  
	public void mediaPlay(String mid)
    {        
		javaExecutor.mediaPlay(mid);
    }

	@JavascriptInterface  
	public void mediaStop( String mid)
    {        
		javaExecutor.mediaStop( mid);
    }

	@JavascriptInterface  
	public void mediaPause( String mid)
    {        
		javaExecutor.mediaPause( mid);
    }

	@JavascriptInterface  
	public void mediaSetVolume(String volValue, String mid)
    {        
		// Argument order differs from the other media calls: volume comes first, then mid.
		javaExecutor.mediaSetVolume( volValue, mid);
    }

	@JavascriptInterface  
	public void mediaSeekTo (String mid, String time)
    {        
		// The seek time crosses the bridge as a string and is passed on unparsed.
		javaExecutor.mediaSeekTo (mid, time);
    }

	@JavascriptInterface  
	public void keepScreenOn()
    {        
		javaExecutor.keepScreenOn();
    }

	@JavascriptInterface  
	public void setButtonHandler(String param)
    {        
		// Calls straight into the executor's hwButtons field instead of a delegating method, so
		// hwButtons must be non-null when a page calls this.
		javaExecutor.hwButtons.changeProperty(param);
    }
	
	@JavascriptInterface  
	public String mediaGetPosition(String mid)
    {        
		// Position and duration come back as strings, not numbers.
		return javaExecutor.mediaGetPosition(mid);
    }

	@JavascriptInterface  
	public void clearCookies()
    {        
		javaExecutor.clearCookies();
    }

	@JavascriptInterface  
	public String mediaGetDuration(String mid)
    {        
		return javaExecutor.mediaGetDuration(mid);
    }
	
	@JavascriptInterface  
	public void showAd()
    {        
		// Forwards with no arguments.
		javaExecutor.showAd();
    }
	
}
