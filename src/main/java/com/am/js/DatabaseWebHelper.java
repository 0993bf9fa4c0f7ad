/*
 * Wraps a SQLite database, opened at version 1, for callers that pass table names, column maps and
 * SQL text. Writes turn a map of typed values into ContentValues, while queries return each row as
 * a map from column name to string. logDB prints a whole table to the trace log.
 */
package com.am.js;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DatabaseWebHelper extends SQLiteOpenHelper {
	private String databaseName=null;
	public DatabaseWebHelper(Context context,String databaseName) {
		super(context, databaseName, null , 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Logging.trace("create database "+db.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logging.trace("upgrage database");
	}
	public long insertInTable(String tableName, Map<String,Object> data){
		SQLiteDatabase database = this.getWritableDatabase();
		// Returns the new row id, or -1 if the insert fails.
		return database.insert(tableName, null, this.getContValsByMap(data));
	}
	public int updateInTable(String tableName, Map<String,Object> data,String where){
		SQLiteDatabase database = this.getWritableDatabase();
		// where is used with no bound arguments, so any values must be written into the clause
		// itself; returns the count of changed rows.
		return database.update(tableName, this.getContValsByMap(data), where, null);
	}
	public int deleteInTable(String tableName,String where){
		SQLiteDatabase database = this.getWritableDatabase();
		// A null where deletes every row.
		return database.delete(tableName, where, null);
	}

	/**
	 * Matches exact boxed classes only; a value of any other type, e.g. a Float, adds no column.
	 */
	private ContentValues getContValsByMap(Map<String,Object> data){
		ContentValues cv = new ContentValues();
		Set<String> keySet = data.keySet();
		Iterator<String> iterator = keySet.iterator();
		while(iterator.hasNext()){
			String key = iterator.next();
			Object obj = data.get(key);
			if(obj == null){
				cv.putNull(key);
				continue;
			}
			Class<? extends Object> classVar = obj.getClass();
			Logging.trace("classStr "+classVar.getName());
			if(classVar.equals(String.class)){
				cv.put(key, (String) obj);
				Logging.trace("put string "+classVar.getName());
			}else if(classVar.equals(Double.class)){
				cv.put(key, (Double) obj);
				Logging.trace("put double "+classVar.getName());
			}else if(classVar.equals(Long.class)){
				cv.put(key, (Long) obj);
			}else if(classVar.equals(Integer.class)){
				cv.put(key, (Integer) obj);
			}else if(classVar.equals(Boolean.class)){
				cv.put(key, (Boolean) obj);
			}
		}
		return cv;
	}

	/**
	 * Values are read with getString, so numbers come back as text and SQL NULL stays null.
	 */
	public List<Map<String,String>> rawQuery(String query) {
		SQLiteDatabase database = this.getWritableDatabase();
		List<Map<String,String>> resultList = new ArrayList<Map<String,String>>();
		Cursor cursor = database.rawQuery(query,null);
		int columnNumber = cursor.getColumnCount();
		while(cursor.moveToNext()){
			Map<String,String> map = new HashMap<String, String>();
			for(int i=0;i<columnNumber;i++){
				String value = cursor.getString(i);
				String columnName = cursor.getColumnName(i);
				map.put(columnName, value);
			}
			resultList.add(map);
		}
		cursor.close();
		return resultList;
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void logDB(String tableName){
		SQLiteDatabase database = this.getWritableDatabase();
		Cursor cursor = database.query(tableName, null, null, null, null, null, null);
		boolean hasRow = cursor.moveToFirst();
		int columnNumber = cursor.getColumnCount();
		String typeLine = "";
		for(int i=0;i<columnNumber;i++){
			typeLine = typeLine + cursor.getColumnName(i) +" ";
			// getType needs a current row, so types are logged only when the table has rows.
			if(hasRow)
				typeLine = typeLine + cursor.getType(i) +" ";
		}
		// Moves back to before the first row so the loop below also prints row one.
		cursor.moveToPrevious();
		String result = "";
		while(cursor.moveToNext()){
			for(int i=0;i<columnNumber;i++){
				result = result + cursor.getString(i)+" ";
			}
			result = result + "\n";
		}
		cursor.close();
		Logging.trace("table " + tableName + "\n" +typeLine + "\n" + result);
	}

}
