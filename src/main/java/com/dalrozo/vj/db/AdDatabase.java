package com.dalrozo.vj.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalrozo.vj.model.AdInfo;

/**
 * 下载广告的持久化（按包名）：state 3 已下载，4 下载失败，5 已安装
 */
public class AdDatabase extends SQLiteOpenHelper {
	private static AdDatabase instance;

	private AdDatabase(Context context) {
		super(context, "vj_ads.db", null, 1);
	}

	public static synchronized AdDatabase getInstance(Context context) {
		if (instance == null) {
			// Holds the application context so the singleton keeps no activity alive.
			instance = new AdDatabase(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// packageName is the primary key, so each package has one row. A new row's state starts at
		// 0.
		db.execSQL("CREATE TABLE ads (packageName TEXT PRIMARY KEY, reportUrl TEXT, state INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public AdInfo findByPackage(String packageName) {
		Cursor c = getReadableDatabase().rawQuery("SELECT packageName, reportUrl FROM ads WHERE packageName = ?",
				new String[] { String.valueOf(packageName) });
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			AdInfo info = new AdInfo();
			info.setPackageName(c.getString(0));
			info.setReportUrl(c.getString(1));
			return info;
		} finally {
			c.close();
		}
	}

	public void insert(AdInfo info) {
		ContentValues values = new ContentValues();
		values.put("packageName", info.getPackageName());
		values.put("reportUrl", info.getReportUrl());
		// A second row for the same package conflicts with the primary key. SQLiteDatabase.insert
		// then returns -1 and the existing row is kept.
		getWritableDatabase().insert("ads", null, values);
	}

	public void updateState(String packageName, int state) {
		ContentValues values = new ContentValues();
		values.put("state", state);
		// Only existing rows change. An unknown package updates zero rows and nothing is inserted.
		getWritableDatabase().update("ads", values, "packageName = ?", new String[] { String.valueOf(packageName) });
	}

	public void deleteByPackage(String packageName) {
		getWritableDatabase().delete("ads", "packageName = ?", new String[] { String.valueOf(packageName) });
	}
}
