/*
 * Lists the note files of a lesson, with null entries shown as progress rows. Each row highlights
 * the first case-insensitive match of MainActivity.searchText in the title. It also swaps between
 * two download-status views and picks a PDF or generic document icon from the file extension. The
 * empty state is a whole container view whose title TextView is looked up once in the constructor.
 * getItemCount fills in that title and shows or hides the container.
 */
package com.dorrino.college.adapters;

import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrino.college.R;
import com.dorrino.college.common.NetworkConnection;
import com.dorrino.college.common.ProgressViewHolder;
import com.dorrino.college.common.UserFunctions;
import com.dorrino.college.model.LessonFile;
import com.dorrino.college.model.Log;
import com.dorrino.college.model.RecyclerClickListener;
import com.dorrino.college.view.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LessonNotesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private RecyclerClickListener clickListener;
    private List<LessonFile> data = Collections.emptyList();
    private LessonFile current;
    private MyViewHolder myHolder;
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private String searchString, classTitle;
    private Spannable spanString;
    private int startPos, endPos;
    private Context context;
    private TextView emptyTv;
    private int dataSize;
    private View emptyView;

    /**
     * emptyView and data must both be non-null: the title view is looked up in emptyView and the
     * list size is read here.
     */
    public LessonNotesAdapter(Context context, View emptyView, List<LessonFile> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.context=context;
        this.emptyTv = emptyView.findViewById(R.id.empty_list_title);
        this.emptyView=emptyView;
        dataSize=data.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {
            // VIEW_ITEM rows use the notes layout; anything else gets the progress row.
            View view = inflater.inflate(R.layout.single_row_notes, parent, false);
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

                //indicate search item
                searchString=MainActivity.searchText!=null?MainActivity.searchText.toLowerCase():"";
                // With no search text, searchString is "" and matches at index 0, giving an empty
                // span from 0 to 0.
                classTitle = current.getTitle().toLowerCase();
                if(searchString!=null && classTitle.contains(searchString)){
                    // Example: searching "week" in "Week 2 Notes" matches the lowercase copy at 0,
                    // so characters 0 to 4 of the original title are highlighted.
                    startPos=classTitle.indexOf(searchString);
                    endPos = startPos+searchString.length();
                    spanString= Spannable.Factory.getInstance().newSpannable(current.getTitle());
                    spanString.setSpan(UserFunctions.highLightSpan(),startPos,endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    myHolder.titleTv.setText(spanString);
                }else {
                    myHolder.titleTv.setText(current.getTitle());
                }

                //check for download status
                if(current.getDownloadStatus()==2){
                    // Status 2 shows the download_status container and hides the progress_status
                    // image; every other status does the reverse. Both views are set each time
                    // because rows are recycled.
                    myHolder.statusParent.setVisibility(View.VISIBLE);
                    myHolder.statusImg.setVisibility(View.GONE);
                }else{
                    myHolder.statusParent.setVisibility(View.GONE);
                    myHolder.statusImg.setVisibility(View.VISIBLE);
                }

                //set icon
                if(current.getExtension()!=null && current.getExtension().contains("pdf")){
                    // Any extension containing "pdf" gets the PDF icon; a null or other extension
                    // gets the generic document icon.
                    myHolder.playerImg.setImageResource(R.drawable.ic_doc_pdf);
                }else {
                    myHolder.playerImg.setImageResource(R.drawable.ic_doc_document);
                }
                // Size and description are shown as the LessonFile returns them.
                myHolder.sizeTv.setText(current.getFileSize());
                myHolder.descriptionTv.setText(current.getDescription());

            }else{
                //update progress view
                ((ProgressViewHolder)holder).progressBar.setIndeterminate(true);
            }
        }catch (Exception e){
            // Binding errors are caught and logged so the rest of the list still draws.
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
            if (dataSize < 1) {
                if(emptyTv!=null){
                    // With zero items the container is made visible only when the title view was
                    // found. The message is "No notes for this lesson!" when a connection is
                    // available, otherwise "No Internet Connection".
                    if (NetworkConnection.isConnectionAvailable(context))
                        emptyTv.setText("No notes for this lesson!");
                    else emptyTv.setText("No Internet Connection");
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                // Any non-empty list hides the whole empty-state container.
                emptyView.setVisibility(View.GONE);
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
    public void setFilter(List<LessonFile> list){
        data = new ArrayList<>();
        data.addAll(list);
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView  titleTv, descriptionTv,sizeTv;
        ImageView playerImg,statusImg;
        View statusParent;

        public MyViewHolder(View itemView) {
            super(itemView);

            titleTv=itemView.findViewById(R.id.title);
            descriptionTv= itemView.findViewById(R.id.description);
            sizeTv= itemView.findViewById(R.id.size);
            statusParent=itemView.findViewById(R.id.download_status);
            playerImg=itemView.findViewById(R.id.img);
            statusImg=itemView.findViewById(R.id.progress_status);
            // The whole row is clickable, and onClick passes that position's LessonFile to the
            // listener.
            itemView.setOnClickListener(this);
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
