/*
 * Shows search results in a RecyclerView. Each non-null SearchItem becomes a text row, and each
 * null entry becomes a spinning progress row, chosen by getItemViewType. onBindViewHolder
 * highlights the first case-insensitive match of MainActivity.searchText in both titles.
 * getItemCount also shows or hides the empty-state TextView, and row taps go to the listener set
 * with setClickListener. The fields current, myHolder, searchString, startPos, endPos and
 * spanString are scratch values overwritten on every bind.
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
import com.dorrino.college.model.ListClickListener;
import com.dorrino.college.model.Log;
import com.dorrino.college.model.SearchItem;
import com.dorrino.college.view.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FrequentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private ListClickListener clickListener;
    /**
     * Starts as an empty immutable list; the constructor replaces it with the caller's list
     * reference.
     */
    private List<SearchItem> data = Collections.emptyList();
    private SearchItem current;
    private MyViewHolder myHolder;
    /**
     * Type codes returned by getItemViewType and read back in onCreateViewHolder; a null entry in
     * data maps to VIEW_PROG.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private String searchString, lesson, classTitle;
    private Spannable spanString;
    private int startPos, endPos;
    private Context context;
    private TextView emptyTv;

    public FrequentsAdapter(Context context, TextView emptyTv, List<SearchItem> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
        this.emptyTv= emptyTv;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {
            View view = inflater.inflate(R.layout.single_row_frequent, parent, false);
            vh = new MyViewHolder(view);
        } else {
            // Any type other than VIEW_ITEM gets the shared progress row layout.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar_item, parent, false);
            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    /**
     * Any exception while binding a row, for example a null title, is caught and logged so one bad
     * item cannot stop the list from drawing.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        try{
            if (holder instanceof MyViewHolder) {
                myHolder = (MyViewHolder) holder;
                current = data.get(position);
                //indicate search item
                searchString=MainActivity.searchText!=null?MainActivity.searchText.toLowerCase():"";
                lesson = current.getTitleOne().toLowerCase();
                classTitle = current.getTitleTwo().toLowerCase();

                if(searchString!=null && lesson.contains(searchString)){
                    // Offsets come from the lowercase copy but are applied to the original title.
                    // Example: search "alg" in "Intro to Algebra" gives startPos 9 and endPos 12,
                    // covering "Alg".
                    startPos=lesson.indexOf(searchString);
                    endPos = startPos+searchString.length();
                    // A new Spannable is built for each title so a highlight cannot leak from one
                    // field or row into another.
                    spanString= Spannable.Factory.getInstance().newSpannable(current.getTitleOne());
                    spanString.setSpan(UserFunctions.highLightSpan(),startPos,endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    myHolder.lessonTv.setText(spanString);
                }else {
                    myHolder.lessonTv.setText(current.getTitleOne());
                }

                // The second title is matched the same way; startPos and endPos are simply
                // overwritten.
                if(searchString!=null && classTitle.contains(searchString)){
                    startPos=classTitle.indexOf(searchString);
                    endPos = startPos+searchString.length();
                    spanString= Spannable.Factory.getInstance().newSpannable(current.getTitleTwo());
                    spanString.setSpan(UserFunctions.highLightSpan(),startPos,endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    myHolder.classTitleTv.setText(spanString);
                }else {
                    myHolder.classTitleTv.setText(current.getTitleTwo());
                }

                myHolder.durationTv.setText(current.getDuration());
                myHolder.sizeTv.setText(current.getFileSize());

            }else{
                //update progress view
                ((ProgressViewHolder)holder).progressBar.setIndeterminate(true);
            }
        }catch (Exception e){
            Log.e("Error","-==="+e.getMessage());
        }

    }
    /**
     * A null element at the position marks a progress row; data.get must not go out of range here.
     */
    @Override
    public int getItemViewType(int position) {
        return (data.get(position) != null ? VIEW_ITEM : VIEW_PROG);
    }

    /**
     * RecyclerView calls this often, so it is also where the empty state is kept in sync. With
     * zero items emptyTv is shown with "No Lessons" when a connection is available, otherwise "No
     * Internet Connection"; with items it is hidden. Any exception is ignored.
     */
    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        int dataSize = data != null ? data.size() : 0;

        //set empty view
        try{
            if (dataSize < 1) {
                if(emptyTv!=null){
                    emptyTv.setVisibility(View.VISIBLE);
                    if (NetworkConnection.isConnectionAvailable(context))
                        emptyTv.setText("No Lessons");
                    else emptyTv.setText("No Internet Connection");
                }
            } else {
                emptyTv.setVisibility(View.GONE);
            }
        }catch (Exception e){}

        return dataSize;
    }

    public void setClickListener(ListClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Replaces data with a new ArrayList holding the elements of list, so later changes to the
     * passed list are not seen. No change notification is sent here, so the RecyclerView redraws
     * only once the caller notifies it.
     */
    public void setFilter(List<SearchItem> list){
        data = new ArrayList<>();
        data.addAll(list);
    }

    /**
     * Row holder that caches the four TextViews and registers itself as the click handler for the
     * whole row.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView  classTitleTv,lessonTv,durationTv,sizeTv;

        public MyViewHolder(View itemView) {
            super(itemView);

            classTitleTv=itemView.findViewById(R.id.class_title);
            lessonTv= itemView.findViewById(R.id.lesson);
            durationTv= itemView.findViewById(R.id.duration);
            sizeTv= itemView.findViewById(R.id.size);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try {
                // getAdapterPosition can be RecyclerView.NO_POSITION while a layout is pending.
                // That case, or a missing listener, throws here and is swallowed without logging.
                clickListener.onListItemClick(v, getAdapterPosition(), data.get(getAdapterPosition()));
            }catch (Exception e){}
        }

    }
}
