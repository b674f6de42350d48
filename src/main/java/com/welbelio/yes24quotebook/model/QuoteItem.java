package com.welbelio.yes24quotebook.model;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * One row per book: its quotes, separated by empty lines, and the time the row was made.
 */
@Entity(tableName = "quote")
public class QuoteItem {

    @PrimaryKey(autoGenerate = true)
    private int id;
    private String book;
    private String quote;
    private String author;
    private long time;

    public QuoteItem(String book, String quote, String author, long time) {
        this.book = book;
        this.quote = quote;
        this.author = author;
        this.time = time;
    }

    /**
     * Names a stored row by its id, as for a delete by primary key.
     */
    @Ignore
    public QuoteItem(int id, String book, String quote, long time) {
        this.id = id;
        this.book = book;
        this.quote = quote;
        this.time = time;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBook() {
        return book;
    }

    public String getQuote() {
        return quote;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }

    public String getAuthor() {
        return author;
    }

    public long getTime() {
        return time;
    }
}
