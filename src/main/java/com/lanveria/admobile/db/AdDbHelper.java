package com.lanveria.admobile.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The ad reports' database: the table httpdata holds the reports not yet taken by the ad server.
 */
public class AdDbHelper extends SQLiteOpenHelper {
	/** Held around every write to the database. */
	public static final Object _writeLock = new Object();

	private static final String DB_NAME = "lanveria_ad.db";
	/**
	 * Raising this runs onUpgrade, which does nothing, so an existing httpdata table keeps its old
	 * columns.
	 */
	private static final int DB_VERSION = 1;

	public AdDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The columns are named as AdTask.send's POST keys and all hold text. recordId is not
		// declared unique.
		db.execSQL("CREATE TABLE httpdata (lts_at TEXT, sig TEXT, device_id TEXT, uid TEXT, server_url TEXT,"
				+ " event_type TEXT, platform_uid TEXT, ip TEXT, cli_verinfo TEXT, cli_os TEXT, device_type TEXT,"
				+ " pixel_info TEXT, isp TEXT, nw_type TEXT, amount TEXT, rate TEXT, pmode TEXT, httpRef TEXT,"
				+ " recordId TEXT, cli_api TEXT, androidId TEXT, mac TEXT, gameTime TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Version 1 is the only one.
	}
}
