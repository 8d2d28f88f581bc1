/*
 * Lists the parts of a class, with null entries shown as progress rows. Each row's colours come
 * from the ClassPart: a selected part gets the settingsLine background with a blue title and icon.
 * Any other part gets a white background, a black title and an icon tint chosen by its download
 * status. getItemCount sets the empty-state message, and taps on a row are passed with its
 * ClassPart to the RecyclerClickListener.
 */
package com.dorrino.college.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrino.college.R;
import com.dorrino.college.common.NetworkConnection;
import com.dorrino.college.common.ProgressViewHolder;
import com.dorrino.college.model.ClassPart;
import com.dorrino.college.model.Log;
import com.dorrino.college.model.RecyclerClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LessonClassesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private RecyclerClickListener clickListener;
    private List<ClassPart> data = Collections.emptyList();
    private ClassPart current;
    private MyViewHolder myHolder;
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private Context context;
    private TextView emptyTv;
    private int dataSize;

    /**
     * data must not be null, because its size is read here even though getItemCount tolerates
     * null.
     */
    public LessonClassesAdapter(Context context,TextView emptyTv, List<ClassPart> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.context=context;
        this.emptyTv=emptyTv;
        dataSize=data.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh;
        // VIEW_ITEM rows use the lesson-file layout; anything else gets the progress row.
        if (viewType == VIEW_ITEM) {
            View view = inflater.inflate(R.layout.single_row_lesson_file, parent, false);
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
                myHolder.partTitleTv.setText(current.getTitle());

                // Selection wins over download status: a selected part is drawn blue whatever its
                // status is.
                if(current.isSelected()){
                    myHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.settingsLine));
                    myHolder.partTitleTv.setTextColor(context.getResources().getColor(R.color.blue));
                    myHolder.playerImg.setColorFilter(context.getResources().getColor(R.color.blue), PorterDuff.Mode.SRC_IN);
                }else {
                    //tint the icon by download status
                    if(current.getDownloadStatus()==1){
                        // Status 1 tints the icon warning_stroke_color, status 2 mpesaGreen, and
                        // any other value gray. Each branch resets the background and text colour
                        // too, because a recycled row may last have been drawn as selected.
                        myHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
                        myHolder.partTitleTv.setTextColor(context.getResources().getColor(R.color.colorBlack));
                        myHolder.playerImg.setColorFilter(context.getResources().getColor(R.color.warning_stroke_color), PorterDuff.Mode.SRC_IN);
                    }else if(current.getDownloadStatus()==2){
                        myHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
                        myHolder.partTitleTv.setTextColor(context.getResources().getColor(R.color.colorBlack));
                        myHolder.playerImg.setColorFilter(context.getResources().getColor(R.color.mpesaGreen), PorterDuff.Mode.SRC_IN);
                    }else{
                        myHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
                        myHolder.partTitleTv.setTextColor(context.getResources().getColor(R.color.colorBlack));
                        myHolder.playerImg.setColorFilter(context.getResources().getColor(R.color.gray), PorterDuff.Mode.SRC_IN);
                    }
                }

                // Class title and duration are set for every item row, selected or not.
                myHolder.classTitleTv.setText(current.getClassTitle());
                myHolder.durationTv.setText(current.getDurationString());

            }else{
                //update progress view
                ((ProgressViewHolder)holder).progressBar.setIndeterminate(true);

            }
        }catch (Exception e){
            // Binding errors are logged and the row keeps whatever it showed before.
            Log.e("Error","-==="+e.getMessage());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return (data.get(position) != null ? VIEW_ITEM : VIEW_PROG);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        int dataSize = data != null ? data.size() : 0;

        //set empty view
        try{
            // Only the message text is changed here; emptyTv's visibility is left to the caller.
            // With zero items the text is "You have no downloads" when a connection is available,
            // otherwise "No Internet Connection".
            if (dataSize < 1 && emptyTv!=null) {
                if (NetworkConnection.isConnectionAvailable(context))
                    emptyTv.setText("You have no downloads");
                else emptyTv.setText("No Internet Connection");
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
    public void setFilter(List<ClassPart> list){
        data = new ArrayList<>();
        data.addAll(list);
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView  partTitleTv,classTitleTv,durationTv;
        ImageView playerImg;

        public MyViewHolder(View itemView) {
            super(itemView);

            partTitleTv=itemView.findViewById(R.id.part_title);
            classTitleTv=itemView.findViewById(R.id.class_title);
            durationTv= itemView.findViewById(R.id.duration);
            playerImg=itemView.findViewById(R.id.imgSelect);
            // The whole row is clickable; onClick hands the listener the view, the adapter
            // position and that position's ClassPart.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try {
                // A NO_POSITION index or a missing listener throws here, and the catch logs it.
                clickListener.onItemClick(v, getAdapterPosition(), data.get(getAdapterPosition()));
            }catch (Exception e){
                Log.e("Error","=="+e.getMessage());
            }
        }

    }
}
