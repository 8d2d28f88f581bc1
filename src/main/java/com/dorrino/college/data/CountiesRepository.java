/*
 * Supplies the county list, serving it from UserLocalStore when the cache holds a non-empty list
 * and otherwise fetching it from the server, reading id and county_name into County objects and
 * caching the result. getCounties returns a LiveData that already holds a value on the cached path
 * and gets one later from the callback on the network path. Parsing failures publish the partial
 * list; request errors or other exceptions publish null.
 */
package com.dorrino.college.data;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.dorrino.college.common.UserFunctions;
import com.dorrino.college.common.UserLocalStore;
import com.dorrino.college.model.County;
import com.dorrino.college.model.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountiesRepository {
    UserLocalStore userLocalStore;
    public CountiesRepository(Context context){
        this.userLocalStore = new UserLocalStore(context);
    }
    public LiveData<ArrayList<County>> getCounties() {
        MutableLiveData<ArrayList<County>> results = new MutableLiveData<>();
        ArrayList<County> countyArrayList = userLocalStore.getCounties();
        // Only a non-null, empty cache triggers a fetch; a null cache goes to the else branch and
        // publishes null without a request. An empty server response is stored as an empty list,
        // so the next call fetches again.
        if (countyArrayList != null && countyArrayList.size() < 1) {
            UserFunctions.getRequestWithHeaders("/api/v2/counties", userLocalStore)
                    .getAsJSONArray(new JSONArrayRequestListener() {
                        @Override
                        public void onResponse(JSONArray response) {
                            Log.e("Bosy", "=" + response);
                            try {
                                ArrayList<County> arrayList = new ArrayList<County>();
                                try {
                                    if (response != null) {
                                        for (int i = 0; i < response.length(); i++) {
                                            JSONObject object = response.getJSONObject(i);
                                            County data = new County();
                                            // A missing id defaults to 0 and a missing county_name
                                            // to an empty string.
                                            data.setId((object.has("id") ? object.getInt("id") : 0));
                                            data.setName((object.has("county_name") ? object.getString("county_name") : ""));
                                            arrayList.add(data);
                                        }
                                    }
                                    // Storing here lets later calls take the cached branch once
                                    // the list is non-empty; this step is skipped when parsing
                                    // throws.
                                    userLocalStore.storeCounties(arrayList);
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
        }
        else{
            // On this path the value is set before the LiveData is returned, so an observer sees
            // it as soon as it attaches.
            results.setValue(countyArrayList);
        }
        return results;
    }
}
