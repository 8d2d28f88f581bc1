/*
 * Loads the items of one order from the server and publishes them as OrderItem objects through a
 * LiveData returned before the request finishes. Each item gets a one-based display index from its
 * position in the response, along with its id, name, amount and type name. A JSON parsing failure
 * publishes the items read so far and a request error publishes null; nothing is cached locally.
 */
package com.dorrino.college.data;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.dorrino.college.common.UserFunctions;
import com.dorrino.college.common.UserLocalStore;
import com.dorrino.college.model.OrderItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderItemsRepository {
    private UserLocalStore userLocalStore;
    public OrderItemsRepository(Context context) {
        this.userLocalStore = new UserLocalStore(context);
    }
    /**
     * The order id is inserted into the request path, so each call makes its own request and
     * returns a new LiveData.
     */
    public LiveData<ArrayList<OrderItem>> getOrderItems(long orderId) {
        MutableLiveData<ArrayList<OrderItem>> results = new MutableLiveData<>();
        UserFunctions.getRequestWithHeaders("/api/v2/orders/"+orderId+"/items", userLocalStore)
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            ArrayList<OrderItem>  arrayList = new ArrayList<OrderItem>();
                            try {
                                if (response != null) {
                                    for (int i = 0; i < response.length(); i++) {
                                        JSONObject object = response.getJSONObject(i);
                                        OrderItem data = new OrderItem();
                                        // The index comes from the array position, not from the
                                        // server: the third element gets index 3.
                                        data.setIndex(i+1);
                                        // The id is read as a long, and a missing id becomes 0.
                                        data.setId((object.has("id") ? object.getLong("id") : 0));
                                        data.setName(UserFunctions.getStringFromJson(object,"item_name"));
                                        data.setAmount(UserFunctions.getStringFromJson(object,"amount"));
                                        data.setType(UserFunctions.getStringFromJson(object,"item_type_name"));
                                        arrayList.add(data);
                                    }
                                }
                                results.setValue(arrayList);
                            } catch (JSONException e) {
                                results.setValue(arrayList);
                            }
                        }catch (Exception e){}
                    }

                    @Override
                    public void onError(ANError anError) {
                        // A failed request publishes null, telling it apart from an order with no
                        // items, which publishes an empty list.
                        results.setValue(null);
                    }
                });
        return results;
    }
}
