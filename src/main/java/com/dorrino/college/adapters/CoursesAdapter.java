/*
 * Lists courses in a RecyclerView, drawing a progress row for each null entry and otherwise the
 * course name, code and an icon chosen from the code. While binding, the name is matched against
 * the shared search text in MainActivity, and the first match is highlighted. getItemCount is also
 * where the empty-state TextView is shown or hidden and given a message that depends on network
 * availability. A tap anywhere on a course row goes to the registered listener with the position
 * and course.
 */
package com.dorrino.college.adapters;

import android.content.Context;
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
import com.dorrino.college.model.Course;
import com.dorrino.college.model.Log;
import com.dorrino.college.model.RecyclerClickListener;
import com.dorrino.college.view.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
Adapter for showing available courses.
 */

public class CoursesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    /**
     * Replaced by the constructor argument; setFilter later swaps in a fresh copy.
     */
    private List<Course> data = Collections.emptyList();
    private Course current;
    private Context context;
    private MyViewHolder myHolder;
    private TextView emptyTv;
    private RecyclerClickListener clickListener;
    /**
     * These fields are scratch space reused on every bind, so they only reflect the most recent
     * row.
     */
    private String searchString, lesson;
    private Spannable spanString;
    private int startPos, endPos;

    /**
     * getItemViewType returns these to onCreateViewHolder, which inflates a course row for 1 and a
     * progress row for 0.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    public CoursesAdapter(Context context, TextView emptyTv, List<Course> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
        this.emptyTv = emptyTv;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {

        RecyclerView.ViewHolder holder;
        // Create new views (invoked by the layout manager)
        if (viewType == VIEW_ITEM) {
            // create a new view
            View view = inflater.inflate(R.layout.single_row_course, parent, false);
            holder = new MyViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar_item, parent, false);
            holder = new ProgressViewHolder(view);
        }

        return holder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        try {
            if (holder instanceof MyViewHolder) {
                myHolder = (MyViewHolder) holder;
                // Get element from your dataset at this position and replace the contents of the view
                // with that element
                current = data.get(position);

                // A null search text becomes "", which every name contains at index 0, so the span
                // branch runs with a zero-length highlight.
                searchString = MainActivity.searchText != null ? MainActivity.searchText.toLowerCase() : "";
                lesson = current.getName().toLowerCase();
                if (searchString != null && lesson.contains(searchString)) {
                    // Positions come from the lowercased name and are applied to the original
                    // name; for search "acc" and name "Financial Accounting", startPos is 10 and
                    // endPos is 13.
                    startPos = lesson.indexOf(searchString);
                    endPos = startPos + searchString.length();
                    spanString = Spannable.Factory.getInstance().newSpannable(current.getName());
                    spanString.setSpan(UserFunctions.highLightSpan(), startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    myHolder.nameTv.setText(spanString);
                } else {
                    myHolder.nameTv.setText(current.getName());
                }

                myHolder.codeTv.setText(current.getCode());

                // Codes are compared ignoring case, so "cpa" and "CPA" share an icon; any code not
                // listed gets the generic file icon.
                if ("CPA".equalsIgnoreCase(current.getCode())) {
                    myHolder.iconImage.setImageResource(R.drawable.cpa);
                } else if ("ATD".equalsIgnoreCase(current.getCode())) {
                    myHolder.iconImage.setImageResource(R.drawable.atd);
                } else if ("CIFA".equalsIgnoreCase(current.getCode())) {
                    myHolder.iconImage.setImageResource(R.drawable.cifa);
                } else if ("CS".equalsIgnoreCase(current.getCode())) {
                    myHolder.iconImage.setImageResource(R.drawable.cs);
                } else if ("CAMS".equalsIgnoreCase(current.getCode())) {
                    myHolder.iconImage.setImageResource(R.drawable.cams);
                } else {
                    myHolder.iconImage.setImageResource(R.drawable.ic_file);
                }
            } else {
                // Placeholder row: show an indeterminate progress bar
                ProgressViewHolder pvHolder = (ProgressViewHolder) holder;
                pvHolder.progressBar.setIndeterminate(true);
            }
        } catch (Exception e) {
            // Any exception while binding is logged, and the rest of that row stays unset.
            Log.e("Error", "-===" + e.getMessage());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry means a progress placeholder; a non-null one is a course.
        return data.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public int getItemCount() {

        int count = data != null ? data.size() : 0;
        try {
            // The empty view is updated each time RecyclerView asks for the count, so it follows
            // the list size without a separate call.
            if (count < 1) {
                if (emptyTv != null) {
                    emptyTv.setVisibility(View.VISIBLE);
                    // Which message shows depends on NetworkConnection.isConnectionAvailable at
                    // the moment of counting.
                    if (NetworkConnection.isConnectionAvailable(context)) {
                        emptyTv.setText("No Courses");
                    } else {
                        emptyTv.setText("No Internet Connection");
                    }
                }
            } else {
                emptyTv.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }

        return count;
    }

    class MyViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        TextView nameTv, codeTv;
        ImageView iconImage;


        public MyViewHolder(View itemView) {
            // itemView is required to pass to the base class' constructor as
            // well
            super(itemView);

            nameTv = itemView.findViewById(R.id.name);
            codeTv = itemView.findViewById(R.id.code);
            iconImage = itemView.findViewById(R.id.icon);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try {
                // A missing listener or a row with no adapter position makes this throw, and the
                // tap is ignored.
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
    public void setFilter(List<Course> newList) {
        // Copies newList so later changes to it do not affect the adapter. A null list throws, and
        // the RecyclerView is not told to redraw here.
        data = new ArrayList<>();
        data.addAll(newList);
    }
}
