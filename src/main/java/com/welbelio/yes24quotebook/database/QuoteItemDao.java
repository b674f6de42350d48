/*
 * Room queries on the quote table. The list query returns LiveData, which Room refreshes after
 * each write. The other calls are blocking, so callers run them off the main thread.
 */
package com.welbelio.yes24quotebook.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.welbelio.yes24quotebook.model.QuoteItem;

import java.util.List;

@Dao
public interface QuoteItemDao {

    /** Oldest row first, so a new book's row is the last one. */
    @Query("SELECT * FROM quote ORDER BY time, id")
    LiveData<List<QuoteItem>> loadAllClipboardItems();

    /**
     * Returns null when no row has this book, and one row even if several match.
     */
    @Query("SELECT * FROM quote WHERE book = :book LIMIT 1")
    QuoteItem getItemByBook(String book);

    @Query("SELECT * FROM quote WHERE id = :id")
    QuoteItem getClipboardItemById(int id);

    @Insert
    void insertClipBoardItem(QuoteItem quoteItem);

    @Update
    void updateClipBoardItem(QuoteItem quoteItem);

    @Delete
    void delete(QuoteItem quoteItem);
}
