/*
 * Shows the cart kept in local storage, totals its prices and submits it as an order. onCreate
 * reads the cart items from UserLocalStore, builds the adapter and computes the total, then loads
 * exams through ExamsViewModel, whose LiveData observer fills the exams list. Removing an item or
 * pulling to refresh reloads the list from local storage. The save button requires a connection, a
 * logged-in user and at least one loaded exam; it then opens a dialog to pick an exam and enter
 * notes. Confirming posts the order, clears the cart on success and, after a delay, opens the
 * orders or main screen.
 */
package com.dorrino.college.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.dorrino.college.R;
import com.dorrino.college.adapters.CartAdapter;
import com.dorrino.college.common.FancyToast;
import com.dorrino.college.common.NetworkConnection;
import com.dorrino.college.common.SearchableSpinner;
import com.dorrino.college.common.UserFunctions;
import com.dorrino.college.common.UserLocalStore;
import com.dorrino.college.enums.Constants;
import com.dorrino.college.model.CartItem;
import com.dorrino.college.model.Exam;
import com.dorrino.college.model.Log;
import com.dorrino.college.model.RecyclerClickListener;
import com.dorrino.college.viewmodel.ExamsViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewCartActivity extends BaseActivity
        implements RecyclerClickListener<CartItem>, View.OnClickListener {

    /**
     * Always replaced with a fresh list from userLocalStore after a change, never edited in place
     * here, so the store remains the source of the cart contents.
     */
    private ArrayList<CartItem> cartItems = new ArrayList<>();
    private RecyclerView recyclerView;
    private Bundle extras;
    private CartAdapter cartAdapter;
    private RecyclerClickListener listener;
    private TextView emptyTv;
    private SwipeRefreshLayout swipeContainer;
    private UserLocalStore userLocalStore;
    private Button shopB, saveB;
    private Context context;
    /**
     * Sum of item prices, recomputed by calculateAmount and sent as the order amount.
     */
    private int amount;
    private String notes;
    private TextView amountTv, errorTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        userLocalStore = new UserLocalStore(context);
        setContentView(R.layout.activity_view_cart);
        UserFunctions.startMyUpDownActivity(this);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // When this is 1, back and up navigation open the main activity instead of finishing;
            // with no extras, or no such key, it stays 0.
            cleared = extras.getInt("cleared");
        }
        listener = this;
        recyclerView = findViewById(R.id.dynamic_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        emptyTv = findViewById(R.id.empty_list_text);
        errorTv = findViewById(R.id.error);
        shopB = findViewById(R.id.shop);
        shopB.setOnClickListener(this);
        saveB = findViewById(R.id.save);
        saveB.setOnClickListener(this);
        amountTv = findViewById(R.id.total);
        swipeContainer = findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // isloading blocks a refresh while exams are loading or another refresh runs. The
                // refresh reloads only the local cart, not the exams, and stops the spinner at
                // once because the reload is synchronous.
                if (!isloading) {
                    isloading = true;
                    swipeContainer.setRefreshing(false);
                    cartItems = userLocalStore.getCartItems();
                    updateAdapter();
                    isloading = false;
                }
            }
        });
        UserFunctions.setSwipeColors(swipeContainer);
        cartItems = userLocalStore.getCartItems();
        updateAdapter();
        // The total needs cartItems loaded first, so it is computed after the list is read.
        calculateAmount();
        examsViewModel = ViewModelProviders.of(this).get(ExamsViewModel.class);
        final Observer<ArrayList<Exam>> observer = new Observer<ArrayList<Exam>>() {
            @Override
            public void onChanged(ArrayList<Exam> exams) {
                // A null list means the load failed and shows the error; a non-null list replaces
                // exams and closes the loading dialog.
                isloading = false;
                swipeContainer.setRefreshing(false);
                if (exams != null) {
                    showHideProgress(false);
                    ViewCartActivity.this.exams = exams;
                } else {
                    showHideError(true);

                }
            }
        };
        examsViewModel.getExamsLiveData().observe(this, observer);
        // When offline at start, exams stays empty, so the save button later refuses with the "No
        // active exams" toast.
        if (NetworkConnection.isConnectionAvailable(context)) {
            showHideProgress(true);
            isloading = true;
            examsViewModel.loadExams();
        } else {
            showHideError(true);

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            cancelled();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        cancelled();

    }

    private int cleared = 0;

    /**
     * A new CartAdapter is built on every call instead of updating the old one; emptyTv is passed
     * so the adapter can manage the empty-list text. Any exception here is caught and ignored.
     */
    public void updateAdapter() {
        try {
            cartAdapter = new CartAdapter(context, emptyTv, cartItems);
            cartAdapter.setClickListener(listener);
            recyclerView.setAdapter(cartAdapter);
            swipeContainer.setRefreshing(false);
        } catch (Exception e) {

        }
    }

    private void cancelled() {
        if (cleared == 1) {
            UserFunctions.startMainActivity(context);
        } else {
            UserFunctions.finishMyUpDownActivity(this);
        }
    }

    @Override
    public void onItemClick(View view, int position, CartItem cartItem) {
        // Only taps on the remove control act. Removal goes through the store, then the list is
        // reloaded and the total recomputed, so display and total stay in step.
        if (view.getId() == R.id.remove_item) {
            userLocalStore.removeCartItem(cartItem);
            cartItems = userLocalStore.getCartItems();
            updateAdapter();
            calculateAmount();
        }
    }

    private void showHideError(boolean show) {
        isloading = false;
        if (show) {
            errorTv.setVisibility(View.VISIBLE);
            UserFunctions.cancelCustomProgressDialog();
        } else {
            errorTv.setVisibility(View.GONE);
        }
    }

    private void showHideProgress(boolean show) {
        // isloading mirrors the dialog state, which the swipe-refresh guard relies on.
        isloading = show;

        if (show) {
            errorTv.setVisibility(View.GONE);
            UserFunctions.showCustomProgressDialog(this, "Loading Exams...", false);
        } else {
            UserFunctions.cancelCustomProgressDialog();
            if (!NetworkConnection.isConnectionAvailable(context)) {
                showHideError(true);
            }
        }
    }

    private boolean isloading;
    private ExamsViewModel examsViewModel;
    public ArrayList<Exam> exams = new ArrayList<>();
    private int examId;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.shop:
                UserFunctions.startMainActivity(context, 1);
                break;
            case R.id.save:
                if (NetworkConnection.isConnectionAvailable(context)) {
                    if (userLocalStore.isUserLoggedIn()) {
                        // An order needs an exam_id, so the dialog opens only when at least one
                        // exam was loaded.
                        if (exams.size() < 1) {
                            UserFunctions.showLongToast(context, "No active exams for subscription at this time!", FancyToast.ERROR);
                        } else {
                            showSubmitOrderDialogue(ViewCartActivity.this);
                        }
                    } else {
                        UserFunctions.logoutUser(context, true);
                    }
                } else {
                    showHideError(true);

                }
                break;
        }
    }

    private void sendOrder() {
        UserFunctions.showCustomProgressDialog(context, "Sending order...", false);
        UserFunctions.postRequestWithHeaders("/api/v2/orders", getOrderPayload(), userLocalStore)
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject result) {
                        try {
                            UserFunctions.cancelCustomProgressDialog();
                            UserFunctions.showLongToast(context, "Order request sent successfully", FancyToast.SUCCESS);
                            // Clearing the stored cart and reloading leaves an empty list and a
                            // total of 0 before navigating away.
                            userLocalStore.clearGeneral("cart_items");
                            cartItems = userLocalStore.getCartItems();
                            updateAdapter();
                            calculateAmount();
                            // Wait briefly before navigating away so the toast stays visible
                            Thread thread = new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        sleep(Constants.WAIT_NEW_ACTIVITY_TIME.getIntValue());
                                    } catch (InterruptedException ex) {
                                        ex.printStackTrace();
                                    } finally {
                                        // The finally block runs even if the sleep is interrupted,
                                        // so navigation always follows; login state is checked at
                                        // that moment to choose the screen.
                                        if (userLocalStore.isUserLoggedIn()) {
                                            UserFunctions.startOrdersActivity(context);
                                        } else {
                                            UserFunctions.startMainActivity(context);
                                        }
                                    }
                                }
                            };

                            thread.start();
                        } catch (Exception e) {
                            UserFunctions.cancelCustomProgressDialog();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.e("Bosy", "=" + anError.getErrorBody());
                        UserFunctions.cancelCustomProgressDialog();
                        UserFunctions.showError(errorTv, context, anError, true);
                    }
                });
    }

    /**
     * Example: items priced 500 and 1200 give amount 1700 and the label "KSH.1700"; an empty cart
     * gives "KSH.0".
     */
    private void calculateAmount() {
        amount = 0;
        for (int i = 0; i < cartItems.size(); i++) {
            amount += cartItems.get(i).getPrice();
        }
        amountTv.setText("KSH." + amount);
    }

    /**
     * Reads amount, notes and examId, which must already be set by calculateAmount and the dialog.
     * Each item sends only its id and type, giving a body such as
     * {"amount":1700,"order_notes":"…","exam_id":3,"order_items":[{"item_id":5,"item_type":…}]}.
     */
    private JSONObject getOrderPayload() {
        Map<String, Object> map = new HashMap<>();
        map.put("amount", amount);
        map.put("order_notes", notes);
        map.put("exam_id", examId);
        JSONArray array = new JSONArray();
        for (int i = 0; i < cartItems.size(); i++) {
            Map<String, Object> itemMap = new HashMap<>();
            itemMap.put("item_id", cartItems.get(i).getId());
            itemMap.put("item_type", cartItems.get(i).getType());
            array.put(new JSONObject(itemMap));
        }
        map.put("order_items", array);
        return new JSONObject(map);
    }

    public void showSubmitOrderDialogue(Activity activity) {
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(activity);
        View currentView = activity.getLayoutInflater().inflate(R.layout.submit_order_dialogue, null);
        final TextInputEditText input = currentView.findViewById(R.id.notes);
        final SearchableSpinner examSpinner = currentView.findViewById(R.id.exam_period);
        // Names are added in the same order as exams, so the spinner's selected position indexes
        // exams directly when confirming.
        ArrayList<String> examsList = new ArrayList<>();
        for (int i = 0; i < exams.size(); i++) {
            examsList.add(exams.get(i).getName());
        }
        UserFunctions.updateSpinner(activity, examSpinner, examsList);
        examSpinner.setSelection(0);
        final TextView confirmButton = currentView.findViewById(R.id.confirm_button);
        final TextView cancelButton = currentView.findViewById(R.id.cancel_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = input.getText().toString();
                dialogBuilder.dismiss();
                // examId and notes are stored in fields before sendOrder because getOrderPayload
                // reads them from there.
                examId = exams.get(examSpinner.getSelectedItemPosition()).getId();
                notes = text;
                dialogBuilder.dismiss();
                sendOrder();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBuilder.dismiss();
            }
        });
        // The dialog cannot be dismissed by touching outside it, so only the confirm or cancel
        // button closes it.
        dialogBuilder
                .withTitle("SUBMIT ORDER ")
                .withTitleColor(activity.getResources().getColor(R.color.blue))
                .withMessage(null)
                .withDialogColor(activity.getResources().getColor(R.color.colorWhite))
                .isCancelableOnTouchOutside(false)
                .withDuration(300)
                .withEffect(Effectstype.Fadein)
                .setCustomView(currentView, activity)
                .show();
    }
}
