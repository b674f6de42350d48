package com.welbelio.yes24quotebook;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the book, author and quote out of text copied from the e-book reader. The code holds no
 * sample of the reader's copied text, so this layout is assumed: the quote (one or more lines),
 * an empty line, then a last line "book - author", split at its last " - ". Line breaks inside
 * the quote stay; white space around each part goes. Text in any other layout gives null.
 */
public class Util {

    private static final Pattern READER_TEXT =
            Pattern.compile("(?s)(.*\\S)\\s*?\\n\\h*\\n\\h*([^\\n]+) - ([^\\n]+?)\\s*");

    public static String extractBook(String text) {
        return part(text, 2);
    }

    public static String extractAuthor(String text) {
        return part(text, 3);
    }

    public static String extractQuote(String text) {
        return part(text, 1);
    }

    private static String part(String text, int group) {
        Matcher matcher = READER_TEXT.matcher(text);
        return matcher.matches() ? matcher.group(group).trim() : null;
    }
}
