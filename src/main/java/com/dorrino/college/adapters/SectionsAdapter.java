/*
 * Lists Section entries with their index, name and price, colouring the price by subscription
 * state. getItemViewType picks a layout for each position, and onCreateViewHolder inflates it: a
 * null entry in data becomes a progress row, and other entries bind to MyViewHolder. Taps on a row
 * and on its add_to_cart button go through the same onClick to the registered
 * RecyclerClickListener. getItemCount sets the empty-state message but leaves its visibility
 * alone.
 */
package com.dorrino.college.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrino.college.R;
import com.dorrino.college.common.NetworkConnection;
import com.dorrino.college.common.ProgressViewHolder;
import com.dorrino.college.model.Log;
import com.dorrino.college.model.RecyclerClickListener;
import com.dorrino.college.model.Section;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SectionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private TextView emptyTv;
    private LayoutInflater inflater;
    private MyViewHolder myHolder;
    private RecyclerClickListener clickListener;
    private List<Section> data = Collections.emptyList();
    private Section current;
    private Context context;
    private int dataSize;

    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    /**
     * data must be non-null, since its size is read at once.
     */
    public SectionsAdapter(Context context, TextView emptyTv, List<Section> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
        this.emptyTv = emptyTv;
        this.dataSize = data.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == VIEW_ITEM) {
            View view = inflater.inflate(R.layout.single_row_section, parent, false);
            holder = new MyViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar_item, parent, false);
            holder = new ProgressViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //Binding of the data to the screen
        try {
            if (holder instanceof MyViewHolder) {
                myHolder = (MyViewHolder) holder;
                //getting data from the current position
                current = data.get(position);

                //setting the values into the layout
                myHolder.nameTv.setText(current.getName());
                myHolder.countTv.setText(current.getIndex()+".");
                // The amount is appended to the prefix as is, so an amount of 500 shows as
                // "KSH.500". Subscribed sections are green and others red; both branches set a
                // colour for recycled rows.
                myHolder.priceTv.setText("KSH."+current.getAmount());

                if(current.isSubscribed()){
                    myHolder.priceTv.setTextColor(context.getResources().getColor(R.color.mpesaGreen));
                }else{
                    myHolder.priceTv.setTextColor(context.getResources().getColor(R.color.redColor));
                }

            } else {
                ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
            }
        } catch (Exception e) {
            // A failing bind is only logged, and the row keeps what was already set.
            Log.e("Error","-==="+e.getMessage());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry selects the progress row layout.
        return data.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }


    @Override
    public int getItemCount() {
        int arrSize = 0;
        if (data != null) {
            arrSize = data.size();
        }
        try {
            // With no rows only the message changes, to a network notice when offline. This
            // adapter never changes emptyTv's visibility.
            if (arrSize < 1) {
                if (emptyTv != null) {
                    if (NetworkConnection.isConnectionAvailable(context)) {
                        emptyTv.setText("No sections");
                    } else {
                        emptyTv.setText("No Internet Connection");
                    }
                }
            }
        } catch (Exception e) {
        }
        return arrSize;
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameTv, countTv, priceTv;
        public MyViewHolder(View convertView) {
            super(convertView);

            //assigning the views from the layout file
            nameTv = convertView.findViewById(R.id.name);
            countTv = convertView.findViewById(R.id.count);
            priceTv = convertView.findViewById(R.id.price);
            convertView.setOnClickListener(this);
            // The add_to_cart button shares this listener. The view passed on is whichever was
            // tapped, the row or the button, while the position and Section are the same for both.
            convertView.findViewById(R.id.add_to_cart).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try{
                // Taps are dropped silently when no listener is set or the position is -1.
                clickListener.onItemClick(v, getAdapterPosition(), data.get(getAdapterPosition()));
            }catch (Exception e){

            }
        }
    }
    public void setClickListener(RecyclerClickListener clickListener) {
        this.clickListener = clickListener;
    }

    //filtering search
    public void setFilter(List<Section> itemsList) {
        // Copies the list without notifying RecyclerView, so the caller must refresh it
        // afterwards; a null itemsList throws.
        data = new ArrayList<>();
        data.addAll(itemsList);
    }

}
