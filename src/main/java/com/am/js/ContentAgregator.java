/*
 * Reads every row behind a content URI and keeps only the named columns. Each row becomes one map
 * of strings.
 */
package com.am.js;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContentAgregator {
	private ContentResolver contentResolver = null;

	public ContentAgregator(Activity activity) {
		contentResolver = activity.getContentResolver();
	}
	public List<HashMap<String,String>> getData(List<String> columnsList, Uri contentURI ){
		Cursor cursor = contentResolver.query(contentURI,null ,null
				,null,null); 
		List<HashMap<String,String>> dataList = new ArrayList<HashMap<String,String>>();
		while(cursor.moveToNext()){ 
			HashMap<String,String> hashMap = new HashMap<String, String>();
			for(String column : columnsList){
				String value = cursor.getString(cursor.getColumnIndex(column));
				// Null values are left out, so a row's map may lack keys or be empty. That row is
				// still added.
				if(value!=null){
					hashMap.put(column,value);
				}
			}		
			dataList.add(hashMap);
		} 
		cursor.close();
		return dataList;
	}

}
