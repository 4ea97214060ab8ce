/*
 * Wraps a private SQLiteOpenHelper whose writable database is opened once and cached in a static
 * field.
 */
package com.telvorix.androidgamesdk;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AndroidData {
    private static Integer counter = 0;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Static, so every helper returns the same database once any one of them has opened it.
         */
        private static SQLiteDatabase database;

        // Opens the database once and hands out the shared instance afterwards
        @Override
        public synchronized SQLiteDatabase getWritableDatabase() {
            if (database == null) {
                synchronized (DatabaseHelper.class) {
                    database = super.getWritableDatabase();
                }
            }
            return database;
        }

        /**
         * onCreate and onUpgrade do nothing, so no tables are created or migrated here.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion) {
        }

        protected DatabaseHelper() {
            super(null, null, 0, (SQLiteDatabase.OpenParams) null);
        }
    }
}
