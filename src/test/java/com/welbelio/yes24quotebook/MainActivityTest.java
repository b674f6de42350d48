package com.welbelio.yes24quotebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welbelio.yes24quotebook.model.QuoteItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    private static View row(MainActivity activity, int position) {
        RecyclerView recyclerView = activity.findViewById(R.id.recyclerView);
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 1920);
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean enabled(MainActivity activity, int id) {
        return activity.findViewById(id).isEnabled();
    }

    private QuoteItem stored(String book) throws Exception {
        return onDisk(() -> db().habitItemDao().getItemByBook(book));
    }

    @Test
    public void opensTheApp() throws Exception {
        store("Book", "Quote", "Author");
        MainActivity activity = launch();
        waitFor(() -> adapter(activity).getItemCount() == 1);

        assertEquals("Book", ((TextView) row(activity, 0).findViewById(R.id.tv_book)).getText().toString());
        for (int id : new int[]{R.id.btn_append, R.id.btn_select_all, R.id.btn_float, R.id.btn_delete, R.id.btn_copy, R.id.btn_share}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        assertFalse(enabled(activity, R.id.btn_delete));
        assertFalse(enabled(activity, R.id.btn_copy));
        assertFalse(enabled(activity, R.id.btn_share));
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.getPreferenceLong(app, "firstOpen", 0L) > 0L);
    }

    @Test
    public void appendsTheClipboard() throws Exception {
        MainActivity activity = launch();
        View append = activity.findViewById(R.id.btn_append);

        copy(READER_TEXT);
        append.performClick();
        waitFor(() -> adapter(activity).getItemCount() == 1);
        QuoteItem item = stored("A Tale of Two Cities");
        assertEquals("Charles Dickens", item.getAuthor());
        assertEquals("It was the best of times,\nit was the worst of times.", item.getQuote());

        copy("Second quote.\n\nA Tale of Two Cities - Charles Dickens");
        append.performClick();
        append.performClick();
        assertEquals("It was the best of times,\nit was the worst of times.\n\nSecond quote.", stored("A Tale of Two Cities").getQuote());

        copy("Just a sentence.");
        append.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please paste sentence"));
        assertEquals(1, adapter(activity).getItemCount());
    }

    @Test
    public void buttonsFollowTheSelection() throws Exception {
        store("One", "First", "Author");
        store("Two", "Second", "Author");
        MainActivity activity = launch();
        waitFor(() -> adapter(activity).getItemCount() == 2);

        row(activity, 0).performClick();
        assertEquals(1, adapter(activity).getIds().size());
        assertTrue(enabled(activity, R.id.btn_select_all));
        assertTrue(enabled(activity, R.id.btn_delete) && enabled(activity, R.id.btn_copy) && enabled(activity, R.id.btn_share));

        row(activity, 0).performClick();
        assertTrue(adapter(activity).getIds().isEmpty());
        assertFalse(enabled(activity, R.id.btn_delete) || enabled(activity, R.id.btn_copy) || enabled(activity, R.id.btn_share));

        activity.findViewById(R.id.btn_select_all).performClick();
        assertEquals(2, adapter(activity).getIds().size());
        assertTrue(enabled(activity, R.id.btn_delete) && enabled(activity, R.id.btn_copy) && enabled(activity, R.id.btn_share));
    }

    @Test
    public void deletesTheSelectedRows() throws Exception {
        store("One", "First", "Author");
        store("Two", "Second", "Author");
        MainActivity activity = launch();
        waitFor(() -> adapter(activity).getItemCount() == 2);

        row(activity, 0).performClick();
        activity.findViewById(R.id.btn_delete).performClick();
        waitFor(() -> adapter(activity).getItemCount() == 1);

        assertNull(stored("One"));
        assertEquals("Two", ((TextView) row(activity, 0).findViewById(R.id.tv_book)).getText().toString());
        assertTrue(adapter(activity).getIds().isEmpty());
        assertFalse(enabled(activity, R.id.btn_delete));
    }

    @Test
    public void copiesTheSelectedRows() throws Exception {
        store("One", "First", "Author");
        MainActivity activity = launch();
        waitFor(() -> adapter(activity).getItemCount() == 1);

        row(activity, 0).performClick();
        activity.findViewById(R.id.btn_copy).performClick();
        waitFor(() -> true);

        assertEquals("One | Author\n\nFirst\n\n", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void sharesTheSelectedRows() throws Exception {
        store("One", "First", "Author");
        MainActivity activity = launch();
        waitFor(() -> adapter(activity).getItemCount() == 1);
        shadowOf(activity).getNextStartedActivity();

        row(activity, 0).performClick();
        activity.findViewById(R.id.btn_share).performClick();
        waitFor(() -> true);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("One | Author\n\nFirst\n\n", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void floatButtonStartsTheOverlayOnlyWithPermission() throws Exception {
        MainActivity activity = launch();
        shadowOf(activity).getNextStartedActivity();

        activity.findViewById(R.id.btn_float).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals("You need System Alert Window Permission to do this", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        activity.findViewById(R.id.btn_float).performClick();
        assertEquals(FloatingViewService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsTheAdOnlyFourDaysAfterTheFirstOpen() throws Exception {
        long now = System.currentTimeMillis();
        MainActivity first = launch();
        assertEquals(View.GONE, first.findViewById(R.id.adView).getVisibility());

        first.savePreferenceLong(app, "firstOpen", now - 345600000L + 60000L);
        assertEquals(View.GONE, launch().findViewById(R.id.adView).getVisibility());

        first.savePreferenceLong(app, "firstOpen", now - 345600000L - 60000L);
        assertEquals(View.VISIBLE, launch().findViewById(R.id.adView).getVisibility());
    }
}
