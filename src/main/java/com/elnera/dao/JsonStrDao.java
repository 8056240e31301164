package com.elnera.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnera.model.JsonStr;
import com.elnera.util.DataUtil;

/** Named texts from the server, in the local table "jsonstr". */
public class JsonStrDao {
    private final Context app;

    private JsonStrDao(Context app) {
        this.app = app;
    }

    public static JsonStrDao getInstance(Context ctx) {
        // Each call builds a new wrapper that holds only the application context.
        return new JsonStrDao(ctx.getApplicationContext());
    }

    public void save(String name, String str) {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("jsonstr", str);
        // CONFLICT_REPLACE deletes any row that clashes on a unique key and inserts the new one,
        // so a repeat save replaces the text instead of failing.
        DataUtil.getInstance(app).getDb().insertWithOnConflict("jsonstr", null, cv,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public JsonStr queryByName(String name) {
        Cursor c = DataUtil.getInstance(app).getDb().query("jsonstr", new String[]{"jsonstr"},
                "name = ?", new String[]{name}, null, null, null);
        try {
            // Null when no row has this name; only the first match is read.
            return c.moveToFirst() ? new JsonStr(c.getString(0)) : null;
        } finally {
            // The cursor is closed on every path, including when reading throws.
            c.close();
        }
    }
}
