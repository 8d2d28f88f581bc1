/*
 * Lists downloaded lesson parts in a RecyclerView, with a progress row for each null entry.
 * Binding a row highlights the first match of MainActivity's search text in both the lesson and
 * the class title. It also tints the player image by download status and fills in the part's
 * title, duration and size. getItemCount shows or hides the whole empty view and sets its title
 * from network availability. A row tap and a tap on its delete image both go to one listener,
 * which can tell them apart by the view passed.
 */
package com.dorrino.college.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.Spannable;
import android.text.Spanned;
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
import com.dorrino.college.model.Download;
import com.dorrino.college.model.Log;
import com.dorrino.college.model.RecyclerClickListener;
import com.dorrino.college.view.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
Adapter for showing the downloaded lesson parts.
 */

public class DownloadsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    /**
     * Replaced by the constructor argument, and later by the copy that setFilter makes.
     */
    private List<Download> data = Collections.emptyList();
    private Download current;
    private Context context;
    private MyViewHolder myHolder;
    private TextView emptyTv;
    private RecyclerClickListener clickListener;
    /**
     * Scratch values reused on each bind; they only reflect the most recent row.
     */
    private String searchString, classTitle, lesson;
    private Spannable spanString;
    private int startPos, endPos;
    private View emptyView;
    private int dataSize;
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    public DownloadsAdapter(Context context, View emptyView, List<Download> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
        // emptyView must be non-null and contain empty_list_title, whose text the empty state
        // sets; emptyView itself is what gets shown or hidden.
        this.emptyTv = emptyView.findViewById(R.id.empty_list_title);
        this.emptyView = emptyView;
        // data must be non-null here because size() is read at construction.
        this.dataSize = data.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        RecyclerView.ViewHolder holder;

        // Create new views (invoked by the layout manager)
        if (viewType == VIEW_ITEM) {
            // create a new view
            View view = inflater.inflate(R.layout.single_row_download, parent, false);
            // A viewType of 1 from getItemViewType gets a download row; 0 gets the progress
            // layout.
            holder = new MyViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar_item, parent, false);
            holder = new ProgressViewHolder(view);
        }

        return holder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            if (holder instanceof MyViewHolder) {
                myHolder = (MyViewHolder) holder;
                // Get element from your dataset at this position and replace the contents of the view
                // with that element
                current = data.get(position);

                // A null search text becomes "", which both strings contain at index 0, so each
                // field takes the span branch with an empty highlight.
                searchString = MainActivity.searchText != null ? MainActivity.searchText.toLowerCase() : "";
                lesson = current.getLesson().toLowerCase();
                classTitle = current.getClassTitle().toLowerCase();

                // Each field is matched on its own, so a search can highlight the lesson, the
                // class title, both or neither; only the first occurrence is marked.
                if (searchString != null && lesson.contains(searchString)) {
                    // For search "intro" and lesson "Tax Intro", the lowercase index is 4 and the
                    // span covers 4 to 9 of the original text.
                    startPos = lesson.indexOf(searchString);
                    endPos = startPos + searchString.length();
                    spanString = Spannable.Factory.getInstance().newSpannable(current.getLesson());
                    spanString.setSpan(UserFunctions.highLightSpan(), startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    myHolder.lessonTv.setText(spanString);
                } else {
                    myHolder.lessonTv.setText(current.getLesson());
                }

                if (searchString != null && classTitle.contains(searchString)) {
                    startPos = classTitle.indexOf(searchString);
                    endPos = startPos + searchString.length();
                    spanString = Spannable.Factory.getInstance().newSpannable(current.getClassTitle());
                    spanString.setSpan(UserFunctions.highLightSpan(), startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    myHolder.classTitleTv.setText(spanString);
                } else {
                    myHolder.classTitleTv.setText(current.getClassTitle());
                }

                // Status 2 gives a blue player image and shows the status group while hiding the
                // progress image; any other status gives gray and the reverse visibility.
                if (current.getDownloadStatus() == 2) {
                    myHolder.playerImg.setColorFilter(context.getResources().getColor(R.color.blue), PorterDuff.Mode.SRC_IN);
                    myHolder.statusParent.setVisibility(View.VISIBLE);
                    myHolder.statusImg.setVisibility(View.GONE);
                } else {
                    myHolder.playerImg.setColorFilter(context.getResources().getColor(R.color.gray), PorterDuff.Mode.SRC_IN);
                    myHolder.statusParent.setVisibility(View.GONE);
                    myHolder.statusImg.setVisibility(View.VISIBLE);
                }

                //Set up the views
                myHolder.partTv.setText(current.getTitle());
                myHolder.durationTv.setText(current.getDuration());
                myHolder.sizeTv.setText(current.getFileSize());
            } else {
                // Placeholder row: show an indeterminate progress bar
                ProgressViewHolder pvHolder = (ProgressViewHolder) holder;
                pvHolder.progressBar.setIndeterminate(true);
            }
        } catch (Exception e) {
            // Any exception while binding is logged, and the remaining views of that row are left
            // as they were.
            Log.e("Error", "-===" + e.getMessage());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries are progress placeholders; non-null ones are downloads.
        return data.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public int getItemCount() {

        int count = data != null ? data.size() : 0;
        try {
            // Runs on every count request, so the empty view tracks the list size. When the list
            // is empty, the title reads one of two messages depending on
            // NetworkConnection.isConnectionAvailable.
            if (count < 1) {
                if (emptyTv != null) {
                    if (NetworkConnection.isConnectionAvailable(context)) {
                        emptyTv.setText("You have no downloads");
                    } else {
                        emptyTv.setText("No Internet Connection");
                    }
                    // The empty view is only made visible when its title view was found.
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                emptyView.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }

        return count;
    }


    class MyViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        TextView classTitleTv,
                lessonTv,
                partTv,
                durationTv,
                sizeTv;
        View statusParent;
        ImageView playerImg,
                statusImg,
                deleteImg;


        public MyViewHolder(View itemView) {
            // itemView is required to pass to the base class' constructor as
            // well
            super(itemView);

            classTitleTv = itemView.findViewById(R.id.class_title);
            lessonTv = itemView.findViewById(R.id.lesson);
            partTv = itemView.findViewById(R.id.part_title);
            durationTv = itemView.findViewById(R.id.duration);
            sizeTv = itemView.findViewById(R.id.size);
            statusParent = itemView.findViewById(R.id.download_status);
            playerImg = itemView.findViewById(R.id.player_img);
            statusImg = itemView.findViewById(R.id.progress_status);
            deleteImg = itemView.findViewById(R.id.delete);

            // The row and its delete image share this listener; onClick forwards the clicked view
            // so the listener can see which one was hit.
            deleteImg.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try {
                // Without a listener or with no adapter position, this throws and the tap is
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
    public void setFilter(List<Download> newList) {
        // Copies newList so later edits to it do not reach the adapter. A null list throws, and
        // nothing here tells the RecyclerView to redraw.
        data = new ArrayList<>();
        data.addAll(newList);
    }
}
