/*
 * Fetches the exam list from the server and publishes it as Exam objects holding id and name,
 * through a LiveData returned before the request completes. Unlike the contact and county lookups,
 * the parsed list is not cached in UserLocalStore, so each call makes a new request and returns a
 * new LiveData.
 */
package com.dorrino.college.data;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.dorrino.college.common.UserFunctions;
import com.dorrino.college.common.UserLocalStore;
import com.dorrino.college.model.Exam;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamsRepository {
    private UserLocalStore userLocalStore;
    public ExamsRepository(Context context) {
        this.userLocalStore = new UserLocalStore(context);
    }
    public LiveData<ArrayList<Exam>> getExams() {
        MutableLiveData<ArrayList<Exam>> results = new MutableLiveData<>();

        UserFunctions.getRequestWithHeaders("/api/v2/exams", userLocalStore)
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            // Declared outside the inner try so a JSONException part way through
                            // still publishes the exams read so far; a bad second element yields a
                            // one-item list.
                            ArrayList<Exam>  arrayList = new ArrayList<>();
                            try {
                                if (response != null) {
                                    for (int i = 0; i < response.length(); i++) {
                                        JSONObject object = response.getJSONObject(i);
                                        Exam data = new Exam();
                                        // An absent id becomes 0 and an absent name an empty
                                        // string.
                                        data.setId((object.has("id") ? object.getInt("id") : 0));
                                        data.setName((object.has("name") ? object.getString("name") : ""));
                                        arrayList.add(data);
                                    }
                                }
                                results.setValue(arrayList);
                            } catch (JSONException e) {
                                results.setValue(arrayList);
                            }
                        }catch (Exception e){
                            results.setValue(null);
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // A failed request is reported the same way as an unexpected exception, by
                        // publishing null.
                        results.setValue(null);
                    }
                });
        return results;
    }
}
