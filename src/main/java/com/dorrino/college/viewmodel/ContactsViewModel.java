/*
 * Gives screens a single contacts LiveData that stays the same object across loads. Each
 * loadContacts call fetches a LiveData from ContactsRepository and attaches it as a source of the
 * mediator, which forwards its value to observers.
 */
package com.dorrino.college.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.dorrino.college.data.ContactsRepository;
import com.dorrino.college.model.Contact;

import java.util.ArrayList;

public class ContactsViewModel extends AndroidViewModel {

    private MediatorLiveData<ArrayList<Contact>> contactLiveData;
    private ContactsRepository contactsRepository;

    public ContactsViewModel(@NonNull Application application) {
        super(application);

        contactLiveData = new MediatorLiveData<>();
        // The repository is built from the application's base context, not an activity.
        contactsRepository = new ContactsRepository(application.getBaseContext());
    }

    public void loadContacts() {
        final LiveData<ArrayList<Contact>> repoLiveData = contactsRepository.getContacts();
        contactLiveData.addSource(repoLiveData, new Observer<ArrayList<Contact>>() {
            @Override
            public void onChanged(@Nullable ArrayList<Contact> contacts) {
                contactLiveData.setValue(contacts);
                // Detaching inside the observer makes each load one-shot: only the first value
                // from that repository LiveData is forwarded, and later ones are ignored.
                contactLiveData.removeSource(repoLiveData);
            }
        });
    }

    public LiveData<ArrayList<Contact>> getContactsLiveData() {
        return contactLiveData;
    }
}
