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
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.dorrino.college.R;
import com.dorrino.college.adapters.OrdersAdapter;
import com.dorrino.college.common.NetworkConnection;
import com.dorrino.college.common.UserFunctions;
import com.dorrino.college.common.UserLocalStore;
import com.dorrino.college.model.Log;
import com.dorrino.college.model.Order;
import com.dorrino.college.model.RecyclerClickListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrdersActivity extends BaseActivity implements RecyclerClickListener<Order> {
    private Context context;
    private RecyclerView recyclerView;
    private TextView emptyTv, errorTv;
    private UserLocalStore userLocalStore;
    private SwipeRefreshLayout swipeContainer;
    private OrdersAdapter adapter;
    private ArrayList<Order> dataList = new ArrayList<>();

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
                    getOrders();
                } else {
                    showHideError(true);
                }
            }
        });
        UserFunctions.setSwipeColors(swipeContainer);

        updateAdapter();

        if (!NetworkConnection.isConnectionAvailable(context)) {
            showHideError(true);
        } else {
            getOrders();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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

    private void backfunction() {
        UserFunctions.finishMyUpDownActivity(this);
    }

    private void updateAdapter() {
        adapter = new OrdersAdapter(context, emptyTv, dataList);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    private void showHideError(boolean show) {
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
            if (!NetworkConnection.isConnectionAvailable(context))
                showHideError(true);
            swipeContainer.setRefreshing(false);
        }
    }

    /*Get the student's orders, newest first*/
    private void getOrders() {
        if (userLocalStore.isUserLoggedIn()) {
            showHideProgress(true, "Loading Your Orders...");
            errorTv.setVisibility(View.GONE);

            UserFunctions.getRequestWithHeaders("/api/v2/orders", userLocalStore).getAsJSONArray(new JSONArrayRequestListener() {
                @Override
                public void onResponse(JSONArray response) {
                    Log.e("ff=" + response.length() + " GGG ORDERS=", "=" + response);
                    try {
                        showHideProgress(false, null);
                        dataList.clear();
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject jObj = response.getJSONObject(i);
                            Order order = new Order();

                            order.setIndex(i + 1);
                            order.setId(jObj.has("id") ? jObj.getLong("id") : 0);
                            order.setOrderNo(UserFunctions.getStringFromJson(jObj, "order_no"));
                            order.setAmount(UserFunctions.getIntFromJson(jObj, "amount"));
                            order.setDateCreated(UserFunctions.getStringFromJson(jObj, "created_at"));
                            order.setDueDate(UserFunctions.getStringFromJson(jObj, "due_date"));
                            order.setStatus(UserFunctions.getStringFromJson(jObj, "status"));
                            order.setStudentName(UserFunctions.getStringFromJson(jObj, "student_name"));

                            dataList.add(order);
                        }
                        updateAdapter();
                    } catch (Exception e1) {
                        Log.e("Error Code 1", "=" + e1.getMessage());
                        showHideError(true);
                        updateAdapter();
                    }
                }

                @Override
                public void onError(ANError error) {
                    Log.e("Error Code", "=" + error.getErrorCode());
                    Log.e("Body", "=" + error.getErrorBody());

                    showHideError(true);
                    UserFunctions.showError(errorTv, context, error);
                    updateAdapter();
                }
            });
        } else
            UserFunctions.startLoginActivity(context);
    }

    @Override
    public void onItemClick(View view, int position, Order order) {
        UserFunctions.startViewOrderActivity(context, order);
    }
}
