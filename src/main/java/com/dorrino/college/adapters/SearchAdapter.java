/*
 * Shows SearchItem results in a RecyclerView, with a progress row for each null entry and a
 * content row for each item. getItemViewType tells the two apart, and onCreateViewHolder inflates
 * the matching layout. onBindViewHolder fills titles, price, description, child count and
 * thumbnail. Title matches for the static MainActivity.searchText are marked through highLight.
 * getItemCount also toggles a supplied empty-state view, and row taps go to the registered
 * RecyclerClickListener.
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

import com.bumptech.glide.Glide;
import com.dorrino.college.R;
import com.dorrino.college.common.NetworkConnection;
import com.dorrino.college.common.ProgressViewHolder;
import com.dorrino.college.common.UserFunctions;
import com.dorrino.college.model.Log;
import com.dorrino.college.model.RecyclerClickListener;
import com.dorrino.college.model.SearchItem;
import com.dorrino.college.view.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private TextView emptyTv;
    private View emptyView;
    private LayoutInflater inflater;
    private SearchItem current;
    private MyViewHolder myHolder;
    private RecyclerClickListener clickListener;
    private List<SearchItem> data = Collections.emptyList();
    /**
     * View type codes returned by getItemViewType: a null entry in data gets VIEW_PROG, and any
     * other entry gets VIEW_ITEM.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    /**
     * view is the whole empty-state container. Its empty_list_title child receives the message,
     * while the container itself is shown or hidden.
     */
    public SearchAdapter(Context context, View view, List<SearchItem> data) {
        this.inflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
        this.emptyTv = view.findViewById(R.id.empty_list_title);
        this.emptyView = view;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == VIEW_ITEM) {
            View view = inflater.inflate(R.layout.single_row_view_videos, parent, false);
            holder = new MyViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar_item, parent, false);
            holder = new ProgressViewHolder(view);
        }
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

                // Both titles pass through highLight, which returns either the plain title or a
                // span-marked copy.
                myHolder.titleOneTv.setText(highLight(current.getTitleOne()));
                myHolder.titleTwoTv.setText(highLight(current.getTitleTwo()));
                if(current.isFree()) {
                    myHolder.priceTv.setText("FREE TRIAL");
                }else {
                    myHolder.priceTv.setText(current.getPrice());
                }

                UserFunctions.setHtmText(myHolder.descriptionTv, current.getDescription());

                // Type 1 counts lessons and type 2 counts classes, using the singular for exactly
                // one: 3 lessons shows "(3 Lessons)" and 1 class shows "(1 Class)". A zero count
                // or any other type hides the label. Every branch sets visibility because recycled
                // holders keep their last state.
                if(current.getType()==1 && current.getLessons() > 0) {
                    myHolder.childCountTv.setVisibility(View.VISIBLE);
                    myHolder.childCountTv.setText("(" + current.getLessons() +(current.getLessons() > 1? " Lessons" : " Lesson") + ")");
                }else if(current.getType()==2 && current.getClasses() > 0){
                    myHolder.childCountTv.setVisibility(View.VISIBLE);
                    myHolder.childCountTv.setText("(" + current.getClasses() + (current.getClasses() > 1? " Classes" : " Class") + ")");
                }else{
                    myHolder.childCountTv.setVisibility(View.GONE);
                }

                // Only artwork strings longer than 10 characters are loaded with Glide. Anything
                // shorter, empty or null shows the bundled logo drawable instead.
                if (current.getArtWork() != null && !current.getArtWork().isEmpty() && current.getArtWork().length() > 10) {
                    Glide.with(context).load(current.getArtWork()).into(myHolder.thumbnail);
                } else {
                    myHolder.thumbnail.setImageResource(R.drawable.logo_text);
                }
            } else {
                ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
            }
        } catch (Exception e) {
            // An error in one bind is logged, and the row is left as far as it got.
            Log.e("Error", " ADAPT-===" + e.getMessage());
        }

    }

    //indicate search item, as the other lists do
    private CharSequence highLight(String title) {
        // The search text is read from a static field at bind time, so rows bound before and after
        // it changes can differ until they are bound again. A null search text is treated as
        // empty.
        String searchString = MainActivity.searchText != null ? MainActivity.searchText.toLowerCase() : "";
        // Matching ignores case and finds only the first occurrence. Searching "bio" in "Intro
        // Biology" gives index 6, so characters 6 to 9, "Bio", are marked in the original title.
        // An empty search or a null title yields -1, and the title is returned unchanged.
        int startPos = searchString.isEmpty() || title == null ? -1 : title.toLowerCase().indexOf(searchString);
        if (startPos < 0) {
            return title;
        }
        Spannable spanString = Spannable.Factory.getInstance().newSpannable(title);
        spanString.setSpan(UserFunctions.highLightSpan(), startPos, startPos + searchString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry selects the progress row layout.
        return data.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public int getItemCount() {
        int arrSize = 0;
        if (data != null) {
            arrSize = data.size();
        }
        try {
            // Each count refreshes the empty state. With no rows, the title text depends on
            // connectivity and the whole container is shown, but only when emptyTv was found. With
            // rows, the container is hidden.
            if (arrSize < 1) {
                if (emptyTv != null) {
                    if (NetworkConnection.isConnectionAvailable(context)) {
                        emptyTv.setText("You have no items");
                    } else {
                        emptyTv.setText("No Internet Connection");
                    }
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                emptyView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
        return arrSize;
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleOneTv, titleTwoTv,priceTv,childCountTv, descriptionTv;
        ImageView thumbnail;
        public MyViewHolder(View convertView) {
            super(convertView);
            titleOneTv = convertView.findViewById(R.id.title_one);
            titleTwoTv = convertView.findViewById(R.id.title_two);
            descriptionTv = convertView.findViewById(R.id.description);
            priceTv = convertView.findViewById(R.id.price);
            thumbnail = convertView.findViewById(R.id.thumbnail);
            childCountTv = convertView.findViewById(R.id.child_count);
            convertView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try {
                // Taps are dropped silently when no listener is set or the holder's position is
                // -1.
                clickListener.onItemClick(v, getAdapterPosition(), data.get(getAdapterPosition()));
            } catch (Exception e) {

            }
        }
    }

    public void setClickListener(RecyclerClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setFilter(List<SearchItem> itemsList) {
        // Copies itemsList into a new list without notifying RecyclerView, so the caller must
        // trigger a refresh. A null itemsList throws.
        data = new ArrayList<>();
        data.addAll(itemsList);
    }
}
