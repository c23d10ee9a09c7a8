/*
 * Reads and deletes gestures in the database managed by DatabaseHelper. getGestures turns each row
 * into a CustomGesture, reading the action either as a launch URI or as a legacy enum name, and
 * skips rows that fail to parse. Each call opens the database and closes the helper when done.
 */
package com.dalvodex.gesturecontrol.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvodex.gesturecontrol.SLF;
import com.dalvodex.gesturecontrol.gesture.CustomGesture;
import com.dalvodex.gesturecontrol.gesture.GestureActionEnum;
import com.dalvodex.gesturecontrol.launch.ActionEnum;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;
import com.dalvodex.gesturecontrol.util.VersionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Dao class for gesture data access
 */
public class GestureDao {
	/** Table information */
	public static String TABLE_NAME = "gesture";
	public static String ID = "id";
	public static String ENABLED = "enabled";
	public static String DIRECTION8 = "direction8";
	public static String NAME = "name";
	public static String BORDERS = "borders";
	public static String POINTS = "points";
	public static String ACTION = "action";
	public static String APPLICATION = "application";
	public static String PATH = "path";
	public static String IGNORE_PAUSE = "ignorePause";
	public static String DATA = "data";
	
	/** The database helper */
	private DatabaseHelper databaseHelper;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public GestureDao(Context context) {
		// Each DAO has its own helper.
		databaseHelper = new DatabaseHelper(context);
	}

	/**
	 * Returns the gestures stored
	 * 
	 * @return the gestures stored
	 */
	public List<CustomGesture> getGestures(Context context) {
		List<CustomGesture> result = new ArrayList<CustomGesture>();
		
		// With no database file there are no gestures, and no empty file is created.
		if (databaseHelper.exists()) {
			SQLiteDatabase db = databaseHelper.getReadableDatabase();
			
			try {
				// Null columns select all columns in table order, which the index reads below
				// depend on; rows come sorted by id.
				Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, ID);
				cursor.moveToFirst();
				while (cursor.isAfterLast() == false) {
					// An error here drops only this row; the loop goes on to the next one.
					try {
						CustomGesture gesture = new CustomGesture();
						gesture.setId(cursor.getLong(0));
						gesture.setEnabled(cursor.getInt(1) != 0);
						gesture.setName(cursor.getString(3));
						gesture.setPointCount(cursor.getInt(5));
						String actionStr = cursor.getString(6);
						if (actionStr != null) {
							// A '|' marks a launch URI; otherwise the value is a legacy
							// GestureActionEnum name.
							if (actionStr.indexOf('|') >= 0) {
								Launch launch = new Launch(null);
								launch.fromURI(actionStr);
								gesture.setLaunch(launch);
							} else {
								// An unknown name throws here, so the row is skipped.
								GestureActionEnum oldAction = GestureActionEnum.valueOf(actionStr);
								// TASKER and NONE leave the gesture without a launch.
								if (oldAction == GestureActionEnum.APPLICATION) {
									Launch launch = new Launch(LaunchTypeEnum.APPLICATION);
									launch.setApplication(null, cursor.getString(7));
									gesture.setLaunch(launch);
								} else if (oldAction == GestureActionEnum.TASKER) {
									
								} else if (oldAction == GestureActionEnum.NONE) {
									
								} else if (oldAction == GestureActionEnum.LAUNCH_PAD) {
									Launch launch = new Launch(LaunchTypeEnum.LAUNCHPAD);
									gesture.setLaunch(launch);
								} else {
									Launch launch= new Launch(LaunchTypeEnum.ACTION);
									// Any other legacy name must also exist in ActionEnum, or the
									// row is skipped.
									launch.setAction(ActionEnum.valueOf(actionStr));
									gesture.setLaunch(launch);
								}
							}
						}
						// The path column is parsed differently in S Pen mode.
						gesture.parse(cursor.getString(8),VersionUtil.isSpenMode(context));
						gesture.setIgnorePause(cursor.getInt(9) != 0);
						
						// Null for rows saved before the data column existed, so no parse is
						// attempted.
						String data = cursor.getString(10);
						if (data != null) {
							gesture.parseData(context, data);
						}
						
						result.add(gesture);
					} catch (Exception e) {
						SLF.e("GestureDao.getGestures", e);
					}
					cursor.moveToNext();
				}
				cursor.close();
			} finally {
				// Runs even if the query throws, so the helper is closed after every read.
				databaseHelper.close();
			}
		}
		return result;
	}
	
	/**
	 * Deletes a gesture
	 * 
	 * @param gesture
	 *            the gesture
	 */
	public void delete(CustomGesture gesture) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		try {
			// Deletes by id alone, so no row changes if the id is not stored.
			db.delete(TABLE_NAME, ID + "=?",
					new String[] { gesture.getId().toString() });
		} finally {
			databaseHelper.close();
		}
	}
}
