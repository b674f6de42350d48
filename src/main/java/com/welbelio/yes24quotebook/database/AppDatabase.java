/*
 * Room database for the quote table, built once per process by getInstance and then shared. It is
 * built from the application context, so the singleton holds no activity. The method is
 * synchronized so two threads cannot each build a copy.
 */
package com.welbelio.yes24quotebook.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.welbelio.yes24quotebook.model.QuoteItem;

@Database(entities = {QuoteItem.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    private static final String DATABASE_NAME = "quotebook";
    private static AppDatabase sInstance;

    public static synchronized AppDatabase getInstance(Context context) {
        if (sInstance == null) {
            sInstance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, DATABASE_NAME).build();
        }
        return sInstance;
    }

    public abstract QuoteItemDao quoteItemDao();
}
