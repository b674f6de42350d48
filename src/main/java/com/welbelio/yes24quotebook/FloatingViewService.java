/*
 * Shows a small draggable overlay window while the service runs, so the user can save the current
 * clipboard text as a quote or stop the service. onCreate inflates the overlay, adds it through
 * the WindowManager, and wires a touch listener that moves it by changing the shared LayoutParams.
 * Tapping add either stores the clip on the disk executor, merging it into an existing row for the
 * same book, or, when no clip is readable, starts MainActivity with a stored "docopy" flag so that
 * activity does the append. onDestroy removes the overlay that onCreate added.
 */
package com.welbelio.yes24quotebook;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.welbelio.yes24quotebook.database.AppDatabase;
import com.welbelio.yes24quotebook.database.AppExecutors;
import com.welbelio.yes24quotebook.model.QuoteItem;

public class FloatingViewService extends Service implements View.OnClickListener {

    private WindowManager mWindowManager;
    private View mFloatingView;


    /**
     * This preference file name matches the one in MainActivity, so the "docopy" flag written here
     * is read there.
     */
    String pref_name = "mergeshareclipboard";

    private ClipboardManager mManager;
    private AppDatabase mDB;

    public FloatingViewService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding returns null.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        mDB = AppDatabase.getInstance(getApplicationContext());

        // The view is inflated with no parent because the WindowManager, not a view hierarchy,
        // hosts it.
        mFloatingView = LayoutInflater.from(this).inflate(R.layout.layout_floating_widget, null);

        // TYPE_APPLICATION_OVERLAY is required from API 26 on, and older releases use TYPE_PHONE.
        // FLAG_NOT_FOCUSABLE lets key input keep going to the app underneath. The drag handler
        // later changes this same params object.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mWindowManager.addView(mFloatingView, params);

        mFloatingView.findViewById(R.id.addBtn).setOnClickListener(this);
        mFloatingView.findViewById(R.id.closeBtn).setOnClickListener(this);

        final View fullLayout = mFloatingView.findViewById(R.id.relativeLayoutParent);
        fullLayout.setOnTouchListener(new View.OnTouchListener() {
            // The window position and raw touch point are recorded at ACTION_DOWN, and each move
            // is applied as an offset from them rather than from the previous event.
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();

                        return true;

                    case MotionEvent.ACTION_UP:

                        return true;

                    case MotionEvent.ACTION_MOVE:
                        // Example: with the window at x=100 and the finger down at rawX=300,
                        // moving to rawX=350 gives x=150. Raw screen coordinates are used because
                        // the view itself moves under the finger.
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);
                        mWindowManager.updateViewLayout(mFloatingView, params);

                        return true;
                }
                return false;
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The overlay is removed so the window does not outlive the service.
        if (mFloatingView != null) mWindowManager.removeView(mFloatingView);
    }

    private void appendClipboardToDB() {
        // Only the first item of the clip is read.
        ClipData data = mManager.getPrimaryClip();

        if (data != null) {
            CharSequence text = data.getItemAt(0).getText();
            // String concatenation turns a null text into the string "null" instead of throwing.
            String str = ""+text;

            final String book = Util.extractBook(str);
            final String author = Util.extractAuthor(str);
            final String quote = Util.extractQuote(str);

            // A null or empty quote means the clip was not in the expected form, so nothing is
            // stored and a toast is shown.
            if (quote != null && !quote.isEmpty()) {

                // The database work runs on the disk executor, off the main thread. There is one
                // row per book: an unseen book gets a new row stamped with the current time, and a
                // known book has the new quote appended to its existing quote after a blank line.
                AppExecutors.getInstance().diskIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        QuoteItem quoteItem = mDB.quoteItemDao().getItemByBook(book);
                        if (quoteItem == null) {
                            quoteItem = new QuoteItem(book, quote, author, System.currentTimeMillis());
                            mDB.quoteItemDao().insertClipBoardItem(quoteItem);
                        } else {
                            quoteItem.setQuote(quoteItem.getQuote() + "\n\n" + quote);
                            mDB.quoteItemDao().updateClipBoardItem(quoteItem);
                        }
                    }
                });
            } else {
                Toast.makeText(getApplicationContext(), "Please paste sentence from Yes24 E-Book Reader", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addBtn:
                // If a clip can be read, it is appended here and the still-open MainActivity is
                // sent back. Otherwise MainActivity is launched with the "docopy" flag set.
                if (mManager.getPrimaryClip() != null) {
                    appendClipboardToDB();
                    if (MainActivity.contexta != null) {
                        MainActivity.contexta.onBackPressed();
                    }
                } else {
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.putExtra("clipboard", "do copy");
                    savePreferenceLong(getApplicationContext(), "docopy", 1L);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                break;

            case R.id.closeBtn:
                // Stopping the service leads to onDestroy, which removes the overlay.
                stopSelf();
                break;

            default:
                // Only the add and close buttons register this listener, so no other view reaches
                // here.
                return;
        }
    }

    /**
     * apply writes asynchronously. MainActivity reads the value back using the same file name.
     */
    public void savePreferenceLong(Context context, String name, Long value) {
        context.getSharedPreferences(pref_name, Context.MODE_PRIVATE).edit().putLong(name, value).apply();
    }
}
