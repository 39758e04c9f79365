/*
 * Holds the camera database schema at version 1, which onCreate builds on first open, and writes
 * camera rows; readers use the table name constants. The contact table's unique pair (activeUser,
 * contactId) allows each camera id once per account, which saveDevice relies on to replace a row
 * rather than duplicate it.
 */
package com.landalia.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.landalia.global.GlobalState;

/**
 * The camera module's database: the P2P cameras of each account ("contact") and the alarm records
 * of the cameras ("alarm_record"). ContactDao reads it.
 */
public class ContactDbHelper extends SQLiteOpenHelper {

    static final String DB_NAME = "landalia_camera.db";
    public static final String TABLE_CONTACT = "contact";
    public static final String TABLE_ALARM_RECORD = "alarm_record";

    public ContactDbHelper(Context context) {
        // Version 1; raising this number makes SQLiteOpenHelper call onUpgrade with the old and
        // new numbers.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_CONTACT + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " activeUser TEXT, contactId TEXT, contactName TEXT, contactPassword TEXT,"
                + " contactType INTEGER, devId TEXT, UNIQUE(activeUser, contactId))");
        db.execSQL("CREATE TABLE " + TABLE_ALARM_RECORD + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " activeUser TEXT, deviceId TEXT, alarmTime TEXT, picturePath TEXT, alarmType INTEGER,"
                + " alarmGroup INTEGER, alarmItem INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Saves a P2P camera of the active account (GlobalState.accountId), replacing an earlier entry
     * with the same id.
     */
    public void saveDevice(String contactId, String name, String password, int type, String devId) {
        ContentValues values = new ContentValues();
        // Each row is tagged with the current account, and ContactDao finds it only under that
        // same account id.
        values.put("activeUser", GlobalState.accountId);
        values.put("contactId", contactId);
        values.put("contactName", name);
        values.put("contactPassword", password);
        values.put("contactType", type);
        values.put("devId", devId);
        SQLiteDatabase db = getWritableDatabase();
        try {
            // CONFLICT_REPLACE deletes the existing row with the same account and id and inserts a
            // new one, so the saved row gets a new id.
            db.insertWithOnConflict(TABLE_CONTACT, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            db.close();
        }
    }
}
