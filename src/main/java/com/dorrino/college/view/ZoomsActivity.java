/*
 * Shows the logged-in user's zoom classes in a swipe-to-refresh list, loaded as JSON from the
 * first page of a paged endpoint. onCreate wires the views and loads at once when a connection is
 * available, and a swipe refresh does the same check and load. getZooms clears the shared dataList
 * and sends an authenticated request. Each "results" entry becomes a Zoom appended to dataList,
 * and notifyDataChange then rebuilds the adapter on the main thread. showHideError and
 * showHideProgress toggle the error text, the progress dialog and the refresh spinner, and both
 * stop the spinner when they hide progress or show the error.
 */
package com.dorrino.college.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.dorrino.college.adapters.ZoomsAdapter;
import com.dorrino.college.common.NetworkConnection;
import com.dorrino.college.common.UserFunctions;
import com.dorrino.college.common.UserLocalStore;
import com.dorrino.college.enums.Constants;
import com.dorrino.college.model.Log;
import com.dorrino.college.model.Zoom;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZoomsActivity extends BaseActivity {
    private Context context;
    private RecyclerView recyclerView;
    private TextView emptyTv, errorTv;
    private UserLocalStore userLocalStore;
    private SwipeRefreshLayout swipeContainer;
    private ZoomsAdapter adapter;
    /**
     * The one list handed to every adapter that updateAdapter builds; getZooms clears and refills
     * it in place rather than replacing it.
     */
    private ArrayList<Zoom> dataList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        setContentView(R.layout.activity_orders);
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
                    getZooms();
                } else {
                    showHideError(true);
                }
            }
        });
        UserFunctions.setSwipeColors(swipeContainer);

        // An adapter over the still-empty list is attached before any load, so the list and
        // emptyTv are wired even when the device starts offline.
        updateAdapter();

        // Offline at start only shows the error text; no request is made until a later swipe
        // refresh finds a connection.
        if (!NetworkConnection.isConnectionAvailable(context)) {
            showHideError(true);
        } else {
            getZooms();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigation takes the same exit path as a back press and then still falls through
            // to the superclass.
            backfunction();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so no items are added to the menu.
        return true;
    }

    @Override
    public void onBackPressed() {
        backfunction();
    }

    private void backfunction() {
        UserFunctions.finishMyUpDownActivity(this);
    }

    private void updateAdapter() {
        // A new ZoomsAdapter is built on every call, over the same dataList and emptyTv, and
        // replaces the RecyclerView's current adapter.
        adapter = new ZoomsAdapter(context, emptyTv, dataList);
        recyclerView.setAdapter(adapter);
    }

    public void notifyDataChange() {
        if (recyclerView != null) {
            // The rebuild is posted to the main looper, so this can be called from a network
            // callback; it is skipped while recyclerView has not yet been found.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    updateAdapter();
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    private void showHideError(boolean show) {
        // The refresh spinner is stopped whether the error is shown or hidden; showing it also
        // cancels the progress dialog so a failed load doesn't leave the dialog on screen.
        swipeContainer.setRefreshing(false);
        if (show) {
            errorTv.setVisibility(View.VISIBLE);
            UserFunctions.cancelCustomProgressDialog();
        } else
            errorTv.setVisibility(View.GONE);
    }

    private void showHideProgress(boolean show, String msg) {
        if (show) {
            errorTv.setVisibility(View.GONE);
            UserFunctions.showCustomProgressDialog(this, msg, false);
        } else {
            UserFunctions.cancelCustomProgressDialog();
            // Hiding progress re-checks connectivity, so a connection lost during the request
            // still ends with the error text visible.
            if (!NetworkConnection.isConnectionAvailable(context))
                showHideError(true);
            swipeContainer.setRefreshing(false);
        }
    }

    /*Get zoom classes*/
    private void getZooms() {
        if (NetworkConnection.isConnectionAvailable(context)) {
            // Without a logged-in user no request is sent and the login activity is started
            // instead, leaving dataList and the views as they were.
            if (userLocalStore.isUserLoggedIn()) {
                showHideProgress(true, "Loading Your Zoom Classes...");
                // Clearing before the request makes each response replace the previous entries
                // instead of appending to them.
                dataList.clear();

                // Only page 1 is requested, sized by RESULT_COUNT; if that were 20 the path would
                // be "/api/v2/zooms?page=1&show=20".
                String URI = "/api/v2/zooms?page=1&show=" + Constants.RESULT_COUNT.getIntValue();
                Log.e("URI==", URI);

                errorTv.setVisibility(View.GONE);

                UserFunctions.getRequestWithHeaders(URI, userLocalStore).getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        //handle result
                        Log.e("ff=" + response.length() + " GGG DETAILS=", "=" + response);

                        try {
                            // Progress is hidden before parsing starts, so a parse failure below
                            // still leaves the dialog closed.
                            showHideProgress(false, null);

                            //get results array
                            JSONArray jsonArray = null;
                            // A response without "results" leaves jsonArray null, adds no items,
                            // and still refreshes the list as empty.
                            if (response.has("results")) {
                                jsonArray = response.getJSONArray("results");
                            }
                            if (jsonArray != null) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Zoom item = new Zoom();
                                    JSONObject jObj = jsonArray.getJSONObject(i);

                                    // The index is 1-based by position in this response, so the
                                    // third entry gets 3.
                                    item.setIndex(i + 1);
                                    item.setId(UserFunctions.getIntFromJson(jObj, "id"));
                                    item.setZoomUrl(UserFunctions.getStringFromJson(jObj, "zoom_url"));
                                    item.setMeetingId(UserFunctions.getStringFromJson(jObj, "meeting_id"));
                                    item.setLessonDate(UserFunctions.getStringFromJson(jObj, "lesson_time"));
                                    item.setPassCode(UserFunctions.getStringFromJson(jObj, "passcode"));
                                    item.setLesson(UserFunctions.getStringFromJson(jObj, "title"));

                                    dataList.add(item);
                                }
                            }

                            notifyDataChange();

                        } catch (Exception e1) {
                            // A parse failure shows the error text and refreshes with whatever
                            // items were added before the exception.
                            Log.e("Error Code 1", "=" + e1.getMessage());
                            showHideError(true);
                            notifyDataChange();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.e("Error Code", "=" + error.getErrorCode());
                        Log.e("Body", "=" + error.getErrorBody());

                        showHideError(true);
                        // After the generic error state is set, the error text is filled from the
                        // ANError details.
                        UserFunctions.showError(errorTv, context, error);
                        notifyDataChange();
                    }
                });
            } else
                UserFunctions.startLoginActivity(context);
        } else {
            // Offline, the list is emptied and redrawn before the error text is shown.
            dataList.clear();
            notifyDataChange();

            showHideError(true);
        }
    }
}
