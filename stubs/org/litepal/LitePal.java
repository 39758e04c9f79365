/*
 * Stand-in for LitePal (org.litepal), the object-relational mapper over Android's SQLite.
 * Only what the app calls: LitePal.initialize(Context) at start-up, and the database that
 * org.litepal.crud.DataSupport entities are stored in. Tables are made on first use from the
 * entity's fields (see DataSupport).
 */
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LitePal {

    /** Name of the database file the entities are kept in. */
    static final String DB_NAME = "litepal.db";

    private static Context appContext;
    private static SQLiteOpenHelper helper;

    /** Remembers the application context; the database is opened when first needed. */
    public static void initialize(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        helper = null;
    }

    /** The writable database; LitePal.initialize must have run before. */
    public static synchronized SQLiteDatabase getDatabase() {
        if (appContext == null) {
            throw new IllegalStateException("LitePal.initialize(Context) has not been called");
        }
        if (helper == null) {
            // The name and version are fixed here and onUpgrade does nothing; LitePal reads the
            // name and version from assets/litepal.xml and upgrades the tables when the version
            // goes up.
            helper = new SQLiteOpenHelper(appContext, DB_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // Tables are created per entity class on first use.
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }
}
