/*
 * Shared Robolectric harness for the app tests. It starts MainActivity through the real launcher
 * intent. It writes and reads rows on the app's single-thread disk executor. It drains that
 * executor and the main looper before assertions. The executor runs tasks one at a time in submit
 * order, so when a submitted task finishes, every write queued before it has finished too. After
 * each test the database, the executor and the static fields are reset, so the next test builds
 * fresh ones.
 */
package com.welbelio.yes24quotebook;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.welbelio.yes24quotebook.database.AppDatabase;
import com.welbelio.yes24quotebook.database.AppExecutors;
import com.welbelio.yes24quotebook.model.QuoteItem;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

/** Launches the app as Android would and waits for its disk executor and LiveData. */
abstract class AppTestBase {

    static final String QUOTE = "It was the best of times,\nit was the worst of times.";
    static final String READER_TEXT = QUOTE + "\n\nA Tale of Two Cities - Charles Dickens";

    final Application app = RuntimeEnvironment.getApplication();

    MainActivity launch(Intent intent) throws Exception {
        // The intent's component picks the class, so the test starts whatever a launcher or
        // overlay intent names. asSubclass throws if that class is not a MainActivity.
        Class<?> launcher = Class.forName(intent.getComponent().getClassName());
        return (MainActivity) Robolectric.buildActivity(launcher.asSubclass(MainActivity.class), intent).setup().get();
    }

    MainActivity launch() throws Exception {
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    void copy(String text) {
        app.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("text", text));
    }

    AppDatabase db() {
        return AppDatabase.getInstance(app);
    }

    /** Runs work on the disk executor after the writes queued there. */
    static <T> T onDisk(Callable<T> work) throws Exception {
        // The cast relies on diskIO being a newSingleThreadExecutor. get blocks until work ends
        // and rethrows any exception from it.
        return ((ExecutorService) AppExecutors.getInstance().diskIO()).submit(work).get();
    }

    void store(String book, String quote, String author) throws Exception {
        onDisk(() -> {
            db().quoteItemDao().insertClipBoardItem(new QuoteItem(book, quote, author, System.currentTimeMillis()));
            return null;
        });
    }

    QuoteItem stored(String book) throws Exception {
        return onDisk(() -> db().quoteItemDao().getItemByBook(book));
    }

    static MyAdapter adapter(MainActivity activity) {
        return (MyAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter();
    }

    static View row(MainActivity activity, int position) {
        // Idling first lets pending layout passes run. Until then findViewHolderForAdapterPosition
        // can return null for a row that is not laid out yet.
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) activity.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits for the disk executor, then runs the main looper until done holds. */
    static void waitFor(BooleanSupplier done) throws Exception {
        // An empty task drains the writes queued before this call. Idling the main looper then
        // delivers whatever LiveData has already posted.
        onDisk(() -> null);
        shadowOf(Looper.getMainLooper()).idle();
        // Polls at most 500 times at 10 ms, about five seconds, because the LiveData result can
        // reach the main looper after the first idle.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @After
    public void resetStatics() throws Exception {
        // Closing, shutting down and nulling the singletons makes the next test build a new
        // database and a new executor thread.
        db().close();
        ((ExecutorService) AppExecutors.getInstance().diskIO()).shutdown();
        clear(AppDatabase.class, "sInstance");
        clear(AppExecutors.class, "sInstance");
        // Cleared so this test's value of contexta does not carry into the next test.
        MainActivity.contexta = null;
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
