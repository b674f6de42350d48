/*
 * Robolectric tests of the main screen. They cover launching with stored rows, appending reader
 * text from the clipboard, row selection and the buttons that follow it, delete, copy and share,
 * starting the overlay (which needs permission), and the ad delay. Rows are stored on the disk
 * executor before launch, and each test waits on the adapter's item count rather than on a fixed
 * delay. Launching without overlay permission opens the permission screen, which launchWithRows
 * drops.
 */
package com.welbelio.yes24quotebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    private static void assertSelectionButtons(MainActivity activity, boolean enabled) {
        // Delete, copy and share all act on the selection, so they must share one enabled state.
        for (int id : new int[]{R.id.btn_delete, R.id.btn_copy, R.id.btn_share}) {
            assertEquals(enabled, activity.findViewById(id).isEnabled());
        }
    }

    private MainActivity launchWithRows(int rows) throws Exception {
        store("One", "First", "Author");
        // The list sorts by time and then id, so One stays first even if both inserts fall in the
        // same millisecond.
        if (rows > 1) store("Two", "Second", "Author");
        MainActivity activity = launch();
        waitFor(() -> adapter(activity).getItemCount() == rows);
        // Drops the permission screen opened by the launch, so later getNextStartedActivity calls
        // see only what the test triggers.
        shadowOf(activity).getNextStartedActivity();
        return activity;
    }

    private MainActivity pressWithOneRowSelected(int button) throws Exception {
        MainActivity activity = launchWithRows(1);
        row(activity, 0).performClick();
        activity.findViewById(button).performClick();
        // A condition that is already true still drains the disk executor and the main looper,
        // which is all that copy and share need.
        waitFor(() -> true);
        return activity;
    }

    @Test
    public void opensTheApp() throws Exception {
        store("One", "First", "Author");
        MainActivity activity = launch();
        waitFor(() -> adapter(activity).getItemCount() == 1);

        assertEquals("One", ((TextView) row(activity, 0).findViewById(R.id.tv_book)).getText().toString());
        for (int id : new int[]{R.id.btn_append, R.id.btn_select_all, R.id.btn_float, R.id.btn_delete, R.id.btn_copy, R.id.btn_share}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        assertSelectionButtons(activity, false);
        // Without overlay permission, the launch sends the user to the system screen that grants
        // it.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        // The first launch records firstOpen as a time above zero.
        assertTrue(activity.getPreferenceLong(app, "firstOpen", 0L) > 0L);
    }

    @Test
    public void appendsTheClipboard() throws Exception {
        MainActivity activity = launch();
        View append = activity.findViewById(R.id.btn_append);

        copy(READER_TEXT);
        append.performClick();
        // A new book becomes one row. Its author is the text after the last " - ".
        waitFor(() -> adapter(activity).getItemCount() == 1);
        assertEquals("Charles Dickens", stored("A Tale of Two Cities").getAuthor());

        copy("Second quote.\n\nA Tale of Two Cities - Charles Dickens");
        append.performClick();
        // A second tap with the same clipboard does not append again. The stored text holds the
        // second quote once, after an empty line.
        append.performClick();
        assertEquals(QUOTE + "\n\nSecond quote.", stored("A Tale of Two Cities").getQuote());

        copy("Just a sentence.");
        append.performClick();
        // Text without the empty line and a "book - author" line is refused with a toast and adds
        // no row.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please paste sentence"));
        assertEquals(1, adapter(activity).getItemCount());
    }

    @Test
    public void buttonsFollowTheSelection() throws Exception {
        MainActivity activity = launchWithRows(2);

        row(activity, 0).performClick();
        // A tap selects the row: the id set grows to one and the card turns row_selected.
        assertEquals(1, adapter(activity).getIds().size());
        assertEquals(app.getColor(R.color.row_selected), ((CardView) row(activity, 0)).getCardBackgroundColor().getDefaultColor());
        assertTrue(activity.findViewById(R.id.btn_select_all).isEnabled());
        assertSelectionButtons(activity, true);

        // A second tap on the same row clears it. With no ids left, the selection buttons turn
        // off.
        row(activity, 0).performClick();
        assertSelectionButtons(activity, false);

        activity.findViewById(R.id.btn_select_all).performClick();
        // Select all adds the ids of both rows and calls the listener, which turns the buttons
        // back on.
        assertEquals(2, adapter(activity).getIds().size());
        assertSelectionButtons(activity, true);
    }

    @Test
    public void deletesTheSelectedRows() throws Exception {
        MainActivity activity = launchWithRows(2);

        row(activity, 0).performClick();
        activity.findViewById(R.id.btn_delete).performClick();
        // The delete runs on the disk executor. LiveData then delivers the shorter list, which is
        // what this wait checks.
        waitFor(() -> adapter(activity).getItemCount() == 1);

        assertNull(stored("One"));
        assertEquals("Two", ((TextView) row(activity, 0).findViewById(R.id.tv_book)).getText().toString());
        // The deleted row's id does not stay in the selection, and the buttons go back to
        // disabled.
        assertTrue(adapter(activity).getIds().isEmpty());
        assertSelectionButtons(activity, false);
    }

    @Test
    public void copiesTheSelectedRows() throws Exception {
        pressWithOneRowSelected(R.id.btn_copy);
        // Each selected row is written as "book | author", an empty line, the quote and an empty
        // line. For example, One, Author and First give "One | Author\n\nFirst\n\n".
        assertEquals("One | Author\n\nFirst\n\n", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void sharesTheSelectedRows() throws Exception {
        MainActivity activity = pressWithOneRowSelected(R.id.btn_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT. Its text uses the same format
        // as copy.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("One | Author\n\nFirst\n\n", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void floatButtonStartsTheOverlayOnlyWithPermission() throws Exception {
        MainActivity activity = launchWithRows(1);

        activity.findViewById(R.id.btn_float).performClick();
        // Without canDrawOverlays, the button opens the permission screen, shows a toast and
        // starts no service.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals("You need System Alert Window Permission to do this", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        activity.findViewById(R.id.btn_float).performClick();
        assertEquals(FloatingViewService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // With the permission, the button starts FloatingViewService and finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsTheAdOnlyFourDaysAfterTheFirstOpen() throws Exception {
        long now = System.currentTimeMillis();
        MainActivity first = launch();
        // On the very first launch firstOpen is the current time, so the ad stays hidden.
        assertEquals(View.GONE, first.findViewById(R.id.adView).getVisibility());

        // 345600000 ms is four days (4 × 24 × 3600000 ms). A first open one minute short of that
        // keeps the ad hidden.
        first.savePreferenceLong(app, "firstOpen", now - 345600000L + 60000L);
        assertEquals(View.GONE, launch().findViewById(R.id.adView).getVisibility());

        first.savePreferenceLong(app, "firstOpen", now - 345600000L - 60000L);
        // One minute past four days, the ad is loaded and visible.
        assertEquals(View.VISIBLE, launch().findViewById(R.id.adView).getVisibility());
    }
}
