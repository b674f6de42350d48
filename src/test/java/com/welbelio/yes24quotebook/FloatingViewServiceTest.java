/*
 * Robolectric tests of the floating overlay service. The first test uses one overlay for the whole
 * flow: a drag, two add taps with reader text, an add tap with a non-text clip, and close. It
 * checks the window position, the started activity, the stored quote, the toast and removal of the
 * window. The second test checks the window type chosen on API 25.
 */
package com.welbelio.yes24quotebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FloatingViewServiceTest extends AppTestBase {

    private static ShadowWindowManagerImpl windows(FloatingViewService service) {
        return Shadow.extract((WindowManager) service.getSystemService(Context.WINDOW_SERVICE));
    }

    @Test
    public void overlayDragsAddsAndCloses() throws Exception {
        ServiceController<FloatingViewService> controller = Robolectric.buildService(FloatingViewService.class).create();
        FloatingViewService service = controller.get();
        ShadowWindowManagerImpl windows = windows(service);
        View overlay = windows.getViews().get(0);

        View parent = overlay.findViewById(R.id.relativeLayoutParent);
        parent.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 300, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 340, 360, 0));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
        // The asserted 40 and 60 equal the move's offset from the down point: 340 - 300 and 360 -
        // 300.
        assertEquals(40, params.x);
        assertEquals(60, params.y);

        overlay.findViewById(R.id.addBtn).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // A service has no activity task of its own, so Android requires FLAG_ACTIVITY_NEW_TASK to
        // start an activity from it.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        copy(READER_TEXT);
        // The reader text is copied before launch. The activity reads the clipboard after
        // onWindowFocusChanged(true) and stores it as one row.
        MainActivity activity = launch(intent);
        activity.onWindowFocusChanged(true);
        waitFor(() -> adapter(activity).getItemCount() == 1);
        // After the add, docopy reads 0 rather than the default 1 given here, which shows that the
        // activity wrote it.
        assertEquals(0L, (long) activity.getPreferenceLong(app, "docopy", 1L));

        copy("Second quote.\n\nA Tale of Two Cities - Charles Dickens");
        overlay.findViewById(R.id.addBtn).performClick();
        // A second quote for the same book is appended to that book's row, after an empty line,
        // instead of making a second row. The activity then finishes.
        assertEquals(QUOTE + "\n\nSecond quote.", stored("A Tale of Two Cities").getQuote());
        assertTrue(activity.isFinishing());

        // A URI clip carries no plain text, so the add tap gives the paste-sentence toast and
        // stores nothing.
        app.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newRawUri("uri", Uri.parse("content://a/b")));
        overlay.findViewById(R.id.addBtn).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please paste sentence"));

        overlay.findViewById(R.id.closeBtn).performClick();
        // Close stops the service itself. The overlay leaves the window manager only once destroy
        // runs.
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        assertFalse(windows.getViews().contains(overlay));
    }

    @Test
    public void overlayUsesThePhoneWindowTypeBeforeApi26() {
        // With SDK_INT set to 25, the service must use TYPE_PHONE, because
        // TYPE_APPLICATION_OVERLAY only exists from API 26.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        View overlay = windows(Robolectric.buildService(FloatingViewService.class).create().get()).getViews().get(0);
        assertEquals(WindowManager.LayoutParams.TYPE_PHONE, ((WindowManager.LayoutParams) overlay.getLayoutParams()).type);
    }
}
