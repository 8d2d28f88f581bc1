/*
 * Shows one order's header and its line items. The order comes from a Serializable intent extra
 * and fills the number, amount, dates and a color-coded status. The items are fetched through an
 * activity-scoped OrderItemsViewModel, whose LiveData observer replaces the list and rebuilds the
 * adapter. The isloading flag is set when a load starts and cleared by the observer or by
 * showHideError. Both the first load and swipe reloads need an order and a network connection.
 */
package com.dorrino.college.view;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorrino.college.R;
import com.dorrino.college.adapters.OrderItemsAdapter;
import com.dorrino.college.common.NetworkConnection;
import com.dorrino.college.common.UserFunctions;
import com.dorrino.college.common.UserLocalStore;
import com.dorrino.college.model.Order;
import com.dorrino.college.model.OrderItem;
import com.dorrino.college.viewmodel.OrderItemsViewModel;

import java.util.ArrayList;

public class ViewOrderActivity extends BaseActivity {

    private Context context;
    private ArrayList<OrderItem> orderItems = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView orderTv, amountTv, orderDateTv, dueDateTv, statusTv, emptyTv, errorTv;
    private UserLocalStore userLocalStore;
    private SwipeRefreshLayout swipeContainer;
    private OrderItemsAdapter orderItemsAdapter;
    /**
     * True while a load started by this screen is pending; cleared by the observer, showHideError
     * or showHideProgress(false).
     */
    private boolean isloading = false;
    private OrderItemsViewModel orderItemsViewModel;
    private Order order;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        userLocalStore = new UserLocalStore(context);


        setContentView(R.layout.activity_view_order);
        UserFunctions.startMyUpDownActivity(ViewOrderActivity.this);


        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Get extras
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without an order the header stays blank, no load is made, and the error view is
            // shown.
            order = (Order) extras.getSerializable("order");
        }


        recyclerView = findViewById(R.id.dynamic_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        emptyTv = findViewById(R.id.empty_list_text);
        errorTv = findViewById(R.id.error);

        orderTv = findViewById(R.id.order_number);
        amountTv = findViewById(R.id.amount);
        orderDateTv = findViewById(R.id.order_date);
        statusTv = findViewById(R.id.status);
        dueDateTv = findViewById(R.id.due_date);


        if (order != null) {

            orderTv.setText(order.getOrderNo());
            amountTv.setText(order.getAmountString());
            orderDateTv.setText(order.getDateCreated());
            statusTv.setText(order.getStatus());
            dueDateTv.setText(order.getDueDate());

            // Putting the literal first means a null status simply matches nothing. For example,
            // "expired" turns red, "Completed" turns green, and "PENDING" gets the neutral color.
            if ("CANCELLED".equalsIgnoreCase(order.getStatus())
                    || "EXPIRED".equalsIgnoreCase(order.getStatus())
                    ) {
                statusTv.setTextColor(context.getResources().getColor(R.color.mpesaRedColor));

            } else if ("COMPLETED".equalsIgnoreCase(order.getStatus())
            ) {
                statusTv.setTextColor(context.getResources().getColor(R.color.mpesaGreen));
            } else {
                statusTv.setTextColor(context.getResources().getColor(R.color.fieldBoarder));

            }


        }


        swipeContainer = findViewById(R.id.swipeContainer);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // If any condition fails, including a load still pending, the spinner stops, the
                // error is shown and isloading is reset by showHideError.
                if (order != null && !isloading && NetworkConnection.isConnectionAvailable(context)) {
                    // The result is delivered to the observer registered in onCreate, not returned
                    // here.
                    orderItemsViewModel.loadOrderItems(order.getId());
                } else {
                    swipeContainer.setRefreshing(false);
                    showHideError(true);
                }

            }
        });
        // Configure the refreshing colors
        UserFunctions.setSwipeColors(swipeContainer);

        // The first adapter is built over the empty list, so the list shows its empty state before
        // any data arrives.
        updateAdapter();

        // The ViewModel is scoped to this activity, so it survives configuration changes for as
        // long as the activity does.
        orderItemsViewModel = ViewModelProviders.of(this).get(OrderItemsViewModel.class);
        // Create the observer which updates the UI.
        final Observer<ArrayList<OrderItem>> observer = new Observer<ArrayList<OrderItem>>() {
            @Override
            public void onChanged(ArrayList<OrderItem> loadedItems) {
                // Update the UI,
                isloading = false;
                swipeContainer.setRefreshing(false);
                // A null result is treated as a failed load and shows the error.
                if (loadedItems != null) {
                    showHideProgress(false);
                    errorTv.setVisibility(View.GONE);
                    orderItems = loadedItems;
                    updateAdapter();

                } else {
                    showHideError(true);
                }

            }
        };
        // Observing starts before the first load request, so the result is delivered to this
        // observer.
        orderItemsViewModel.getOrderItemsLiveData().observe(this, observer);


        if (order != null && NetworkConnection.isConnectionAvailable(context)) {
            showHideProgress(true);
            isloading = true;
            orderItemsViewModel.loadOrderItems(order.getId());
        } else {
            showHideError(true);
        }


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating shows no menu items beyond the Up button.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                cancelled();
                break;


        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        cancelled();
    }

    public void updateAdapter() {

        try {

            orderItemsAdapter = new OrderItemsAdapter(context, emptyTv, orderItems);
            recyclerView.setAdapter(orderItemsAdapter);
            swipeContainer.setRefreshing(false);
        } catch (Exception ex) {

        }
    }

    private void cancelled() {
        UserFunctions.finishMyUpDownActivity(ViewOrderActivity.this);
    }


    /*
     *  Show or hide the error message
     */
    private void showHideError(boolean error) {

        // Clearing the flag lets a later swipe start a new load after an error.
        isloading = false;

        if (error) {
            errorTv.setVisibility(View.VISIBLE);
            UserFunctions.cancelCustomProgressDialog();
        } else {
            errorTv.setVisibility(View.GONE);
        }


    }


    private void showHideProgress(boolean isloading) {
        // The parameter shadows the field, so this.isloading is needed to store it.
        this.isloading = isloading;

        if (isloading) {
            errorTv.setVisibility(View.GONE);
            UserFunctions.showCustomProgressDialog(ViewOrderActivity.this, "Loading Order Details...", false);

        } else {
            UserFunctions.cancelCustomProgressDialog();
            // When the progress closes while the device is offline, the error view is shown
            // instead.
            if (!NetworkConnection.isConnectionAvailable(context)) {
                showHideError(true);
            }
        }
    }
}
