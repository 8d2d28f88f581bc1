/*
 * Shows a contact list loaded through a ContactsViewModel and places calls from it. onCreateView
 * binds an empty adapter, then onActivityCreated subscribes to the view model's live data and
 * starts a load only when a connection is available. Each update replaces dataList when it is
 * non-null and rebuilds the adapter. Tapping a contact dials its only number, opens a call dialog
 * when it has several, or shows a toast when it has none.
 */
package com.dorrino.college.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrino.college.R;
import com.dorrino.college.adapters.ContactsAdapter;
import com.dorrino.college.common.NetworkConnection;
import com.dorrino.college.common.UserFunctions;
import com.dorrino.college.enums.AlertType;
import com.dorrino.college.model.AlertDialogue;
import com.dorrino.college.model.Contact;
import com.dorrino.college.model.RecyclerClickListener;
import com.dorrino.college.viewmodel.ContactsViewModel;

import java.util.ArrayList;

public class ContactsFragment extends Fragment implements RecyclerClickListener<Contact>, AlertDialogue {
    private RecyclerView recyclerView;
    private ContactsViewModel contactsViewModel;
    /**
     * These are static, so the list and adapter are shared by every instance of this fragment.
     * onCreateView resets the list to empty each time a view is built.
     */
    private static ArrayList<Contact> dataList;
    private TextView errorTextTV;
    private View mProgress, progressParent;
    private boolean isloading = false;
    private Activity context;
    private static ContactsAdapter adapter;
    /**
     * Set to this fragment so the adapter reports taps back to onItemClick.
     */
    private RecyclerClickListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_all_files_simple, container, false);
        context = getActivity();
        listener = this;
        dataList = new ArrayList<>();

        recyclerView = rootView.findViewById(R.id.dynamic_list);
        errorTextTV = rootView.findViewById(R.id.error);
        mProgress = rootView.findViewById(R.id.circularProgressbar);
        // Binding an empty adapter right away keeps the list blank until data arrives.
        updateAdapter();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        contactsViewModel = ViewModelProviders.of(this).get(ContactsViewModel.class);
        // Observing with the view lifecycle owner stops updates once the view is destroyed, so the
        // callback only runs while the views it touches exist.
        contactsViewModel.getContactsLiveData().observe(getViewLifecycleOwner(), new Observer<ArrayList<Contact>>() {
            @Override
            public void onChanged(ArrayList<Contact> contacts) {
                isloading = false;

                // A null value shows the error view and keeps the previous dataList. Any list,
                // even an empty one, replaces it. The adapter is rebuilt in both cases.
                if (contacts != null) {
                    dataList = contacts;
                    showHideProgress(false);
                } else {
                    showHideError(true);
                }
                updateAdapter();
            }

        });

        // When offline no load is started, so the observer fires only if the view model already
        // holds a value.
        if (NetworkConnection.isConnectionAvailable(context)) {
            showHideProgress(true);
            isloading = true;
            contactsViewModel.loadContacts();
        } else {
            showHideError(true);
        }

    }

    /**
     * Hiding the spinner also reveals the error view if the connection dropped during the load.
     */
    private void showHideProgress(boolean show) {
        isloading = show;
        if (show) {
            mProgress.setVisibility(View.VISIBLE);
            errorTextTV.setVisibility(View.GONE);
        } else {
            mProgress.setVisibility(View.GONE);
            if (!NetworkConnection.isConnectionAvailable(context)) {
                showHideError(true);
            }
        }
    }

    /**
     * Showing the error always hides the spinner, so this path never leaves both visible.
     */
    private void showHideError(boolean show) {
        if (show) {
            errorTextTV.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.GONE);
        } else {
            errorTextTV.setVisibility(View.GONE);
        }
    }

    private void updateAdapter() {
        adapter = new ContactsAdapter(context, dataList);
        recyclerView.setAdapter(adapter);
        adapter.setClickListener(listener);
    }

    /**
     * Copies the array into a new list, one entry per number, keeping the array's order.
     */
    private Contact createContact(String name, String title, String[] contacts) {
        ArrayList<String> phoneNumbers = new ArrayList<String>();
        for (String number : contacts) {
            phoneNumbers.add(number);
        }

        return new Contact(name, title, phoneNumbers);
    }

    @Override
    public void onItemClick(View view, int position, Contact object) {
        // Exactly one number dials at once; two or more open the "Call Us" dialog with the whole
        // list.
        if (object.getPhoneNumbers().size() == 1) {
            UserFunctions.makeCall(context, object.getPhoneNumbers().get(0));
        } else if (object.getPhoneNumbers().size() > 1) {
            UserFunctions.showCallUsDialogue("Call Us", context, object.getPhoneNumbers());
        } else {
            UserFunctions.showLongToast(context, "Sorry, No contacts provided !");
        }
    }

    @Override
    public void alertCallBack(int actionId) {

    }

    @Override
    public void alertCallBack(int actionId, String number) {
        // Only MAKE_CALL actions dial the number passed back; other action ids are ignored.
        if (actionId == AlertType.MAKE_CALL.getValue()) {
            UserFunctions.makeCall(context, number);
        }
    }

}
