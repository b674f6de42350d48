/*
 * Main screen that lists saved quotes and acts on the user's selection of them. onCreate binds a
 * RecyclerView adapter to LiveData from ClipboardItemViewModel, so database writes made on the
 * disk executor reach the list without a manual refresh. Buttons append the current clip, select
 * all, start the floating overlay service, and delete, copy or share the selected rows, and the
 * adapter's onClick callback enables each button only when it applies. onWindowFocusChanged
 * completes an append that FloatingViewService requested through the "docopy" preference, reading
 * the clip only once the window has focus, as Android 10 and later allow clipboard reads only for
 * the focused app. Ads load only after a stored first-open time is more than four days old.
 */
package com.welbelio.yes24quotebook;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.welbelio.yes24quotebook.database.AppDatabase;
import com.welbelio.yes24quotebook.database.AppExecutors;
import com.welbelio.yes24quotebook.model.QuoteItem;

import java.util.List;
import java.util.Set;

public class MainActivity extends AppCompatActivity implements MyAdapter.Listerner {

    /**
     * Request code that identifies the overlay-permission settings request.
     */
    private static final int SYSTEM_ALERT_WINDOW_PERMISSION = 2084;

    //AdView 애드뷰(전역변수)
    private AdView mAdView;

    /**
     * This is the same preference file name as in FloatingViewService, which is how the two share
     * the "docopy" flag.
     */
    String pref_name = "mergeshareclipboard";

    /**
     * Set in every onCreate and never cleared, so it holds the most recently created instance.
     * FloatingViewService sends it back after adding a clip.
     */
    public static Activity contexta;

    private RecyclerView mRecyclerView;
    private MyAdapter myAdapter;
    private ClipboardManager mManager;
    private AppDatabase mDB;

    private Button floatBtn, appendBtn, selectAllBtn, deleteBtn, copyBtn, shareBtn;

    /**
     * Holds the last quote appended from this activity. A clip whose quote equals it is skipped,
     * so tapping append twice, or a focus change after append, stores the same clip only once. It
     * starts empty and lasts only as long as this instance.
     */
    String rightBeforeClipboard = "";

    private void askPermission() {
        // Opens the system screen where the user can allow this package to draw over other apps.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, SYSTEM_ALERT_WINDOW_PERMISSION);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // A value of 1 is written by FloatingViewService when it could not read a clip. It is
            // reset to 0 right after the append so later focus changes do not append again.
            if (getPreferenceLong(getApplicationContext(), "docopy", 0L) == 1L) {
                appendClipboardToDB();
                savePreferenceLong(getApplicationContext(), "docopy", 0L);
                // The 250 ms delay lets the asynchronous insert and the LiveData update reach the
                // adapter before scrolling to the last row. The count check avoids scrolling to
                // position -1 on an empty list.
                mRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mRecyclerView.getAdapter().getItemCount() > 0)
                            mRecyclerView.scrollToPosition(mRecyclerView.getAdapter().getItemCount() - 1);
                    }
                }, 250L);
            }
        }
    }

    private void appendClipboardToDB() {
        ClipData data = mManager.getPrimaryClip();

        if (data != null) {
            CharSequence text = data.getItemAt(0).getText();
            // A null text becomes the string "null" through concatenation.
            String str = ""+text;

            final String book = Util.extractBook(str);
            final String author = Util.extractAuthor(str);
            final String quote = Util.extractQuote(str);


            if (quote != null && !quote.isEmpty()) {
                // A quote equal to the last one appended here is skipped.
                if (!rightBeforeClipboard.equals(quote)) {
                    rightBeforeClipboard = quote;
                    // On the disk executor, an unseen book gets a new row stamped with the current
                    // time, or the quote is appended to the existing book's text after a blank
                    // line. The observed LiveData then refreshes the list.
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
                }
            } else {
                Toast.makeText(getApplicationContext(), "Please paste sentence from Yes24 E-Book Reader", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contexta = this;
        setContentView(R.layout.activity_main);

        // Overlay permission became a runtime permission in API 23 (older releases grant it at
        // install), so the request is made only on newer releases and only when it is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            askPermission();
        }

        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this.getApplicationContext()));
        myAdapter = new MyAdapter(this.getApplicationContext());
        myAdapter.setListener(this);
        mRecyclerView.setAdapter(myAdapter);

        mManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        mDB = AppDatabase.getInstance(getApplicationContext());

        // The ViewModel is scoped to this activity, so it and its LiveData survive configuration
        // changes. Each emitted list replaces the adapter's items.
        ClipboardItemViewModel viewModel = new ViewModelProvider(this).get(ClipboardItemViewModel.class);
        viewModel.getQuoteItemListLiveData().observe(this, new Observer<List<QuoteItem>>() {
            @Override
            public void onChanged(List<QuoteItem> quoteItems) {
                myAdapter.setItems(quoteItems);
            }
        });

        appendBtn = findViewById(R.id.btn_append);
        appendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendClipboardToDB();
                // Select-all is enabled at once, before the asynchronous insert has finished.
                selectAllBtn.setEnabled(true);
            }
        });

        //버튼 [전체 선택]
        selectAllBtn = findViewById(R.id.btn_select_all);
        selectAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myAdapter.setSelectAll();
            }
        });

        //버튼 [플로팅 윈도우] 등록
        floatBtn = findViewById(R.id.btn_float);
        floatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Below API 23 no runtime check is needed. Once the service starts, the activity
                // finishes so the overlay remains on screen on its own.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    startService(new Intent(MainActivity.this, FloatingViewService.class));
                    finish();
                } else {
                    if (Settings.canDrawOverlays(getApplicationContext())) {
                        startService(new Intent(MainActivity.this, FloatingViewService.class));
                        finish();
                    } else {
                        askPermission();
                        Toast.makeText(getApplicationContext(), "You need System Alert Window Permission to do this", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        //[삭제] 버튼을 눌렀을때 처리
        deleteBtn = findViewById(R.id.btn_delete);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select-all is disabled when every item is selected, since the list will be empty
                // after deletion. The background task reads the ids again and clears them after
                // deleting.
                final Set<Integer> ids = myAdapter.getIds();
                if (myAdapter.getItemCount() == ids.size()) selectAllBtn.setEnabled(false);
                AppExecutors.getInstance().diskIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        for (Integer id : myAdapter.getIds()) {
                            // Only the id of this item comes from stored data; its other fields
                            // are empty.
                            mDB.quoteItemDao().delete(new QuoteItem(id, "", "", 0L));
                        }
                        myAdapter.clearIds();
                    }
                });
                // After deletion nothing is selected, so the selection-dependent buttons are
                // turned off at once.
                deleteBtn.setEnabled(false);
                copyBtn.setEnabled(false);
                shareBtn.setEnabled(false);
            }
        });


        // [복사] 버튼을 눌렀을때 처리
        copyBtn = findViewById(R.id.btn_copy);
        copyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppExecutors.getInstance().diskIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Each selected row becomes "book | author", a blank line, the quote and
                        // another blank line. For example, book A, author B and quote C give "A |
                        // B\n\nC\n\n". The first ten characters serve as the clip label.
                        String content = "";
                        for (Integer id : myAdapter.getIds()) {
                            QuoteItem quoteItem = mDB.quoteItemDao().getClipboardItemById(id);
                            content += quoteItem.getBook() + " | " + quoteItem.getAuthor() + "\n\n" + quoteItem.getQuote() + "\n\n";
                        }
                        ClipData clip = ClipData.newPlainText(content.substring(0, 10), content);
                        mManager.setPrimaryClip(clip);
                    }
                });
            }
        });

        // [공유] 버튼을 눌렀을때 처리
        shareBtn = findViewById(R.id.btn_share);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppExecutors.getInstance().diskIO().execute(new Runnable() {
                    @Override
                    public void run() {

                        // The text uses the same layout as copy and is handed to a system chooser
                        // with ACTION_SEND as plain text.
                        String content = "";
                        for (Integer id : myAdapter.getIds()) {
                            QuoteItem quoteItem = mDB.quoteItemDao().getClipboardItemById(id);
                            content += quoteItem.getBook() + " | " + quoteItem.getAuthor() + "\n\n" + quoteItem.getQuote() + "\n\n";
                        }
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, content);
                        sendIntent.setType("text/plain");
                        Intent shareIntent = Intent.createChooser(sendIntent, null);
                        startActivity(shareIntent);
                    }
                });
            }
        });

        // Nothing is selected at start, so these three begin disabled until the adapter's onClick
        // callback enables them.
        deleteBtn.setEnabled(false);
        copyBtn.setEnabled(false);
        shareBtn.setEnabled(false);

        //버튼 [전체 선택] - Activity 시작될때 실행 조건
        if (myAdapter.getItemCount() == 0) selectAllBtn.setEnabled(false);
        else selectAllBtn.setEnabled(true);

        //광고 로드
        Long longSample = getPreferenceLong(getApplicationContext(), "firstOpen", 0L);

        // The first launch stores the current time. Later launches show ads once more than
        // 345600000 ms (four days, 4 × 24 × 3600 × 1000) have passed since then.
        if (longSample == 0L) savePreferenceLong(getApplicationContext(), "firstOpen", System.currentTimeMillis());
        else if (System.currentTimeMillis() - longSample > 345600000L) showAd();
    }

    //애드몹 광고 스타트 메소드
    public void showAd() {
        // Initializes the Mobile Ads SDK with an empty completion callback, then loads an ad into
        // the layout's adView without waiting for initialization to finish.
        MobileAds.initialize(getApplicationContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    //prefere name , SharedPreferences
    public void savePreferenceLong(Context context, String name, Long value) {
        // apply writes to disk asynchronously, but the in-memory value is visible to
        // getPreferenceLong at once.
        context.getSharedPreferences(pref_name, Context.MODE_PRIVATE).edit().putLong(name, value).apply();
    }

    // SharedPreferences ( 불러오기 )
    public Long getPreferenceLong(Context context, String key, Long defValue) {
        SharedPreferences prefs = context.getSharedPreferences(pref_name, Context.MODE_PRIVATE);
        // Returns defValue when the key has never been stored.
        return prefs.getLong(key, defValue);
    }

    // 버튼의 활성/비활성
    @Override
    public void onClick() {
        // Called by the adapter through MyAdapter.Listerner. Select-all depends on whether any
        // items exist, and delete, copy and share depend on whether any ids are selected. The
        // single-selection and multi-selection branches set the same states.
        if (myAdapter.getItemCount() == 0) selectAllBtn.setEnabled(false);
        else selectAllBtn.setEnabled(true);

        if (myAdapter.getIds().size() == 0) {
            deleteBtn.setEnabled(false);
            copyBtn.setEnabled(false);
            shareBtn.setEnabled(false);
        } else if (myAdapter.getIds().size() == 1) {
            // 공유하기 , [복사], [삭제] Y 전환
            deleteBtn.setEnabled(true);
            copyBtn.setEnabled(true);
            shareBtn.setEnabled(true);
        } else {
            // 공유하기 , [복사], [삭제] Y
            deleteBtn.setEnabled(true);
            copyBtn.setEnabled(true);
            shareBtn.setEnabled(true);
        }
    }

}
