/*
 * Exposes the stored quote rows to the UI as LiveData. The query is fetched once in the
 * constructor from the shared database instance, so every caller of the getter observes the same
 * LiveData object.
 */
package com.welbelio.yes24quotebook;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.welbelio.yes24quotebook.database.AppDatabase;
import com.welbelio.yes24quotebook.model.QuoteItem;

import java.util.List;

public class ClipboardItemViewModel extends AndroidViewModel {

    private AppDatabase appDatabase;
    private LiveData<List<QuoteItem>> liveData;


    public ClipboardItemViewModel(Application application) {
        super(application);
        appDatabase = AppDatabase.getInstance(this.getApplication());
        liveData = appDatabase.quoteItemDao().loadAllClipboardItems();
    }

    public LiveData<List<QuoteItem>> getQuoteItemListLiveData() {
        return liveData;
    }

}
