/*
 * Shows one course's sections and lets the user add or remove a section from the cart. The course
 * arrives as a Serializable intent extra. Its sections are read from the local database, filtered
 * by the course's server id and the user's stored section ids, and shown through a SectionsAdapter
 * whose clicks come back to onItemClick. The cart badge in the toolbar is refreshed through
 * addToCart from onResume, from onCreateOptionsMenu and after each successful cart change.
 * Swipe-to-refresh repeats the local read only when a network connection is available.
 */
package com.dorrino.college.view;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorrino.college.R;
import com.dorrino.college.adapters.SectionsAdapter;
import com.dorrino.college.common.FancyToast;
import com.dorrino.college.common.NetworkConnection;
import com.dorrino.college.common.UserFunctions;
import com.dorrino.college.common.UserLocalStore;
import com.dorrino.college.model.CartItem;
import com.dorrino.college.model.Course;
import com.dorrino.college.model.CreateDB;
import com.dorrino.college.model.Log;
import com.dorrino.college.model.RecyclerClickListener;
import com.dorrino.college.model.Section;

import java.util.ArrayList;

public class ViewCourseActivity extends BaseActivityNoActionBar implements RecyclerClickListener<Section> {


    private Context context;
    private Course course;
    /**
     * Starts as an empty list, so the adapter built in onCreate still has a list when no course
     * was passed.
     */
    private ArrayList<Section> sections = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView emptyTv, errorTv;
    private Bundle extras;
    private UserLocalStore userLocalStore;
    /**
     * Assigned only in onCreateOptionsMenu, so they are null until the menu has been created.
     */
    private MenuItem searchItem, cartItem;
    private TextView itemCountTv;
    private SwipeRefreshLayout swipeContainer;
    private SectionsAdapter sectionsAdapter;
    private RecyclerClickListener listener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        userLocalStore = new UserLocalStore(context);


        //Get extras
        extras = getIntent().getExtras();
        // Without extras the course stays null, so no sections are loaded and the title is left
        // unset.
        if (extras != null) {
            course = (Course) extras.getSerializable("course");
        }


        setContentView(R.layout.activity_view_unit);
        UserFunctions.startMyUpDownActivity(ViewCourseActivity.this);


        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar must be installed before the getSupportActionBar() calls below can use it.
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        listener = this;


        recyclerView = findViewById(R.id.dynamic_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        if (course != null) {
            // This is a local database read, not a network request.
            sections = new CreateDB(context).getCourseSections(course.getServerId(),userLocalStore.getSectionIds());
            getSupportActionBar().setTitle(course.getName());
        }


        emptyTv = findViewById(R.id.empty_list_text);
        errorTv = findViewById(R.id.error);


        swipeContainer = findViewById(R.id.swipeContainer);
        // Setup refresh listener which reloads the sections
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // A connection is required to proceed, but the reload itself only reads the local
                // database again.
                if (NetworkConnection.isConnectionAvailable(context)) {
                    swipeContainer.setRefreshing(false);
                    sections = new CreateDB(context).getCourseSections(course.getServerId(),userLocalStore.getSectionIds());
                    updateAdapter();

                } else {
                    swipeContainer.setRefreshing(false);
                    showHideError(true);
                }

            }
        });
        // Configure the refreshing colors
        UserFunctions.setSwipeColors(swipeContainer);

        swipeContainer.setRefreshing(false);
        // This must run after emptyTv and swipeContainer are found, because updateAdapter hands
        // emptyTv to the adapter and stops the refresh indicator.
        updateAdapter();
        // For a logged-in user this hides the error view; for a logged-out user it shows the login
        // prompt instead.
        showHideError(false);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume can run before the menu exists, while cartItem and itemCountTv are still null.
        // addToCart then throws, and its catch swallows the exception; onCreateOptionsMenu makes
        // the same call once both fields are set.
        addToCart(userLocalStore.getCartItems().size());
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_menu, menu);

        MenuItem menuItem = menu.findItem(R.id.action_search);
        menuItem.setVisible(false);
        cartItem = menu.findItem(R.id.action_cart);


        // The count sits inside the cart item's custom action view. Clicks on an action view do
        // not reach onOptionsItemSelected, so the view gets its own click listener.
        itemCountTv = cartItem.getActionView().findViewById(R.id.item_count);

        cartItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserFunctions.startViewCArtActivity(context);
            }
        });

        addToCart(userLocalStore.getCartItems().size());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // After cancelled() the item still falls through to the superclass handler.
            case android.R.id.home:
                cancelled();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back goes through the same cancelled() path as the Up button and does not call super.
     */
    @Override
    public void onBackPressed() {
        cancelled();
    }

    /**
     * A new adapter is built on every call, so a reassigned sections list is picked up; the click
     * listener must be attached again each time.
     */
    public void updateAdapter() {

        try {
            sectionsAdapter = new SectionsAdapter(context, emptyTv, sections);
            sectionsAdapter.setClickListener(listener);
            recyclerView.setAdapter(sectionsAdapter);
            swipeContainer.setRefreshing(false);
        } catch (Exception ex) {

        }
    }

    private void cancelled() {
        UserFunctions.finishMyUpDownActivity(ViewCourseActivity.this);
    }

    @Override
    public void onItemClick(View view, int position, Section section) {


        // Only the add_to_cart view inside a row toggles the cart; a click anywhere else opens the
        // section.
        if (view.getId() == R.id.add_to_cart) {
            try {


                // The cart entry is keyed by the section's server id with type 3, and removal
                // builds the same key.
                CartItem item = new CartItem();
                item.setId(section.getServerId());
                item.setType(3);
                // The section's own isCartAdded flag decides whether this click removes or adds.
                if (section.isCartAdded()) {
                    int cartSize = userLocalStore.removeCartItem(item);
                    if (cartSize >= 0) {
                        UserFunctions.showFancyToast(context, "Successfully removed from cart !", FancyToast.SUCCESS);
                        // The badge shows the value returned by the store, not a recount of the
                        // cart.
                        addToCart(cartSize);
                        // position indexes the activity's sections list, the same list handed to
                        // the adapter, so only this row is redrawn.
                        sections.get(position).setCartAdded(false);
                        sectionsAdapter.notifyItemChanged(position);
                    }
                } else {

                    item.setPrice(section.getAmount());
                    item.setName(section.getName());
                    item.setUnitId(section.getServerId());


                    int cartSize = userLocalStore.storeCartItem(item);

                    if (cartSize > 0) {
                        UserFunctions.showFancyToast(context, "Successfully added to cart !", FancyToast.SUCCESS);
                        addToCart(cartSize);
                        sections.get(position).setCartAdded(true);
                        sectionsAdapter.notifyItemChanged(position);
                    } else if (cartSize == -1) {
                        UserFunctions.showFancyToast(context, "Already added to cart !", FancyToast.INFO);

                    }
                }

            } catch (Exception e) {
                // Any failure is only logged, and the row is left unchanged.
                Log.e("ERORO", "==" + e.getMessage());
            }

        } else {
            UserFunctions.startViewSectionActivity(ViewCourseActivity.this, section);

        }
    }

    /*
     *  Show or hide the error message
     */
    private void showHideError(boolean error) {

        // When logged out, the login prompt is shown whatever the flag is. The text stays on
        // errorTv for later error displays.
        if (userLocalStore.isUserLoggedIn()) {
            if (error) {
                errorTv.setVisibility(View.VISIBLE);
                UserFunctions.cancelCustomProgressDialog();
            } else {
                errorTv.setVisibility(View.GONE);
            }
        } else {
            errorTv.setText("Login to load latest records");
            errorTv.setVisibility(View.VISIBLE);
        }
    }


    public void addToCart(int count) {
        try {
            // For example, a count of 3 shows "3" on a visible cart icon, while 0 or less hides
            // the icon.
            if (count > 0) {

                itemCountTv.setText("" + count);
                cartItem.setVisible(true);

            } else {
                cartItem.setVisible(false);
            }
        } catch (Exception ex) {
        }
    }

}
