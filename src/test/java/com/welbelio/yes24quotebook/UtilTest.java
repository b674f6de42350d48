/*
 * Checks that Util splits reader text into quote, book and author, and returns null for text in
 * any other layout.
 */
package com.welbelio.yes24quotebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class UtilTest {

    @Test
    public void readsTheReaderLayout() {
        String text = "  First line\n  second line  \n\n \n Rock - Paper - Scissors Author \n";
        assertEquals("First line\n  second line", Util.extractQuote(text));
        // The split is at the last " - ", so "Rock - Paper - Scissors Author" gives the book "Rock
        // - Paper". trim keeps the second line's indent inside the quote.
        assertEquals("Rock - Paper", Util.extractBook(text));
        assertEquals("Scissors Author", Util.extractAuthor(text));
    }

    @Test
    public void refusesOtherText() {
        // Each sample lacks either the empty line or a " - " in its last line. "null" is the
        // literal word, not a null reference.
        for (String text : new String[]{"A plain sentence - with a dash.", "Quote\n\nNo author here", "Quote\nBook - Author", "", "null"}) {
            assertNull(text, Util.extractQuote(text));
        }
    }
}
