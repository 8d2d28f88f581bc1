package com.dorrino.college.adapters;

import android.content.Context;
import android.text.Spannable;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrino.college.R;
import com.dorrino.college.common.UserFunctions;
import com.dorrino.college.model.Contact;
import com.dorrino.college.model.RecyclerClickListener;
import com.dorrino.college.view.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
Adapter for showing the offices where the learners can be contacted.
 */

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.MyViewHolder> {

    private LayoutInflater inflater;
    private List<Contact> data = Collections.emptyList();
    private Contact current;
    private String searchString, locationNanme, officeNanme;
    private Spannable spanString;
    private int startPos, endPos;
    private RecyclerClickListener clickListener;

    public ContactsAdapter(Context context, List<Contact> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ContactsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent,
                                                           int viewType) {

        // create a new view
        View view = inflater.inflate(R.layout.single_row_contact, parent, false);
        ContactsAdapter.MyViewHolder holder = new ContactsAdapter.MyViewHolder(view);

        return holder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ContactsAdapter.MyViewHolder holder, int position) {
        // Get element from your dataset at this position and replace the contents of the view
        // with that element
        current = data.get(position);
        searchString = MainActivity.searchText != null ? MainActivity.searchText.toLowerCase() : "";

        locationNanme = current.getLocation().toLowerCase();
        officeNanme = current.getOffice().toLowerCase();

        if (searchString != null && officeNanme.contains(searchString)) {
            startPos = officeNanme.indexOf(searchString);
            endPos = startPos + searchString.length();
            spanString = Spannable.Factory.getInstance().newSpannable(current.getOffice());
            spanString.setSpan(UserFunctions.highLightSpan(), startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.office.setText(spanString);
        } else {
            holder.office.setText(current.getOffice());
        }

        if (current.getLocation().length() > 0) {
            holder.location.setVisibility(View.VISIBLE);
            if (searchString != null && locationNanme.contains(searchString)) {
                startPos = locationNanme.indexOf(searchString);
                endPos = startPos + searchString.length();
                spanString = Spannable.Factory.getInstance().newSpannable(current.getLocation());
                spanString.setSpan(UserFunctions.highLightSpan(), startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.location.setText(spanString);
            } else {
                holder.location.setText(current.getLocation());
            }
        } else {
            holder.location.setVisibility(View.GONE);
        }

        // Remove all view from the contacts layout and add the contacts
        holder.contacts.removeAllViews();
        for (String phoneNumber : current.getPhoneNumbers()) {
            holder.contacts.addView(addPhoneNumbers(phoneNumber));
        }

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return data.size();
    }

    // creates a text view for a new phone number
    private TextView addPhoneNumbers(String phoneNumber) {
        TextView contactText = (TextView) inflater.inflate(R.layout.phone_text_view, null, false);
        contactText.setText(phoneNumber);

        return contactText;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    class MyViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        TextView office, location;
        LinearLayout contacts;


        public MyViewHolder(View itemView) {
            // itemView is required to pass to the base class' constructor as
            // well
            super(itemView);

            office = itemView.findViewById(R.id.office_name);
            location = itemView.findViewById(R.id.office_location);
            contacts = itemView.findViewById(R.id.contacts);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                clickListener.onItemClick(v, getAdapterPosition(), data.get(getAdapterPosition()));    // Invoke the recycler view listener.
        }
    }

    // Assign the listener notified when an item is clicked.
    public void setClickListener(RecyclerClickListener clickListener) {
        this.clickListener = clickListener;
    }

    // Used to search the recycler view locally.
    public void setFilter(List<Contact> newList) {
        data = new ArrayList<>();
        data.addAll(newList);
    }
}
