/*
 * Binds a list of Unit entries to RecyclerView rows. Each row shows an index, a title with the
 * current search text highlighted, a price, a cart action and a nested list of note files. A null
 * entry in the list is drawn as an indeterminate progress row instead of a unit row, so a loading
 * row can sit inside the same data. onBindViewHolder stores the holder and unit in fields that
 * addFiles then reads, so the two must run in that order on the same holder. Clicks on a row, its
 * view button or its cart label go to the listener given to setClickListener, while clicks on a
 * note start a download after permission and network checks.
 */
package com.dorrino.college.adapters;

import android.app.Activity;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrino.college.R;
import com.dorrino.college.common.FancyToast;
import com.dorrino.college.common.NetworkConnection;
import com.dorrino.college.common.ProgressViewHolder;
import com.dorrino.college.common.UserFunctions;
import com.dorrino.college.common.UserLocalStore;
import com.dorrino.college.model.LessonFile;
import com.dorrino.college.model.LoadRemote;
import com.dorrino.college.model.Log;
import com.dorrino.college.model.NotesDownlodDialogue;
import com.dorrino.college.model.RecyclerClickListener;
import com.dorrino.college.model.Unit;
import com.dorrino.college.view.MyPermissions;
import com.dorrino.college.view.ViewSectionActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnitsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private List<Unit> data = Collections.emptyList();
    private Activity context;
    /**
     * current, myHolder and the search and span fields are scratch state for the bind in progress,
     * shared with addFiles rather than kept per row.
     */
    private Unit current;
    private TextView emptyTv;
    private int dataSize;
    private String searchString;
    private int startPos,endPos;
    private String title;
    private Spannable spanString;
    private RecyclerClickListener clickListener;
    private UserLocalStore userLocalStore;
    private TextView errorTv;
    private NotesDownlodDialogue alertObj;

    /**
     * View types returned by getItemViewType; VIEW_PROG marks null placeholder entries in data.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    private MyViewHolder myHolder;

    /**
     * The list is stored as given, not copied; emptyTv receives the empty-list message, and
     * errorTv and alertObj are passed on to every notes download.
     */
    public UnitsAdapter(Activity context, TextView emptyTv, List<Unit> data,UserLocalStore userLocalStore,TextView errorTv,NotesDownlodDialogue alertObj)
    {
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
        this.emptyTv = emptyTv;
        dataSize = data.size();
        this.userLocalStore = userLocalStore;
        this.errorTv = errorTv;
        this.alertObj = alertObj;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder holder = null;

        // Only non-null entries get VIEW_ITEM, so progress rows come only from null placeholders
        // in data.
        if(viewType == VIEW_ITEM) {
            View view = inflater.inflate(R.layout.single_row_unit, parent, false);
            holder = new MyViewHolder(view);
        }else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar_item, parent, false);
            holder = new ProgressViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        try {
            if (holder instanceof MyViewHolder) {
                myHolder = (MyViewHolder)holder;

                // The search text is read from a static field on ViewSectionActivity each time a
                // row binds, and null becomes the empty string.
                searchString = (ViewSectionActivity.searchText != null) ? ViewSectionActivity.searchText.toLowerCase() : "";

                current = data.get(position);
                title = current.getTitle().toLowerCase();

                // Matching is case-insensitive on lowercased copies, but the span is set on the
                // original title at the same offsets: for title "Organic Chemistry" and search
                // "chem", startPos is 8 and endPos 12. An empty search also matches, giving a
                // zero-length span at 0.
                if(searchString != null && title.contains(searchString)){
                    startPos = title.indexOf(searchString);
                    endPos = startPos + searchString.length();
                    spanString = Spannable.Factory.getInstance().newSpannable(current.getTitle());
                    spanString.setSpan(UserFunctions.highLightSpan(),startPos,endPos,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    myHolder.nameTv.setText(spanString);
                }else{
                    myHolder.nameTv.setText(current.getTitle());
                }

                // The index gets a trailing dot and the price a KSH. prefix, e.g. amount 500 shows
                // "KSH.500".
                myHolder.countTv.setText(current.getIndex()+".");
                myHolder.priceTv.setText("KSH."+ current.getAmount());

                // Subscribed units hide the cart action and show a green price. Other units show a
                // red price and "Remove" or "Add to cart" depending on cart state. Each branch
                // sets every property it touches, so a recycled holder carries nothing over.
                if(current.isSubscribed()){
                    myHolder.addToCartTv.setVisibility(View.GONE);
                    myHolder.priceTv.setTextColor(context.getResources().getColor(R.color.mpesaGreen));
                }else{
                    myHolder.addToCartTv.setVisibility(View.VISIBLE);
                    myHolder.priceTv.setTextColor(context.getResources().getColor(R.color.redColor));

                    if(current.isCartAdded()){
                        myHolder.addToCartTv.setText("Remove");
                        myHolder.addToCartTv.setTextColor(context.getResources().getColor(R.color.redColor));
                    }else{
                        myHolder.addToCartTv.setText("Add to cart");
                        myHolder.addToCartTv.setTextColor(context.getResources().getColor(R.color.linkColor));
                    }
                }

                // Must come after myHolder is assigned above, since addFiles reads that field.
                addFiles(current.getNotes());
            } else {
                ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
            }
        }catch(Exception e){
            // Any exception while binding is logged, and the row stays as far as it got.
            Log.e("Error","-==="+e.getMessage());
        }

    }

    /**
     * Rebuilds the note rows inside the bound holder's notesParent, one inflated row per
     * LessonFile in list order. An empty list leaves the container empty.
     */
    private void addFiles(ArrayList<LessonFile> notes)
    {
        //Remove previously added files
        myHolder.notesParent.removeAllViews();

        for(final LessonFile file: notes){
            // Inflated without a parent, so the row's root layout params are dropped and addView
            // gives it default ones.
            final View view = inflater.inflate(R.layout.unit_notes_row,null);

            ((TextView)view.findViewById(R.id.title)).setText(file.getTitle());
            ((TextView)view.findViewById(R.id.description)).setText(file.getDescription());

            ImageView img = view.findViewById(R.id.img);
            // An extension containing "pdf" anywhere, such as "pdf" or ".pdf", gets the PDF icon;
            // null or any other value gets the generic document icon.
            if(file.getExtension() != null && file.getExtension().contains("pdf")){
                img.setImageResource(R.drawable.ic_doc_pdf);
            }else{
                img.setImageResource(R.drawable.ic_doc_document);
            }

            myHolder.notesParent.addView(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The download starts only when write-storage permission is held and a
                    // connection is available; with no connection an error toast is shown instead.
                    MyPermissions myPermissions = new MyPermissions(context);
                    if(myPermissions.checkWriteExternalStorage()) {
                        if(NetworkConnection.isConnectionAvailable(context)){
                            new LoadRemote(context).downLoadnotes(userLocalStore, errorTv, alertObj, 1, file);
                        }else{
                            UserFunctions.showFancyToast(context,"No Connection", FancyToast.ERROR);
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        // A null entry yields the progress view type and a non-null one a unit row.
        return (data.get(position) != null) ? VIEW_ITEM : VIEW_PROG;
    }

    /**
     * Returns 0 for a null list. As a side effect, an empty list sets emptyTv's message, chosen by
     * connectivity; emptyTv's visibility is never changed here.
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
                        emptyTv.setText("No units");
                    }else{
                        emptyTv.setText("No Internet Connection");
                    }
                }
            }
        }catch(Exception e){}

        return size;
    }

    /**
     * All three click targets share one handler, so the listener tells them apart by the view
     * passed in.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView nameTv,countTv,addToCartTv,priceTv;
        LinearLayout notesParent;

        public MyViewHolder(View view)
        {
            super(view);
            nameTv = view.findViewById(R.id.name);
            countTv = view.findViewById(R.id.count);
            addToCartTv = view.findViewById(R.id.add_to_cart);
            priceTv = view.findViewById(R.id.price);
            notesParent = view.findViewById(R.id.unit_notes);

            view.findViewById(R.id.view_unit).setOnClickListener(this);
            addToCartTv.setOnClickListener(this);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view)
        {
            try{
                // The unit is looked up by the holder's current adapter position. If no click
                // listener was set, the resulting exception is caught and the click does nothing.
                clickListener.onItemClick(view, getAdapterPosition(), data.get(getAdapterPosition()));
            }catch(Exception e){}
        }
    }

    public void setClickListener(RecyclerClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    /**
     * Replaces data with a new list holding listItem's entries. No notify call is made here, so
     * the RecyclerView shows the change only once the adapter is notified.
     */
    public void setFilter(List<Unit> listItem)
    {
        data = new ArrayList<Unit>();
        data.addAll(listItem);
    }
}
