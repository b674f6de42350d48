/*
 * Binds a list of QuoteItem rows to cards and keeps a selection as a set of row ids. Because the
 * selection is kept apart from the views, a row keeps its highlight after its view is recycled.
 * setItems swaps the list but leaves the selection alone. A tap on a card or setSelectAll redraws
 * the affected cards and then calls the listener, so the owner can read getIds and update its
 * buttons.
 */
package com.welbelio.yes24quotebook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.welbelio.yes24quotebook.model.QuoteItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Shows one card per book and keeps the ids of the selected rows. Tapping a row toggles it.
 */
public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

    /**
     * Called after each selection change made by a tap or setSelectAll. It passes no data, so the
     * receiver reads getIds itself.
     */
    public interface Listerner {
        void onClick();
    }

    private final Context context;
    private Listerner listener;
    private List<QuoteItem> items = new ArrayList<>();
    /**
     * The selection is keyed by QuoteItem id, not by position, so it stays correct when rows are
     * added, removed or reordered.
     */
    private final Set<Integer> ids = new HashSet<>();

    public MyAdapter(Context context) {
        this.context = context;
    }

    public void setListener(Listerner listener) {
        this.listener = listener;
    }

    /**
     * Stores the given list itself, not a copy. Ids of rows no longer in the list stay in the set
     * until clearIds runs.
     */
    public void setItems(List<QuoteItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Returns the live set, so callers see later taps, and any change they make alters the
     * selection.
     */
    public Set<Integer> getIds() {
        return ids;
    }

    /**
     * Only adds ids, so rows that are already selected stay selected. The full redraw repaints
     * every card's color.
     */
    public void setSelectAll() {
        for (QuoteItem item : items) ids.add(item.getId());
        notifyDataSetChanged();
        listener.onClick();
    }

    /** Touches no view: MainActivity calls it off the main thread. */
    public void clearIds() {
        ids.clear();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quote, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final QuoteItem item = items.get(position);
        holder.book.setText(item.getBook());
        holder.author.setText(item.getAuthor());
        holder.quote.setText(item.getQuote());
        // The color is recomputed at every bind because a recycled holder may still show another
        // row's color.
        holder.card.setCardBackgroundColor(ContextCompat.getColor(context,
                ids.contains(item.getId()) ? R.color.row_selected : R.color.row_normal));
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove returns false when the id was absent, so one call both tests and clears.
                // For example, if id 7 is selected it is removed; if not, it is added.
                if (!ids.remove(item.getId())) ids.add(item.getId());
                // Uses the holder's current position, because the position passed to
                // onBindViewHolder can be out of date by the time of the tap.
                notifyItemChanged(holder.getAdapterPosition());
                listener.onClick();
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final CardView card;
        final TextView book, author, quote;

        ViewHolder(View itemView) {
            super(itemView);
            // The root of item_quote must be the CardView itself, or this cast throws.
            card = (CardView) itemView;
            book = itemView.findViewById(R.id.tv_book);
            author = itemView.findViewById(R.id.tv_author);
            quote = itemView.findViewById(R.id.tv_quote);
        }
    }
}
