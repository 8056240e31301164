package com.elnera.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnera.dao.JsonStrDao;
import com.elnera.model.DataTask;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * The task list: fetched from the server into the local table "task", read back by type.
 */
public class DataUtil {
    private static DataUtil instance;
    private final Context app;
    private final SQLiteOpenHelper helper;
    private ArrayList<DataTask> tasks = new ArrayList<>();

    public interface onLoadListener {
        void onLoadDone(boolean isSuccess);
    }

    private DataUtil(Context app) {
        this.app = app;
        // Version 1 with an empty onUpgrade: raising the version alone leaves existing tables
        // unchanged.
        helper = new SQLiteOpenHelper(app, "elnera.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE task (id INTEGER PRIMARY KEY, type INTEGER, title TEXT, summary TEXT,"
                        + " dlurl TEXT, icoImg TEXT, detailsUrl TEXT)");
                db.execSQL("CREATE TABLE jsonstr (name TEXT PRIMARY KEY, jsonstr TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized DataUtil getInstance(Context ctx) {
        Context app = ctx.getApplicationContext();
        // Rebuilt when called with a different application context, so the helper always uses the
        // current one.
        if (instance == null || instance.app != app) {
            instance = new DataUtil(app);
        }
        return instance;
    }

    public SQLiteDatabase getDb() {
        return helper.getWritableDatabase();
    }

    /** Reads the stored list into memory. */
    public void getDataFromDB(onLoadListener listener) {
        boolean ok = true;
        try {
            // Only runtime errors are caught. The listener hears the result either way, on the
            // calling thread.
            tasks = query(null, null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            ok = false;
        }
        listener.onLoadDone(ok);
    }

    /** Fetches the list from the server and replaces the stored one. */
    public void getDataFromServr(final onLoadListener listener) {
        HttpUtil.requestTaskList(app, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                boolean ok = false;
                try {
                    // tasks is replaced only after save commits. On a parse error the old list and
                    // table stay, and ok stays false.
                    save(new JSONObject(result));
                    tasks = query(null, null);
                    ok = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.onLoadDone(ok);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request leaves both the table and the in-memory list as they were.
                listener.onLoadDone(false);
            }

            // A cancelled request never calls the listener.
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void save(JSONObject json) throws JSONException {
        JSONArray array = json.getJSONArray("tasks");
        SQLiteDatabase db = getDb();
        // The delete and the inserts form one transaction. An entry without id or type throws
        // before setTransactionSuccessful, and endTransaction then rolls back to the old rows.
        db.beginTransaction();
        try {
            // Full replacement: tasks the server no longer sends disappear here.
            db.delete("task", null, null);
            for (int i = 0; i < array.length(); i++) {
                JSONObject t = array.getJSONObject(i);
                ContentValues cv = new ContentValues();
                // id and type are required. The text fields fall back to "" when absent.
                cv.put("id", t.getInt("id"));
                cv.put("type", t.getInt("type"));
                cv.put("title", t.optString("title"));
                cv.put("summary", t.optString("summary"));
                cv.put("dlurl", t.optString("dlurl"));
                cv.put("icoImg", t.optString("icoImg"));
                cv.put("detailsUrl", t.optString("detailsUrl"));
                // A duplicate id makes insert return -1 without throwing, so the first entry with
                // that id is kept.
                db.insert("task", null, cv);
            }
            JSONObject strs = json.optJSONObject("jsonstr");
            if (strs != null) {
                for (Iterator<String> it = strs.keys(); it.hasNext(); ) {
                    String name = it.next();
                    JsonStrDao.getInstance(app).save(name, strs.getString(name));
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private ArrayList<DataTask> query(String where, String[] args) {
        ArrayList<DataTask> list = new ArrayList<>();
        // Rows come back in id order.
        Cursor c = getDb().query("task", null, where, args, null, null, "id");
        try {
            while (c.moveToNext()) {
                // Columns are read by position in CREATE TABLE order: 0 id, 2 title, 3 summary, 4
                // dlurl, 5 icoImg, 6 detailsUrl. Type (1) is skipped. Adding or reordering columns
                // shifts these indexes.
                list.add(new DataTask(c.getInt(0), c.getString(2), c.getString(3),
                        c.getString(4), c.getString(5), c.getString(6)));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** The list as last loaded. */
    public ArrayList<DataTask> getTaskArr() {
        // A copy, so callers can change it without touching the loaded list.
        return new ArrayList<>(tasks);
    }

    public ArrayList<DataTask> getTaskArrByType(int type) {
        // Reads the table, not the in-memory list. type is bound as a string argument.
        return query("type = ?", new String[]{String.valueOf(type)});
    }
}
