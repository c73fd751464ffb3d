/*
 * Builds the app's tables in onCreate from TableHelper's statements and gives the rest of the code
 * five kinds of call: select into a list, count, insert, update and delete. Each call takes one
 * class-wide lock, gets the writable database, does a single operation and closes the helper in a
 * finally block. Query results come back as lists of ContentValues rather than cursors, so callers
 * never hold or close a cursor.
 */
package com.veltenor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The local store under TableHelper. Every call opens the database, does its work and closes it
 * again; the calls are serialised so that two helpers never write at the same time.
 */
public class Database extends SQLiteOpenHelper {

    /**
     * The file name and schema version handed to SQLiteOpenHelper; raising the version makes the
     * next open call onUpgrade.
     */
    private static final String DATABASE_NAME = "veltenor.db";
    private static final int DATABASE_VERSION = 1;

    public Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created; a table added here reaches existing
        // installs only through onUpgrade.
        db.execSQL(TableHelper.User_Master.createTable);
        db.execSQL(TableHelper.Send_Master.createTable);
        db.execSQL(TableHelper.Locals.createTable);
        db.execSQL(TableHelper.MyMathces.createTable);
        db.execSQL(TableHelper.Connect_Master.createTable);
        db.execSQL(TableHelper.Connect_Master_List.createTable);
        db.execSQL(TableHelper.Favourite.createTable);
        db.execSQL(TableHelper.Hater.createTable);
        db.execSQL(TableHelper.Viewedme.createTable);
        db.execSQL(TableHelper.Profile_Photos.createTable);
        db.execSQL(TableHelper.Profile_Video.createTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Re-runs the create statements rather than altering tables; nothing is dropped or
        // migrated here.
        onCreate(db);
    }

    public ArrayList<ContentValues> SelectData(String sql) {
        // -1 takes the no-limit branch of the overload below.
        return SelectData(sql, -1);
    }

    /**
     * One ContentValues per row, keyed by column name or alias, each value in the type the
     * cursor reports (Long, Double, String, byte[] or null). At most limit rows; a negative limit
     * reads all.
     */
    public ArrayList<ContentValues> SelectData(String sql, int limit) {
        ArrayList<ContentValues> rows = new ArrayList<>();
        // The lock is on the class, not the instance, so calls made through separate Database
        // objects also wait for each other.
        synchronized (Database.class) {
            Cursor cursor = getWritableDatabase().rawQuery(sql, null);
            try {
                // The limit is tested before moveToNext, so the cursor is not advanced once limit
                // rows are read; a limit of 0 returns an empty list without reading any row.
                while ((limit < 0 || rows.size() < limit) && cursor.moveToNext()) {
                    ContentValues values = new ContentValues();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        // Two result columns with the same name share one key, and the later
                        // column's value replaces the earlier one, so joins need distinct aliases.
                        String name = cursor.getColumnName(i);
                        switch (cursor.getType(i)) {
                            case Cursor.FIELD_TYPE_INTEGER:
                                values.put(name, cursor.getLong(i));
                                break;
                            case Cursor.FIELD_TYPE_FLOAT:
                                values.put(name, cursor.getDouble(i));
                                break;
                            case Cursor.FIELD_TYPE_BLOB:
                                values.put(name, cursor.getBlob(i));
                                break;
                            case Cursor.FIELD_TYPE_NULL:
                                values.putNull(name);
                                break;
                            // FIELD_TYPE_STRING ends up here and is read as text.
                            default:
                                values.put(name, cursor.getString(i));
                        }
                    }
                    rows.add(values);
                }
            } finally {
                cursor.close();
                close();
            }
        }
        return rows;
    }

    public int count(String sql) {
        synchronized (Database.class) {
            Cursor cursor = getWritableDatabase().rawQuery(sql, null);
            try {
                // Returns the number of result rows, not a value from them: for SELECT COUNT(*)
                // FROM t this is 1 whatever t holds.
                return cursor.getCount();
            } finally {
                cursor.close();
                close();
            }
        }
    }

    public long insert(ContentValues values, String table) {
        synchronized (Database.class) {
            try {
                // No null-column hack is given, so an empty ContentValues makes the insert fail;
                // the result is the new row id, or -1 when SQLite rejects the row.
                return getWritableDatabase().insert(table, null, values);
            } finally {
                close();
            }
        }
    }

    public int update(ContentValues values, String table, String where) {
        synchronized (Database.class) {
            try {
                // The where string has no bound arguments, so any values in it must already be
                // written into the SQL; a null where updates every row, and the result is the
                // number of rows changed.
                return getWritableDatabase().update(table, values, where, null);
            } finally {
                close();
            }
        }
    }

    /** A null where deletes every row of the table. */
    public int delete(String table, String where) {
        synchronized (Database.class) {
            try {
                return getWritableDatabase().delete(table, where, null);
            } finally {
                close();
            }
        }
    }
}
