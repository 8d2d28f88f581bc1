/*
 * Shows a list of Order rows in a RecyclerView and passes row taps to a registered
 * RecyclerClickListener. onCreateViewHolder inflates each row into a MyViewHolder that keeps its
 * TextViews. onBindViewHolder fills those views from the Order at the bound position and colours
 * the status. getItemCount returns the list size and, on each call, also updates the supplied
 * empty-state TextView. The bind, count and click paths all read the same data field, which
 * setFilter replaces.
 */
package com.dorrino.college.adapters;

import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrino.college.R;
import com.dorrino.college.common.NetworkConnection;
import com.dorrino.college.common.ProgressViewHolder;
import com.dorrino.college.common.UserFunctions;
import com.dorrino.college.model.Log;
import com.dorrino.college.model.Order;
import com.dorrino.college.model.RecyclerClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OrdersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    /**
     * Scratch fields shared by all binds: each onBindViewHolder call overwrites them with the row
     * being bound, so they never describe any other row.
     */
    private Order current;
    private MyViewHolder myHolder;
    private Context context;
    private TextView emptyTv;
    private Spannable spanString;
    private int startPos, endPos, dataSize;
    private String searchString,orderNo,amount;
    private RecyclerClickListener clickListener;
    private List<Order> data = Collections.emptyList();

    /**
     * The list must be non-null because its size is read at once. emptyTv may be null, in which
     * case getItemCount skips the empty-state message.
     */
    public OrdersAdapter(Context context,   TextView emptyTv, List<Order> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
        this.emptyTv = emptyTv;
        this.dataSize = data.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.single_row_order, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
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
                searchString = null;
                //setting the values into the layout
                orderNo = current.getOrderNo().toLowerCase();
                amount = current.getAmountString();

                if (searchString != null && orderNo.contains(searchString)) {
                    startPos = orderNo.indexOf(searchString);
                    endPos = startPos + searchString.length();
                    spanString = Spannable.Factory.getInstance().newSpannable(current.getOrderNo());
                    spanString.setSpan(UserFunctions.highLightSpan(), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    myHolder.orderNoTv.setText(spanString);
                } else {
                    myHolder.orderNoTv.setText(current.getOrderNo());
                }

                if (searchString != null && amount.contains(searchString)) {
                    startPos = amount.indexOf(searchString);
                    endPos = startPos + searchString.length();
                    spanString = Spannable.Factory.getInstance().newSpannable(current.getAmountString());
                    spanString.setSpan(UserFunctions.highLightSpan(), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    myHolder.amountTv.setText(spanString);
                } else {
                    myHolder.amountTv.setText(current.getAmountString());
                }

                // The number comes from the Order's own index, not the adapter position. An index
                // of 3 shows as "3." wherever the order sits in the current list.
                myHolder.countTv.setText(current.getIndex()+".");
                myHolder.dateAddedTv.setText(current.getDateCreated());
                myHolder.studentNameTv.setText(current.getStudentName());
                myHolder.dueDateTv.setText(current.getDueDate());
                myHolder.statusTv.setText(current.getStatus());

                // Status matching ignores case, and a null status fails every comparison.
                // "cancelled" or "Expired" turns red, "Completed" turns green, and anything else,
                // null included, gets the field border colour. Every branch sets a colour because
                // a recycled holder keeps the colour of its previous row.
                if ("CANCELLED".equalsIgnoreCase(current.getStatus()) || "EXPIRED".equalsIgnoreCase(current.getStatus())) {
                    myHolder.statusTv.setTextColor(context.getResources().getColor(R.color.mpesaRedColor));
                } else if ("COMPLETED".equalsIgnoreCase(current.getStatus())) {
                    myHolder.statusTv.setTextColor(context.getResources().getColor(R.color.mpesaGreen));
                } else {
                    myHolder.statusTv.setTextColor(context.getResources().getColor(R.color.fieldBoarder));
                }

            } else {
                ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
            }
        } catch (Exception e) {
            // A failure in one bind is only logged, for example a null order number making
            // toLowerCase throw. That row then keeps whatever text it held from its earlier use.
            Log.e("Error","-==="+e.getMessage());
        }
    }

    @Override
    public int getItemCount() {
      //Giving the size of the arraylist aka the array size
        int arrSize = 0;
        // A null list counts as zero rows.
        if(data != null){
            arrSize = data.size();
        }

        try{
            // RecyclerView calls this often, so the empty state is refreshed on every count. With
            // no rows, the message depends on whether a network connection is available and the
            // TextView is shown; with rows it is hidden. Exceptions here are swallowed so the
            // count is still returned.
            if(arrSize < 1){
                if(emptyTv != null) {
                    if(NetworkConnection.isConnectionAvailable(context)) {
                        emptyTv.setText("No orders for the specified filters");
                    }else{
                        emptyTv.setText("No Internet Connection");
                    }
                    emptyTv.setVisibility(View.VISIBLE);
                }
            }else{
                emptyTv.setVisibility(View.GONE);
            }
        }catch (Exception e){ }
        return arrSize;
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView countTv,orderNoTv,studentNameTv, amountTv,dateAddedTv,dueDateTv,statusTv;
        public MyViewHolder(View convertView) {
            super(convertView);

            //assigning the views from the layout file
            studentNameTv = convertView.findViewById(R.id.student_name);
            dueDateTv = convertView.findViewById(R.id.due_date);
            orderNoTv = convertView.findViewById(R.id.order_number);
            dateAddedTv = convertView.findViewById(R.id.date_added);
            countTv = convertView.findViewById(R.id.count);
            amountTv = convertView.findViewById(R.id.amount);
            statusTv = convertView.findViewById(R.id.status);
            // The whole row is the tap target. The listener gets the tapped view, its adapter
            // position and the Order at that position.
            convertView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try{
                // If no listener has been set, or the position is -1 because the holder is no
                // longer bound, the call throws and the tap is silently dropped.
                clickListener.onItemClick(v, getAdapterPosition(), data.get(getAdapterPosition()));
            }catch (Exception e){
            }
        }
    }
    public void setClickListener(RecyclerClickListener clickListener) {
        this.clickListener = clickListener;
    }

    //filtering search
    public void setFilter(List<Order> itemsList) {
        // The new list is a copy, so later changes to itemsList do not reach the adapter, and a
        // null itemsList throws. RecyclerView is not notified here, so the caller must refresh it
        // for the filtered rows to appear.
        data = new ArrayList<>();
        data.addAll(itemsList);
    }
}
