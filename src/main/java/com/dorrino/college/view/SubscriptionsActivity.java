/*
 * Lists the user's unit and lesson subscriptions fetched from the /api/v2/subscriptions endpoint.
 * onCreate first attaches an adapter over an empty list, then fetches if a connection is
 * available, and pull-to-refresh repeats the fetch. getSubscriptions shows a progress dialog. On a
 * response it clears dataList, fills it from the "units" array and then the "lessons" array, and
 * rebuilds the adapter. showHideProgress and showHideError share the error view and the swipe
 * spinner, so the fetch paths stop the spinner when they finish.
 */
package com.dorrino.college.view;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.dorrino.college.R;
import com.dorrino.college.adapters.SubscriptionsAdapter;
import com.dorrino.college.common.NetworkConnection;
import com.dorrino.college.common.UserFunctions;
import com.dorrino.college.common.UserLocalStore;
import com.dorrino.college.model.Log;
import com.dorrino.college.model.Subscription;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubscriptionsActivity extends BaseActivity {

    private TextView errorTv;
    private TextView emptyTv;
    private UserLocalStore userLocalStore;
    private RecyclerView recyclerView;
    private Context context;

    /**
     * Filled in place by getSubscriptions and handed to each new adapter. It is cleared before
     * each parse, so repeated refreshes do not duplicate rows.
     */
    private ArrayList<Subscription> dataList = new ArrayList<>();
    private SubscriptionsAdapter adapter;

    private SwipeRefreshLayout swipeContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // load basic UI
        setContentView(R.layout.activity_subscriptions);
        UserFunctions.startMyUpDownActivity(this);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.dynamic_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        UserFunctions.setRecyclerAnimation(recyclerView, context);

        emptyTv = findViewById(R.id.empty_list_text);
        errorTv = findViewById(R.id.error);

        userLocalStore = new UserLocalStore(context);

        swipeContainer = findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NetworkConnection.isConnectionAvailable(context)) {
                    getSubscriptions();
                }else{
                    showHideError(true);
                }
            }
        });

        UserFunctions.setSwipeColors(swipeContainer);
        // Attaches an adapter over the still-empty list, so the RecyclerView has one before the
        // fetch completes.
        updateAdapter();

        if (!NetworkConnection.isConnectionAvailable(context)) {
            showHideError(true);
        }else {
            getSubscriptions();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle the Home/Up button like the back button
        if (item.getItemId() == android.R.id.home) {
            backfunction();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onBackPressed() {
        backfunction();
    }

    private void backfunction(){
        UserFunctions.finishMyUpDownActivity(this);
    }


    /**
     * Creates a new SubscriptionsAdapter on each call rather than notifying the existing one, and
     * passes emptyTv along with the list.
     */
    private void updateAdapter() {
        adapter = new SubscriptionsAdapter(context, emptyTv, dataList);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Stops the swipe spinner on every call. Showing the error also cancels any progress dialog.
     */
    private void showHideError(boolean show) {
        swipeContainer.setRefreshing(false);
        if (show) {
            errorTv.setVisibility(View.VISIBLE);
            UserFunctions.cancelCustomProgressDialog();
        } else {
            errorTv.setVisibility(View.GONE);
        }
    }

    /**
     * Hiding the progress also checks the connection again and shows the error if it dropped while
     * loading. The text is used only when showing.
     */
    private void showHideProgress(boolean show, String text) {
        if (show) {
            errorTv.setVisibility(View.GONE);
            UserFunctions.showCustomProgressDialog(this, text, false);
        } else {
            UserFunctions.cancelCustomProgressDialog();
            if (!NetworkConnection.isConnectionAvailable(context)) {
                showHideError(true);
            }
            swipeContainer.setRefreshing(false);
        }
    }

    private void getSubscriptions() {
        if (NetworkConnection.isConnectionAvailable(context)) {
            showHideProgress(true, "Loading Subscriptions...");
            String url = "/api/v2/subscriptions";
            Log.e("URI==", "" + url);
            errorTv.setVisibility(View.GONE);

            UserFunctions.getRequestWithHeaders(url, userLocalStore)
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("ff=" + response.length() + " GGG DETAILS=", "=" + response);
                            try {
                                int i;

                                // The progress dialog is closed before parsing, so a parse failure
                                // below still leaves no dialog open.
                                showHideProgress(false, null);
                                dataList.clear();
                                JSONArray unitSubscriptions = null;
                                // Either array may be absent. A missing key leaves it null, and
                                // its loop is skipped.
                                if (response.has("units"))
                                    unitSubscriptions = response.getJSONArray("units");
                                if (unitSubscriptions != null) {
                                    for (i = 0; i < unitSubscriptions.length(); i++) {
                                        Subscription subscription = new Subscription();
                                        JSONObject unitSubscription = unitSubscriptions.getJSONObject(i);

                                        // The index is 1-based in list order, so the units get 1
                                        // to n.
                                        subscription.setIndex(i+1);
                                        subscription.setDateCreated(unitSubscription.has("created_at")?unitSubscription.getString("created_at"):"");
                                        // Each field falls back to a default when its key is
                                        // missing: empty text, id 0, cost "0" or status 0.
                                        subscription.setId(unitSubscription.has("id")?unitSubscription.getInt("id"):0);
                                        subscription.setTitleOne(unitSubscription.has("unit_title")?unitSubscription.getString("unit_title"):"");
                                        subscription.setCost(unitSubscription.has("subscription_cost")?unitSubscription.getString("subscription_cost"):"0");
                                        subscription.setStatus(unitSubscription.has("subscription_status")?unitSubscription.getInt("subscription_status"):0);
                                        dataList.add(subscription);
                                    }
                                }
                                JSONArray lessonSubscriptions = null;
                                if (response.has("lessons"))
                                    lessonSubscriptions = response.getJSONArray("lessons");
                                if (lessonSubscriptions != null) {
                                    // lesson entries are numbered after the unit entries
                                    int index = dataList.size();
                                    for (i = 0; i < lessonSubscriptions.length(); i++) {
                                        Subscription subscription = new Subscription();
                                        JSONObject lessonSubscription = lessonSubscriptions.getJSONObject(i);

                                        // Example: with 3 units, index is 3, so the first lesson
                                        // gets 3+0+1 = 4.
                                        subscription.setIndex(index+i+1);
                                        subscription.setDateCreated(lessonSubscription.has("created_at")?lessonSubscription.getString("created_at"):"");
                                        subscription.setId(lessonSubscription.has("id")?lessonSubscription.getInt("id"):0);
                                        // Lessons set both the unit title (titleOne) and the
                                        // lesson title (titleTwo), while units set only titleOne.
                                        subscription.setTitleOne(lessonSubscription.has("unit_title")?lessonSubscription.getString("unit_title"):"");
                                        subscription.setTitleTwo(lessonSubscription.has("lesson_title")?lessonSubscription.getString("lesson_title"):"");
                                        subscription.setCost(lessonSubscription.has("subscription_cost")?lessonSubscription.getString("subscription_cost"):"0");
                                        subscription.setStatus(lessonSubscription.has("subscription_status")?lessonSubscription.getInt("subscription_status"):0);
                                        dataList.add(subscription);
                                    }
                                }
                                updateAdapter();
                                Log.e("Error Code 1", "=" + dataList.size());
                            } catch (Exception e) {
                                // A JSON error part-way through leaves the rows parsed so far in
                                // dataList, and they are still shown alongside the error text.
                                Log.e("Error Code 1", "=" + e.getMessage());
                                showHideError(true);
                                updateAdapter();
                            }
                        }

                        @Override
                        public void onError(ANError error) {
                            // On a failed request the error view shows the message from the
                            // ANError. The adapter is rebuilt over the unchanged list, because
                            // dataList is cleared only in onResponse.
                            Log.e("Error Code", "=" + error.getErrorCode());
                            Log.e("Body", "=" + error.getErrorBody());
                            showHideError(true);
                            UserFunctions.showError(errorTv, context, error);
                            updateAdapter();
                        }
                    });
        } else {
            // Offline, the old rows are dropped and the empty list is shown together with the
            // error text.
            dataList.clear();
            updateAdapter();
            showHideError(true);
        }
    }
}
