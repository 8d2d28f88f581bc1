/*
 * Lists a course's lessons, each numbered by its index, with null entries shown as progress rows.
 * Each lesson row holds a nested list of file rows, rebuilt by addFiles on every bind. Tapping a
 * file row calls UserFunctions.startPlayVideoActivity with the lesson and that file's server id.
 * The watch and notes controls pass the lesson to the RecyclerClickListener, and getItemCount sets
 * the empty-state message.
 */
package com.dorrino.college.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.dorrino.college.R;
import com.dorrino.college.common.NetworkConnection;
import com.dorrino.college.common.ProgressViewHolder;
import com.dorrino.college.common.UserFunctions;
import com.dorrino.college.model.Lesson;
import com.dorrino.college.model.LessonFile;
import com.dorrino.college.model.Log;
import com.dorrino.college.model.RecyclerClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LessonsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private RecyclerClickListener clickListener;
    private List<Lesson> data = Collections.emptyList();
    private Lesson current;
    private MyViewHolder myHolder;
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private Context context;
    private TextView emptyTv;
    private int dataSize;

    /**
     * data must not be null, because its size is read here.
     */
    public LessonsAdapter(Context context,TextView emptyTv, List<Lesson> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.context=context;
        this.emptyTv=emptyTv;
        dataSize=data.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {
            View view = inflater.inflate(R.layout.single_row_lesson, parent, false);
            vh = new MyViewHolder(view);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar_item, parent, false);
            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        try{
            if (holder instanceof MyViewHolder) {
                myHolder = (MyViewHolder) holder;
                current = data.get(position);
                myHolder.classTitleTv.setText(current.getTitle());
                // The index is followed by a period, so index 3 shows as "3.".
                myHolder.countTv.setText(current.getIndex()+".");

                //add all lesson files
                addFiles(current,current.getLessonFiles());

            }else{
                //update progress view
                ((ProgressViewHolder)holder).progressBar.setIndeterminate(true);

            }
        }catch (Exception e){
            // Errors from binding or from addFiles, such as a null file list, are caught and
            // logged here.
            Log.e("Error","-==="+e.getMessage());
        }
    }

    /**
     * Clears filesParent first because the holder is recycled; without that, the file rows of
     * earlier lessons would pile up in this row. One row is then added per LessonFile, in list
     * order.
     */
    private void addFiles(final Lesson lesson,ArrayList<LessonFile> lessonFiles){
        myHolder.filesParent.removeAllViews();
        for (final LessonFile file:lessonFiles){
            // Inflated without a parent, so the layout_* attributes on the row's root are ignored
            // and addView supplies default layout params.
            View view=inflater.inflate(R.layout.lesson_file_row,null);
            TextView classTitleTv = view.findViewById(R.id.class_title);
            classTitleTv.setText(file.getTitle());
            myHolder.filesParent.addView(view);

            //ADD CLICK LISTENER
            view.setOnClickListener(new View.OnClickListener() {
                // lesson and file are captured as finals, so each listener plays its own file; the
                // last argument is always 0.
                @Override
                public void onClick(View v) {
                    //open the video player for this file
                    UserFunctions.startPlayVideoActivity(context,lesson,file.getServerId(),0);
                }
            });
        }
    }
    @Override
    public int getItemViewType(int position) {
        // A null element marks a progress row.
        return (data.get(position) != null ? VIEW_ITEM : VIEW_PROG);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        int dataSize = data != null ? data.size() : 0;

        //set empty view
        try{
            // Only the message text is set here; emptyTv's visibility is not changed. With zero
            // items it reads "You have no lessons" when a connection is available, otherwise "No
            // Internet Connection".
            if (dataSize < 1) {
                if(emptyTv!=null){
                    if (NetworkConnection.isConnectionAvailable(context))
                        emptyTv.setText("You have no lessons");
                    else emptyTv.setText("No Internet Connection");
                }
            }
        }catch (Exception e){}

        return dataSize;
    }

    public void setClickListener(RecyclerClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Copies list into a new ArrayList and sends no change notification of its own.
     */
    public void setFilter(List<Lesson> list){
        data = new ArrayList<>();
        data.addAll(list);
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView  classTitleTv,countTv;
        TextInputLayout watch,notes;
        LinearLayout filesParent;

        public MyViewHolder(View itemView) {
            super(itemView);

            classTitleTv=itemView.findViewById(R.id.class_title);
            filesParent= itemView.findViewById(R.id.lesson_files);
            watch = itemView.findViewById(R.id.watch);
            notes = itemView.findViewById(R.id.notes);
            countTv = itemView.findViewById(R.id.count);
            // Only the notes and watch controls get this listener, not the whole row. The listener
            // can tell them apart by the view passed in.
            notes.setOnClickListener(this);
            watch.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try {
                // A NO_POSITION index or a missing listener throws here and is swallowed.
                clickListener.onItemClick(v, getAdapterPosition(), data.get(getAdapterPosition()));
            }catch (Exception e){}
        }

    }
}
