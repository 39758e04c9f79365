/*
 * Maps rows of ContactDbHelper's contact table to Contact objects and deletes alarm rows by id.
 * Each call opens its own helper and database and closes them before it returns, so no connection
 * outlives a call. Both lookups go through query, which filters with a selection that uses ?
 * arguments and sorts by id.
 */
package com.landalia.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.landalia.utils.ContactDbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the cameras ContactDbHelper stored for an account, and deletes alarm records.
 */
public class ContactDao {

    /**
     * All cameras of that account, lowest id first; an empty list, not null, when there are none.
     */
    public static List<Contact> findContacts(Context context, String activeUser) {
        return query(context, "activeUser=?", new String[]{String.valueOf(activeUser)});
    }

    /** The camera of that account with that id, or null. */
    public static Contact findContact(Context context, String activeUser, String contactId) {
        List<Contact> list = query(context, "activeUser=? AND contactId=?",
                new String[]{String.valueOf(activeUser), String.valueOf(contactId)});
        // The table is unique on (activeUser, contactId), so the list holds at most one row.
        return list.isEmpty() ? null : list.get(0);
    }

    public static void deleteAlarmRecord(Context context, int id) {
        ContactDbHelper helper = new ContactDbHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // Deleting an id that does not exist affects no row and raises no error.
            db.delete(ContactDbHelper.TABLE_ALARM_RECORD, "id=?", new String[]{String.valueOf(id)});
        } finally {
            db.close();
        }
    }

    private static List<Contact> query(Context context, String selection, String[] args) {
        List<Contact> contacts = new ArrayList<Contact>();
        ContactDbHelper helper = new ContactDbHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        // A null column list selects every column; rows come back ordered by the id column.
        Cursor cursor = db.query(ContactDbHelper.TABLE_CONTACT, null, selection, args, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                Contact contact = new Contact();
                // getColumnIndexOrThrow throws if a column is missing, rather than reading a wrong
                // index.
                contact.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                contact.activeUser = cursor.getString(cursor.getColumnIndexOrThrow("activeUser"));
                contact.contactId = cursor.getString(cursor.getColumnIndexOrThrow("contactId"));
                contact.contactName = cursor.getString(cursor.getColumnIndexOrThrow("contactName"));
                contact.contactPassword = cursor.getString(cursor.getColumnIndexOrThrow("contactPassword"));
                contact.contactType = cursor.getInt(cursor.getColumnIndexOrThrow("contactType"));
                contact.devId = cursor.getString(cursor.getColumnIndexOrThrow("devId"));
                contacts.add(contact);
            }
        } finally {
            // Closing in finally releases the cursor and the database even when reading a row
            // throws.
            cursor.close();
            db.close();
        }
        return contacts;
    }
}
