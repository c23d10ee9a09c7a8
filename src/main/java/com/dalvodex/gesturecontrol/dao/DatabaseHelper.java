/*
 * Creates and upgrades the SQLite database that holds gestures, naming the table and columns
 * through GestureDao's constants. onCreate builds the version-5 layout, and onUpgrade appends the
 * columns a version 2, 3 or 4 database lacks. exists lets callers check for the database file
 * without the side effect of opening it, since opening creates the file.
 */
package com.dalvodex.gesturecontrol.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;

public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * TAG for logging
	 */
	static final String TAG = "GestureControl";

	/** The database name */
	private static String DATABASE_NAME = "gestureControl";
	
	/** Database version */
	private static int DATABASE_VERSION = 5;
	
	/** The context */
	private Context context;
	
	/**
	 * Constructor
	 * @param context
	 */
	DatabaseHelper(Context context) {
		// Passing version 5 makes SQLiteOpenHelper call onCreate for a new file or onUpgrade for
		// an older one on first open.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}
	
	/**
	 * Checks the file directly so callers can skip getReadableDatabase, which would create an
	 * empty database.
	 */
	public boolean exists() {
	    File dbFile = context.getDatabasePath(DATABASE_NAME);
	    return dbFile.exists();
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order matters: GestureDao reads rows by index, 0 for id through 10 for data.
		db.execSQL("CREATE TABLE " + GestureDao.TABLE_NAME + "(" + 
				GestureDao.ID + " INTEGER PRIMARY KEY," + 
				GestureDao.ENABLED + " INTEGER," + 
				GestureDao.DIRECTION8 + " INTEGER," + 
				GestureDao.NAME + " TEXT," + 
				GestureDao.BORDERS + " INTEGER," + 
				GestureDao.POINTS + " INTEGER," + 
				GestureDao.ACTION + " TEXT," + 
				GestureDao.APPLICATION + " TEXT," + 
				GestureDao.PATH + " TEXT," + 
				GestureDao.IGNORE_PAUSE + " INTEGER," + 
				GestureDao.DATA + " TEXT" + 
				");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgraded tables get the new columns appended at the end, in the same order onCreate
		// uses, so GestureDao's indexes still match.
		Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);
		
		try {
			// Each branch adds the missing columns for one starting version: ignorePause and data
			// from 2 or 3, data from 4. Any exception is caught, so onUpgrade returns normally.
			if (oldVersion == 2) {
				db.execSQL("ALTER TABLE " + GestureDao.TABLE_NAME + " ADD COLUMN " + GestureDao.IGNORE_PAUSE + " INTEGER;");
				db.execSQL("ALTER TABLE " + GestureDao.TABLE_NAME + " ADD COLUMN " + GestureDao.DATA + " TEXT;");
			} else if (oldVersion == 3) {
				db.execSQL("ALTER TABLE " + GestureDao.TABLE_NAME + " ADD COLUMN " + GestureDao.IGNORE_PAUSE + " INTEGER;");
				db.execSQL("ALTER TABLE " + GestureDao.TABLE_NAME + " ADD COLUMN " + GestureDao.DATA + " TEXT;");
			} else if (oldVersion == 4) {
				db.execSQL("ALTER TABLE " + GestureDao.TABLE_NAME + " ADD COLUMN " + GestureDao.DATA + " TEXT;");
			}			
		} catch (Exception e) {
			
		}
	}

}
