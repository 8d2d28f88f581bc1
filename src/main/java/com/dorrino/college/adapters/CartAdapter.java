/*
 * Shows cart items in a RecyclerView, where a null list entry becomes a progress row and any other
 * entry becomes a row with name, price and position number. getItemViewType picks the row kind,
 * onCreateViewHolder inflates the matching layout and onBindViewHolder fills it from the same
 * list. Counting the items also writes an empty-cart message into the supplied TextView. A tap on
 * a row's remove view is passed to the listener with the row's position and item.
 */
package com.dorrino.college.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrino.college.R;
import com.dorrino.college.common.ProgressViewHolder;
import com.dorrino.college.model.CartItem;
import com.dorrino.college.model.Log;
import com.dorrino.college.model.RecyclerClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    /**
     * Starts empty but is replaced by the constructor argument; setFilter later swaps in a copy.
     */
    private List<CartItem> data = Collections.emptyList();
    /**
     * current and myHolder are overwritten on each bind, so they only hold the last row bound.
     */
    private CartItem current;
    private Context context;
    private MyViewHolder myHolder;
    private TextView emptyTv;
    private RecyclerClickListener clickListener;
    private int dataSize;
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    public CartAdapter(Context context, TextView emptyTv, List<CartItem> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
        this.emptyTv = emptyTv;
        // data must be non-null here, since size() is called on it.
        this.dataSize = data.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        RecyclerView.ViewHolder holder;

        // viewType comes from getItemViewType, so 1 inflates a cart row and 0 inflates the
        // progress layout.
        if (viewType == VIEW_ITEM) {
            View view = inflater.inflate(R.layout.single_row_cart_item, parent, false);
            holder = new MyViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar_item, parent, false);
            holder = new ProgressViewHolder(view);
        }

        return holder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        try {
            if (holder instanceof MyViewHolder) {
                myHolder = (MyViewHolder) holder;

                // Get element from your dataset at this position and replace the contents of the view
                // with that element
                current = data.get(position);

                // Bind your data here
                myHolder.nameTv.setText(current.getName());
                // The price is prefixed as text, so a price of 500 shows as KSH.500, and index 3
                // shows as 3.
                myHolder.priceTv.setText("KSH." + current.getPrice());
                myHolder.countTv.setText(current.getIndex() + ".");
            } else {
                // Placeholder row: show an indeterminate progress bar
                ProgressViewHolder pvHolder = (ProgressViewHolder) holder;
                pvHolder.progressBar.setIndeterminate(true);
            }
        } catch (Exception e) {
            // Any failure while binding, such as an out-of-range position, is logged with Log.e,
            // and the remaining fields of that row are not set.
            Log.e("Error", "-===" + e.getMessage());
        }
    }

    // Null entries are shown as progress rows
    @Override
    public int getItemViewType(int position) {
        return data.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public int getItemCount() {

        int count = data != null ? data.size() : 0;
        try {
            // The message is set only when the list is empty; nothing here clears it or hides the
            // TextView once items exist.
            if (count < 1 && emptyTv != null) {
                emptyTv.setText("You have no items in cart");
            }
        } catch (Exception e) {

        }

        return count;
    }

    class MyViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        TextView nameTv,
                priceTv,
                countTv,
                removeTv;


        public MyViewHolder(View itemView) {
            // itemView is required to pass to the base class' constructor as
            // well
            super(itemView);

            nameTv = itemView.findViewById(R.id.item_name);
            priceTv = itemView.findViewById(R.id.item_price);
            countTv = itemView.findViewById(R.id.count);
            removeTv = itemView.findViewById(R.id.remove_item);
            removeTv.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try {
                // With no listener or no adapter position, the call throws and the tap is silently
                // dropped.
                clickListener.onItemClick(v, getAdapterPosition(), data.get(getAdapterPosition()));
            } catch (Exception e) {
            } // Invoke the recycler view listener.
        }
    }


    // Assign the listener notified when an item is clicked.
    public void setClickListener(RecyclerClickListener clickListener) {
        this.clickListener = clickListener;
    }

    // Used to search the recycler view locally.
    public void setFilter(List<CartItem> newList) {
        // The list is copied into a new ArrayList, so later changes to newList do not reach the
        // adapter. A null newList throws, and the caller must notify the RecyclerView for it to
        // redraw.
        data = new ArrayList<>();
        data.addAll(newList);
    }
}
