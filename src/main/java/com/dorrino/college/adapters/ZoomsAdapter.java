/*
 * Binds a list of Zoom entries to rows showing an index, lesson name, meeting id, passcode, lesson
 * date and link, all as plain text. getItemCount also shows or hides the empty-state TextView and
 * picks its message by connectivity. setFilter swaps in a copy of a new list, which appears once
 * the adapter is notified. The holder and current item are kept in fields that each bind
 * overwrites.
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
import com.dorrino.college.model.Zoom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ZoomsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private List<Zoom> data = Collections.emptyList();
    private Context context;
    private Zoom current;
    private TextView emptyTv;
    private int dataSize;
    private String searchString;
    private int startPos,endPos;
    private String lesson;
    private Spannable spanString;

    private MyViewHolder myHolder;

    public ZoomsAdapter(Context context, TextView emptyTv, List<Zoom> data)
    {
        inflater = LayoutInflater.from(context);
        // Stored as given, not copied, so the caller's list is what the rows read until setFilter
        // replaces it.
        this.data = data;
        this.context = context;
        this.emptyTv = emptyTv;
        dataSize = data.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Every row uses the same layout whatever the view type, so each holder created here is a
        // MyViewHolder.
        View view = inflater.inflate(R.layout.single_row_zoom, parent, false);
        RecyclerView.ViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        try {
            if (holder instanceof MyViewHolder) {
                myHolder = (MyViewHolder) holder;
                current = data.get(position);
                searchString = null;
                lesson = current.getLesson().toLowerCase();

                if (searchString != null && lesson.contains(searchString)) {
                    startPos = lesson.indexOf(searchString);
                    endPos = startPos + searchString.length();
                    spanString = Spannable.Factory.getInstance().newSpannable(current.getLesson());
                    spanString.setSpan(UserFunctions.highLightSpan(), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    myHolder.lessonTv.setText(spanString);
                } else {
                    myHolder.lessonTv.setText(current.getLesson());
                }

                // The index gets a trailing dot, e.g. 3 becomes "3."; the other fields are copied
                // straight from the Zoom getters.
                myHolder.countTv.setText(current.getIndex() + ".");
                myHolder.meetingIdTv.setText(current.getMeetingId());
                myHolder.passcodeTv.setText(current.getPassCode());
                myHolder.timeTv.setText(current.getLessonDate());
                myHolder.zoomUrlTv.setText(current.getZoomUrl());
            } else {
                ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
            }
        }catch(Exception e){
            // Binding errors are logged, and the row keeps whatever was set before the failure.
            Log.e("Error","-==="+e.getMessage());
        }

    }

    /**
     * Returns 0 for a null list. When empty, emptyTv shows the no-classes message if a connection
     * is available, else the no-internet message, and becomes visible. A non-empty list hides it.
     * Exceptions in this part are caught, so the size is still returned.
     */
    @Override
    public int getItemCount() {
        int size = 0;
        if (data != null) {
            size = data.size();
        }

        try{
            if(size < 1){
                if(emptyTv != null){
                    if(NetworkConnection.isConnectionAvailable(context)) {
                        emptyTv.setText("No zoom classes for the specified filters");
                    }else{
                        emptyTv.setText("No Internet Connection");
                    }
                    emptyTv.setVisibility(View.VISIBLE);
                }
            }else{
                emptyTv.setVisibility(View.GONE);
            }
        }catch(Exception e){}

        return size;
    }

    /**
     * Caches the six TextViews of the row layout so binding does not look them up again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        TextView lessonTv,timeTv,passcodeTv,meetingIdTv,countTv,zoomUrlTv;

        public MyViewHolder(View view)
        {
            super(view);
            lessonTv = view.findViewById(R.id.lesson);
            timeTv = view.findViewById(R.id.time);
            passcodeTv = view.findViewById(R.id.passcode);
            meetingIdTv = view.findViewById(R.id.meeting_id);
            countTv = view.findViewById(R.id.count);
            zoomUrlTv = view.findViewById(R.id.zoom_url);
        }
    }

    /**
     * Copies listItem into a fresh ArrayList, so later changes to the caller's list do not reach
     * the adapter.
     */
    public void setFilter(List<Zoom> listItem)
    {
        data = new ArrayList<Zoom>();
        data.addAll(listItem);
    }
}
