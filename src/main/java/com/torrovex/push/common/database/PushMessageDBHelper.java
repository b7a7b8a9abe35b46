package com.torrovex.push.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torrovex.push.common.bean.PushMessage;
import com.torrovex.push.common.utils.PushDefine;

import java.util.ArrayList;
import java.util.List;

/**
 * The push messages already received, by push id, so that a message delivered twice is shown once.
 */
public class PushMessageDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "push_message.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "push_message";
    private static PushMessageDBHelper instance;

    public static synchronized PushMessageDBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PushMessageDBHelper(context.getApplicationContext());
        }
        return instance;
    }

    private PushMessageDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, pushid TEXT, content TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public synchronized void insert(PushMessage message) {
        ContentValues values = new ContentValues();
        values.put("pushid", message.getValue(PushDefine.MessageKey.PUSH_ID));
        values.put("content", message.rawJson);
        values.put("time", System.currentTimeMillis());
        getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * The stored messages with this push id; empty for a null id.
     */
    public synchronized List<PushMessage> queryByPushId(String pushId) {
        List<PushMessage> messages = new ArrayList<>();
        if (pushId == null) {
            return messages;
        }
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"content"}, "pushid = ?",
                new String[]{pushId}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                PushMessage message = new PushMessage();
                message.parse(cursor.getString(0));
                messages.add(message);
            }
        } finally {
            cursor.close();
        }
        return messages;
    }
}
