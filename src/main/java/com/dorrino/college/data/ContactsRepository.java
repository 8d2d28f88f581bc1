/*
 * Fetches the contact list from the server, turns each JSON object into a Contact with its phone
 * numbers, caches the full list in UserLocalStore and publishes it through a LiveData. getContacts
 * returns the LiveData at once with no value; the value arrives later from the request callback. A
 * JSON parsing failure publishes the contacts parsed before it, while a request error or any other
 * exception publishes null, so observers must handle null.
 */
package com.dorrino.college.data;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.dorrino.college.common.UserFunctions;
import com.dorrino.college.common.UserLocalStore;
import com.dorrino.college.model.Contact;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsRepository {
    UserLocalStore userLocalStore;
    /**
     * Builds its own UserLocalStore from the given context; that store supplies the request
     * headers and later receives the parsed list.
     */
    public ContactsRepository(Context context){
        this.userLocalStore = new UserLocalStore(context);
    }
    public LiveData<ArrayList<Contact>> getContacts() {
        MutableLiveData<ArrayList<Contact>> results = new MutableLiveData<>();

        UserFunctions.getRequestWithHeaders("/api/v2/contacts", userLocalStore)
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            // The list is declared outside the inner try so the JSONException
                            // handler can still publish the entries read before the failure; with
                            // five entries and a malformed third, two contacts are published and
                            // nothing is cached.
                            ArrayList<Contact>  arrayList = new ArrayList<Contact>();
                            try {
                                if (response != null) {
                                    for (int i = 0; i < response.length(); i++) {
                                        JSONObject object = response.getJSONObject(i);
                                        Contact data = new Contact();
                                        List<String> phones = new ArrayList<>();
                                        // The JSON name field is stored as the office, and any
                                        // missing field becomes an empty string rather than null.
                                        data.setOffice(object.has("name") ? object.getString("name") : "");
                                        data.setLocation(object.has("location") ? object.getString("location") : "");
                                        // When phones is absent the phone list stays empty instead
                                        // of null, so each Contact gets a non-null list.
                                        JSONArray phoneList = object.has("phones") ? object.getJSONArray("phones") : null;
                                        if (phoneList !=null){
                                            for (int x=0; x<phoneList.length(); x++){
                                                phones.add(phoneList.getString(x));
                                            }
                                        }
                                        data.setPhoneNumbers(phones);
                                        arrayList.add(data);
                                    }
                                }
                                userLocalStore.storeContacts(arrayList);
                                // setValue rather than postValue requires this callback to run on
                                // the main thread.
                                results.setValue(arrayList);
                            } catch (JSONException e) {
                                results.setValue(arrayList);
                            }
                        } catch (Exception e) {
                            results.setValue(null);
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        results.setValue(null);
                    }
                });
        return results;
    }

}
