/*
 * Lists Subscription entries, showing index, up to two titles, creation date, cost and an Active
 * or Expired status. onCreateViewHolder builds a MyViewHolder for every row, and onBindViewHolder
 * fills it from the Subscription at the bound position, hiding titles that are too short.
 * getItemCount returns the list size and shows or hides the empty-state TextView. That TextView
 * starts with a generic notice set in the constructor, which a count on an empty list replaces
 * with a connectivity-dependent message. Rows have no tap handling.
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
import com.dorrino.college.model.Subscription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SubscriptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    /**
     * Per-bind scratch state, overwritten for each row. None of it describes any row other than
     * the last one bound.
     */
    private Subscription current;
    private MyViewHolder myHolder;
    private Context context;
    private TextView emptyTv;
    private Spannable spanString;
    private int startPos, endPos;
    private String searchString = null;
    private List<Subscription> data = Collections.emptyList();
    private String titleOne,titleTwo;

    /**
     * emptyTv may be null. When present, it shows this default text until getItemCount runs on an
     * empty list.
     */
    public SubscriptionsAdapter(Context context,  TextView emptyTv, List<Subscription> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
        this.emptyTv = emptyTv;
        if(emptyTv !=null){
            emptyTv.setText("No Subscription Found");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.single_row_subscription, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //Binding of the data to the screen
        try {
            if (holder instanceof MyViewHolder) {
                myHolder = (MyViewHolder) holder;
                //getting data from the current position
                current = data.get(position);
                // titleOne is a lowercased copy used only for checks; the displayed text comes
                // from the Subscription itself. A null title stays null.
                titleOne = current.getTitleOne() != null ? current.getTitleOne().toLowerCase() : null;
                titleTwo = current.getTitleTwo();

                // A null title or one under 3 characters is hidden, so "AB" hides the view while
                // "ABC" shows it. Visibility is set both ways because holders are recycled.
                if(titleOne == null || titleOne.length() < 3){
                    myHolder.titleOneTv.setVisibility(View.GONE);
                }else{
                    myHolder.titleOneTv.setVisibility(View.VISIBLE);
                    if (searchString != null && titleOne.contains(searchString)) {
                        startPos = titleOne.indexOf(searchString);
                        endPos = startPos + searchString.length();
                        spanString = Spannable.Factory.getInstance().newSpannable(current.getTitleOne());
                        spanString.setSpan(UserFunctions.highLightSpan(), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        myHolder.titleOneTv.setText(spanString);
                    } else {
                        myHolder.titleOneTv.setText(current.getTitleOne());
                    }
                }

                // The second title follows the same 3-character rule.
                if(titleTwo == null || titleTwo.length() < 3){
                    myHolder.titleTwoTv.setVisibility(View.GONE);
                }else{
                    myHolder.titleTwoTv.setVisibility(View.VISIBLE);
                    if (searchString != null && titleTwo.contains(searchString)) {
                        startPos = titleTwo.indexOf(searchString);
                        endPos = startPos + searchString.length();
                        spanString = Spannable.Factory.getInstance().newSpannable(current.getTitleTwo());
                        spanString.setSpan(UserFunctions.highLightSpan(), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        myHolder.titleTwoTv.setText(spanString);
                    } else {
                        myHolder.titleTwoTv.setText(current.getTitleTwo());
                    }
                }

                myHolder.countTv.setText(current.getIndex()+".");
                myHolder.dateAddedTv.setText(current.getDateCreated());
                // The cost follows a "KSH." prefix, so a cost of 1200 shows as "KSH.1200".
                myHolder.amountTv.setText("KSH."+current.getCost());
                // Only status 1 counts as active. Every other value, including 0, is shown as
                // Expired in red.
                if(current.getStatus()==1){
                    myHolder.statusTv.setText("Active");
                    myHolder.statusTv.setTextColor(context.getResources().getColor(R.color.mpesaGreen));
                }else{
                    myHolder.statusTv.setText("Expired");
                    myHolder.statusTv.setTextColor(context.getResources().getColor(R.color.mpesaRedColor));
                }

            } else {
                ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
            }
        } catch (Exception e) {
            // A failing bind is logged and leaves the row partly filled.
            Log.e("Error","-==="+e.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        //Giving the size of the arraylist aka the array size
        int arrSize = 0;
        if(data != null){
            arrSize = data.size();
        }

        // Runs on every count. With no rows, the text depends on connectivity and the view is
        // shown; with rows, it is hidden. Exceptions are swallowed so the size is still returned.
        try{
            if(arrSize < 1){
                if(emptyTv != null) {
                    if(NetworkConnection.isConnectionAvailable(context)) {
                        emptyTv.setText("No subscription available for now.\n\n Please try again later");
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
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView countTv,titleOneTv,titleTwoTv, amountTv,dateAddedTv,statusTv;
        public MyViewHolder(View convertView) {
            super(convertView);

            //assigning the views from the layout file
            titleOneTv = convertView.findViewById(R.id.title_one);
            titleTwoTv = convertView.findViewById(R.id.title_two);
            dateAddedTv = convertView.findViewById(R.id.date_added);
            statusTv = convertView.findViewById(R.id.status);
            amountTv = convertView.findViewById(R.id.amount);
            countTv = convertView.findViewById(R.id.count);
        }
    }

    //filtering search
    public void setFilter(List<Subscription> itemsList) {
        // Copies itemsList into a fresh list without notifying RecyclerView, so the caller must
        // refresh the view. A null itemsList throws.
        data = new ArrayList<>();
        data.addAll(itemsList);
    }
}
