/*
 * Shows the items of an order with a single row type and no progress rows or click handling. Each
 * bind fills in the item's name, amount string, index followed by a period, and type. getItemCount
 * sets the empty-state text when there are no items and clears it otherwise.
 */
package com.dorrino.college.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrino.college.R;
import com.dorrino.college.model.Log;
import com.dorrino.college.model.OrderItem;

import java.util.Collections;
import java.util.List;

public class OrderItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private List<OrderItem> data = Collections.emptyList();
    private OrderItem current;
    private MyViewHolder myHolder;
    private Context context;
    private TextView emptyTv;
    private int dataSize;

    /**
     * data must not be null, because its size is read here.
     */
    public OrderItemsAdapter(Context context, TextView emptyTv, List<OrderItem> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.context=context;
        this.emptyTv=emptyTv;
        dataSize=data.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.single_row_order_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        try{
            // onCreateViewHolder only ever builds MyViewHolder, so this cast holds for every
            // holder.
            myHolder = (MyViewHolder) holder;
            current = data.get(position);
            myHolder.nameTv.setText(current.getName());
            myHolder.priceTv.setText(current.getAmountString());
            // Index 2 shows as "2.".
            myHolder.countTv.setText(current.getIndex()+".");
            myHolder.typeTv.setText(current.getType());
        }catch (Exception e){
            Log.e("Error","-==="+e.getMessage());
        }
    }
    @Override
    public int getItemCount() {
        int dataSize = data != null ? data.size() : 0;

        //set empty view
        try{
            // With items the text is set to "" rather than hidden, so the TextView keeps its place
            // in the layout. A null emptyTv is skipped in both branches.
            if (dataSize < 1 && emptyTv!=null)emptyTv.setText("You have no order items");
            else if (emptyTv!=null)emptyTv.setText("");
        }catch (Exception e){}

        return dataSize;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView  nameTv,priceTv,countTv,typeTv;

        public MyViewHolder(View itemView) {
            super(itemView);

            nameTv=itemView.findViewById(R.id.item_name);
            priceTv= itemView.findViewById(R.id.item_price);
            countTv= itemView.findViewById(R.id.count);
            typeTv= itemView.findViewById(R.id.item_type);
        }
    }
}
