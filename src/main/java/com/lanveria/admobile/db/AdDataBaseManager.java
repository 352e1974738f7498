/*
 * Stores BasicMessageData records as rows of the SQLite table httpdata, reads them back, and
 * removes them by recordId, all through one shared AdDbHelper. Both write methods hold the
 * instance monitor and AdDbHelper._writeLock. The read method holds only the monitor. Each call
 * opens a database, runs its work inside a transaction, and closes the database before returning.
 * Exceptions are caught and printed, so callers see false or a shorter list instead of an error.
 */
package com.lanveria.admobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanveria.admobile.dao.IHttpDataReportDao;
import com.lanveria.admobile.entity.BasicMessageData;
import com.lanveria.admobile.util.BDebug;

import java.util.ArrayList;
import java.util.List;

/**
 *	数据管理的类
 */
public class AdDataBaseManager implements IHttpDataReportDao {
	private final static String TAG = "AdDataBaseManager";
	/**
	 * Each method gets a fresh connection from this helper and closes it before returning.
	 */
	private AdDbHelper helper;
	private static AdDataBaseManager manager;
	
	private AdDataBaseManager(Context c){
		helper = new AdDbHelper(c);
	}
	
	/**
	 * The Context from the first call builds the helper, and Contexts passed on later calls are
	 * ignored.
	 */
	public static AdDataBaseManager getInstance(Context c) {
		if (null == manager) {
			manager = new AdDataBaseManager(c);
		}
		return manager;
	}

	@Override
	public synchronized boolean insert(BasicMessageData data) {
		long rowid = 0;
		// Taking _writeLock as well as this object's monitor serialises these writes with any
		// other code that takes the same lock.
		synchronized (AdDbHelper._writeLock) {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				ContentValues cv = new ContentValues();
				cv.put("lts_at", data.triggerTimestamp);
				cv.put("sig", data.sig);
				cv.put("device_id", data.deviceId);
				cv.put("uid", data.uid);
				cv.put("server_url", data.serverUrl);
				cv.put("event_type", data.eventType);
				cv.put("platform_uid", data.platformUid);
				cv.put("ip", data.clientIp);
				cv.put("cli_verinfo", data.appVersion);
				cv.put("cli_os", data.appOs);
				cv.put("device_type", data.deviceType);
				cv.put("pixel_info", data.pixelInfo);
				cv.put("isp", data.netServicePro);
				cv.put("nw_type", data.connNetType);
				cv.put("amount", data.amount);
				cv.put("rate", data.rate);
				cv.put("pmode", data.pmode);
				cv.put("httpRef", data.httpRef);
				cv.put("recordId", data.recordId);
				cv.put("cli_api", data.api);
				cv.put("androidId", data.androidId);
				cv.put("mac", data.macAddress);
				cv.put("gameTime", data.gameTime);
				rowid = db.insert("httpdata", null, cv);
				// Without this mark, endTransaction rolls the insert back, so it is reached only
				// when the insert did not throw.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				// Runs even after an exception, so the transaction always ends and the connection
				// is closed.
				db.endTransaction();
				db.close();
			}
		}
		BDebug.d(TAG, rowid+"");
		return rowid > 0;
	}

	@Override
	public synchronized boolean delete(String recordId) {
		int deleted = 0;
		synchronized (AdDbHelper._writeLock) {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				// Removes every row with this recordId. Returns true only if at least one
				// row was removed.
				deleted = db.delete("httpdata", "recordId=?", new String[]{recordId});
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				db.endTransaction();
				db.close();
			}
		}
		BDebug.d(TAG, (deleted >0)+"");
		return deleted > 0;
	}

	@Override
	public synchronized List<BasicMessageData> queryReportData() {
		List<BasicMessageData> reports = new ArrayList<BasicMessageData>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// The transaction is never marked successful, so endTransaction rolls it back, which
		// changes no data for a read.
		db.beginTransaction();
		try {
			Cursor cursor = db.rawQuery("select * from httpdata", null);
			if (null != cursor) {
				while (cursor.moveToNext()) {
					BasicMessageData data = new BasicMessageData();
					// Columns are looked up by name on each row. A missing column gives index -1,
					// getString then throws, and the catch returns the rows read so far.
					data.amount = cursor.getString(cursor.getColumnIndex("amount"));
					data.triggerTimestamp = cursor.getString(cursor.getColumnIndex("lts_at"));
					data.sig = cursor.getString(cursor.getColumnIndex("sig"));
					data.eventType = cursor.getString(cursor.getColumnIndex("event_type"));
					data.uid = cursor.getString(cursor.getColumnIndex("uid"));
					data.deviceId = cursor.getString(cursor.getColumnIndex("device_id"));
					data.platformUid = cursor.getString(cursor.getColumnIndex("platform_uid"));
					data.clientIp = cursor.getString(cursor.getColumnIndex("ip"));
					data.appVersion = cursor.getString(cursor.getColumnIndex("cli_verinfo"));
					data.appOs = cursor.getString(cursor.getColumnIndex("cli_os"));
					data.deviceType = cursor.getString(cursor.getColumnIndex("device_type"));
					data.pixelInfo = cursor.getString(cursor.getColumnIndex("pixel_info"));
					data.netServicePro = cursor.getString(cursor.getColumnIndex("isp"));
					data.connNetType = cursor.getString(cursor.getColumnIndex("nw_type"));
					data.rate = cursor.getString(cursor.getColumnIndex("rate"));
					data.pmode = cursor.getString(cursor.getColumnIndex("pmode"));
					data.httpRef = cursor.getString(cursor.getColumnIndex("httpRef"));
					data.recordId = cursor.getString(cursor.getColumnIndex("recordId"));
					data.api = cursor.getString(cursor.getColumnIndex("cli_api"));
					data.serverUrl = cursor.getString(cursor.getColumnIndex("server_url"));
					data.macAddress = cursor.getString(cursor.getColumnIndex("mac"));
					data.androidId = cursor.getString(cursor.getColumnIndex("androidId"));
					data.gameTime = cursor.getString(cursor.getColumnIndex("gameTime"));
					reports.add(data);
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			db.endTransaction();
			db.close();
		}
		return reports;
	}

}
