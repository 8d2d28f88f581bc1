/*
 * Shows the units of one section, which arrives as the serialized "section" extra. The units are
 * read from the local database through CreateDB and fetched from the server through
 * SyllabusViewModel when the local list is empty or the user swipes to refresh; the LiveData
 * observer then rereads the database and rebuilds the list. Users can put single units or the
 * whole section into the cart kept by UserLocalStore, and a toolbar badge shows the cart size. A
 * SimpleSearchView filters the list by unit title. Most state is static so the static reloadPage
 * and updateAdapter can rebuild the list, which needs onCreate to have assigned context, section,
 * userLocalStore and the views first.
 */
package com.dorrino.college.view;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ferfalk.simplesearchview.SimpleSearchView;
import com.ferfalk.simplesearchview.utils.DimensUtils;
import com.dorrino.college.R;
import com.dorrino.college.adapters.UnitsAdapter;
import com.dorrino.college.common.FancyToast;
import com.dorrino.college.common.NetworkConnection;
import com.dorrino.college.common.UserFunctions;
import com.dorrino.college.common.UserLocalStore;
import com.dorrino.college.enums.AlertType;
import com.dorrino.college.enums.PermissionType;
import com.dorrino.college.model.CartItem;
import com.dorrino.college.model.CreateDB;
import com.dorrino.college.model.Log;
import com.dorrino.college.model.NotesDownlodDialogue;
import com.dorrino.college.model.RecyclerClickListener;
import com.dorrino.college.model.Section;
import com.dorrino.college.model.Unit;
import com.dorrino.college.viewmodel.SyllabusViewModel;

import java.util.ArrayList;
import java.util.List;

public class ViewSectionActivity extends BaseActivityNoActionBar implements RecyclerClickListener<Unit>, SimpleSearchView.OnQueryTextListener, NotesDownlodDialogue {
    /**
     * Last query typed into the search view; set on every text change and reset to null when the
     * search is closed or cleared.
     */
    public static String searchText = null;
    /**
     * Distance in dp by which the search reveal animation's center is moved left in
     * onCreateOptionsMenu.
     */
    public final int EXTRA_REVEAL_CENTER_PADDING = 40;
    /**
     * Static, so when an intent has no extras it keeps whatever an earlier instance stored; read
     * by the static reloadPage and by both cart click handlers.
     */
    private static Section section;
    private static UserLocalStore userLocalStore;
    private static RecyclerClickListener listener;
    private Bundle extras;
    private static RecyclerView recyclerView;
    private static Activity context;
    private static UnitsAdapter unitsAdapter;
    private SimpleSearchView searchView;
    private static TextView emptyTv;
    private static TextView errorTv;
    private static SwipeRefreshLayout swipeContainer;
    private MenuItem cartItem, searchItem;
    /**
     * Replaced wholesale on every reload; updateAdapter hands it to the adapter and searchLoad
     * filters it without changing it.
     */
    private static ArrayList<Unit> units = new ArrayList<>();
    private SyllabusViewModel syllabusViewModel;
    private static boolean isloading = false;
    private TextView itemCountTv;
    private TextView buySectionTv;
    /**
     * This activity, passed to UnitsAdapter so that alertCallBack can open a downloaded file.
     */
    private static NotesDownlodDialogue downLoadDialogue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigned before anything else because the static helpers below read these fields.
        context = this;
        downLoadDialogue = this;
        userLocalStore = new UserLocalStore(context);
        extras = getIntent().getExtras();
        if (extras != null) {
            section = (Section) extras.getSerializable("section");
        }
        setContentView(R.layout.activity_view_unit);
        UserFunctions.startMyUpDownActivity(this);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listener = this;
        searchView = findViewById(R.id.searchView);
        recyclerView = findViewById(R.id.dynamic_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        if (section != null) {
            // The query uses the section's server id together with the unit ids and section ids
            // held in UserLocalStore.
            units = new CreateDB(context).getSectionUnits(section.getServerId(), userLocalStore.getUnitIds(), userLocalStore.getSectionIds());
            getSupportActionBar().setTitle(section.getName());
        }

        emptyTv = findViewById(R.id.empty_list_text);
        errorTv = findViewById(R.id.error);
        buySectionTv = findViewById(R.id.add_all_to_cart);
        buySectionTv.setVisibility(View.VISIBLE);
        buySectionTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Type 3 marks a whole-section cart entry; single units use type 1 in
                    // onItemClick and removeAllFromCart.
                    CartItem cartItem = new CartItem();
                    cartItem.setId(section.getServerId());
                    cartItem.setType(3);
                    if (section.isCartAdded()) {
                        // removeCartItem returns the cart size afterwards, which the badge shows.
                        int cartSize = userLocalStore.removeCartItem(cartItem);
                        if (cartSize >= 0) {
                            UserFunctions.showFancyToast(context, "Successfully removed from cart !", FancyToast.SUCCESS);
                            addToCart(cartSize);
                            section.setCartAdded(false);
                            buySectionTv.setText("Buy All");
                        }
                    } else {
                        // Before the section is added, each of its units already in the cart is
                        // taken out, so the cart never holds the section and its single units
                        // together.
                        removeAllFromCart();
                        cartItem.setPrice(section.getAmount());
                        cartItem.setName(section.getName());
                        cartItem.setUnitId(section.getServerId());
                        // storeCartItem returns the new cart size, and -1 when the item is already
                        // in the cart.
                        int cartSize = userLocalStore.storeCartItem(cartItem);
                        if (cartSize > 0) {
                            UserFunctions.showFancyToast(context, "Successfully added to cart !", FancyToast.SUCCESS);
                            addToCart(cartSize);
                            section.setCartAdded(true);
                            buySectionTv.setText("Remove from cart");
                        } else if (cartSize == -1)
                            UserFunctions.showFancyToast(context, "Already added to cart !", FancyToast.INFO);

                    }
                } catch (Exception e) {
                    // Any exception during the cart update is logged and the click otherwise has
                    // no effect.
                    Log.e("ERORO", "==" + e.getMessage());
                }
            }
        });
        swipeContainer = findViewById(R.id.swipeContainer);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh needs a connection and then a logged-in user; without login the login
                // screen opens instead.
                if (NetworkConnection.isConnectionAvailable(context)) {
                    if (userLocalStore.isUserLoggedIn()) {
                        // The swipe spinner is stopped and the progress dialog takes its place;
                        // the result comes back through the LiveData observer below.
                        swipeContainer.setRefreshing(false);
                        showHideProgress(true);
                        syllabusViewModel.loadCourseUnits(section.getServerId());
                    } else {
                        swipeContainer.setRefreshing(false);
                        UserFunctions.startLoginActivity(context);
                    }

                } else {
                    swipeContainer.setRefreshing(false);
                    showHideError(true);
                }
            }
        });


        UserFunctions.setSwipeColors(swipeContainer);
        swipeContainer.setRefreshing(false);

        // The list is first built from the local units, before any server request is made.
        updateAdapter();
        showHideError(false);
        // The ViewModel is created after the swipe listener is set up; the listener reads
        // syllabusViewModel only when a swipe fires, and by then it has been assigned.
        syllabusViewModel = ViewModelProviders.of(this).get(SyllabusViewModel.class);
        syllabusViewModel.getSyllabusLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer resultCode) {
                // A value of 2 is ignored; any other non-null value closes the progress dialog and
                // reloads the units from the database.
                if (resultCode != null && resultCode != 2) {
                    showHideProgress(false);
                    units = new CreateDB(context).getSectionUnits(section.getServerId(), userLocalStore.getUnitIds(), userLocalStore.getSectionIds());
                    updateAdapter();
                }
            }
        });


        // When the database holds no units for this section, a server load starts at once.
        if ((units == null || units.size() < 1)) {
            showHideProgress(true);
            syllabusViewModel.loadCourseUnits(section.getServerId());
        }
    }

    /**
     * Static entry point that posts its work to the main looper, so it can be called from any
     * thread. Hiding progress and reloading are in separate try blocks, so a failure in the first
     * does not skip the second.
     */
    public static void reloadPage() {


        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                try {
                    showHideProgress(false);

                } catch (Exception e) {
                    Log.e("Erroe", "CLOSE==");
                }
                try {
                    units = new CreateDB(context).getSectionUnits(section.getServerId(), userLocalStore.getUnitIds(), userLocalStore.getSectionIds());
                    updateAdapter();
                } catch (Exception e) {

                }

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Updates the badge each time the screen comes to the front. On the first resume the menu
        // may not be inflated yet, and addToCart ignores the failure.
        addToCart(userLocalStore.getCartItems().size());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        cartItem = menu.findItem(R.id.action_cart);
        // The count badge lives inside the cart item's action view; a click on that view opens the
        // cart screen.
        itemCountTv = cartItem.getActionView().findViewById(R.id.item_count);
        cartItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserFunctions.startViewCArtActivity(context);
            }
        });

        searchItem = menu.findItem(R.id.action_search);
        // Binding the menu item lets the search icon open the SimpleSearchView.
        searchView.setMenuItem(searchItem);

        // A bit of manual tweaking to place a nice circular reveal animation
        Point position = searchView.getRevealAnimationCenter();
        // Subtracts 40 dp, converted to pixels, from the x of the point the search view reports as
        // its reveal center.
        position.x -= DimensUtils.convertDpToPx(EXTRA_REVEAL_CENTER_PADDING, this);
        searchView.setOnQueryTextListener(this);

        searchView.setOnSearchViewListener(new SimpleSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                Log.e("SimpleSearchView", "onSearchViewShown");
            }

            @Override
            public void onSearchViewClosed() {
                searchText = null;
                Log.e("SimpleSearchView", "onSearchViewClosed");
            }

            @Override
            public void onSearchViewShownAnimation() {
                Log.e("SimpleSearchView", "onSearchViewShownAnimation");
            }

            @Override
            public void onSearchViewClosedAnimation() {
                Log.e("SimpleSearchView", "onSearchViewClosedAnimation");
            }
        });
        // The search view starts closed, and the badge is set here because itemCountTv and
        // cartItem exist only from this point.
        searchView.closeSearch();
        addToCart(userLocalStore.getCartItems().size());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The up button leaves through the same exit transition as back, and the superclass
            // still receives the event.
            cancelled();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // An open search view takes the first back press and closes itself; only the next press
        // leaves the screen.
        if (searchView.onBackPressed()) {
            return;
        }

        cancelled();
    }

    /**
     * Only updates the badge: a count of 3 shows "3" with the cart icon visible, and 0 or less
     * hides the icon. Exceptions, such as views not yet created, are ignored.
     */
    public void addToCart(int itemCount) {
        try {
            if (itemCount > 0) {
                itemCountTv.setText(itemCount + "");
                cartItem.setVisible(true);
            } else cartItem.setVisible(false);
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filters on every keystroke; returning true marks the change as handled.
        searchText = newText;
        searchLoad(newText);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the submit to the search view's default handling.
        return false;
    }

    @Override
    public boolean onQueryTextCleared() {
        searchText = null;
        Log.e("SimpleSearchView", "Text cleared");
        return false;
    }

    /**
     * Builds a fresh adapter from the current units every time instead of updating the old one,
     * and stops the swipe spinner. Exceptions, such as a call before onCreate has assigned the
     * views, are ignored.
     */
    public static void updateAdapter() {
        try {
            unitsAdapter = new UnitsAdapter(context, emptyTv, units, userLocalStore, errorTv, downLoadDialogue);
            unitsAdapter.setClickListener(listener);
            recyclerView.setAdapter(unitsAdapter);
            swipeContainer.setRefreshing(false);
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing until an adapter exists. The adapter receives a filtered copy, so units keeps
     * every unit for later searches.
     */
    public void searchLoad(String query) {
        if (unitsAdapter != null) {
            unitsAdapter.setFilter(filterUnits(units, query));
            unitsAdapter.notifyDataSetChanged();

        }

    }


    /**
     * Case-insensitive substring match on unit titles that keeps the original order: the query
     * "Intro" becomes "intro" and matches "Introduction". An empty query matches every unit,
     * because contains("") is always true.
     */
    private List<Unit> filterUnits(List<Unit> unitList, String query) {
        query = query.toLowerCase();

        final List<Unit> filteredModelList = new ArrayList<>();
        for (Unit unit : unitList) {


            final String text = unit.getTitle().toLowerCase();

            if (text.contains(query)) {
                filteredModelList.add(unit);
            }

        }
        return filteredModelList;
    }

    private void cancelled() {
        UserFunctions.finishMyUpDownActivity(this);
    }

    @Override
    public void onItemClick(View view, int position, Unit unit) {
        // The add-to-cart button toggles the unit's cart state, and a tap anywhere else on the row
        // opens the unit. While the whole section is in the cart, single units cannot be changed.
        if (view.getId() == R.id.add_to_cart) {
            if (section.isCartAdded()) {
                UserFunctions.showFancyToast(context, "Already added to cart, remove section from cart !", FancyToast.INFO);
            } else {
                try {
                    CartItem cartItem = new CartItem();
                    cartItem.setId(unit.getServerId());
                    cartItem.setType(1);
                    if (unit.isCartAdded()) {
                        int cartSize = userLocalStore.removeCartItem(cartItem);
                        if (cartSize >= 0) {
                            UserFunctions.showFancyToast(context, "Successfully removed from cart !", FancyToast.SUCCESS);
                            addToCart(cartSize);
                            // The stored unit is updated as well as the row, so the flag survives
                            // the next adapter rebuild from units.
                            unit.setCartAdded(false);
                            unitsAdapter.notifyItemChanged(position);
                        }
                    } else {
                        cartItem.setPrice(unit.getAmount());
                        cartItem.setName(unit.getTitle());
                        cartItem.setUnitId(unit.getServerId());
                        int cartSize = userLocalStore.storeCartItem(cartItem);
                        if (cartSize > 0) {
                            UserFunctions.showFancyToast(context, "Successfully added to cart !", FancyToast.SUCCESS);
                            addToCart(cartSize);
                            unit.setCartAdded(true);
                            unitsAdapter.notifyItemChanged(position);
                        } else if (cartSize == -1)
                            UserFunctions.showFancyToast(context, "Already added to cart !", FancyToast.INFO);

                    }
                } catch (Exception e) {
                    Log.e("ERORO", "==" + e.getMessage());
                }
            }
        } else {
            UserFunctions.startViewUnitActivity(this, unit);
        }
    }

    /**
     * Goes over every unit and removes the ones flagged as in the cart, showing a toast and
     * updating the badge for each removal. Each unit has its own try block, so one failure does
     * not stop the rest.
     */
    private void removeAllFromCart() {
        for (int i = 0; i < units.size(); i++) {
            try {
                CartItem cartItem = new CartItem();
                cartItem.setId(units.get(i).getServerId());
                cartItem.setType(1);
                if (units.get(i).isCartAdded()) {
                    int cartSize = userLocalStore.removeCartItem(cartItem);
                    if (cartSize >= 0) {
                        UserFunctions.showFancyToast(context, "Successfully removed from cart !", FancyToast.SUCCESS);
                        addToCart(cartSize);
                        units.get(i).setCartAdded(false);
                        unitsAdapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                Log.e("ERORO", "==" + e.getMessage());
            }
        }
    }

   /**
    * A logged-out user always sees the login prompt whatever show is. For a logged-in user, show
    * toggles the error view, and showing it also closes the progress dialog.
    */
   private static void showHideError(boolean show) {
        if (userLocalStore.isUserLoggedIn()) {

            if (show) {
                errorTv.setVisibility(View.VISIBLE);
                UserFunctions.cancelCustomProgressDialog();
            } else errorTv.setVisibility(View.GONE);
        } else {
            errorTv.setText("Login to load latest records");
            errorTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void alertCallBack(int type, Uri filePath, String mimeType) {
        // Only the OPEN_DOWNLOAD alert type is handled; it opens the downloaded file at filePath.
        if (type == AlertType.OPEN_DOWNLOAD.getValue()) {
            UserFunctions.openFile(context, filePath, mimeType);
        }
    }


    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        // Only the write-storage request is handled. When it is granted, the user is asked to
        // retry the download; a denial shows nothing.
        if (requestCode == PermissionType.WRITE_EXTERNAL_STORAGE.getValue()) {
            // Check if the only required permission has been granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                UserFunctions.showFancyToast(context, "All good! Try downloading the file now.", FancyToast.SUCCESS);
            }
        }
    }

    /**
     * Showing progress hides the error view first. Hiding progress closes the dialog and shows the
     * error view when there is no connection.
     */
    private static void showHideProgress(boolean isLoading) {
        isloading = isLoading;
        if (isLoading) {
            errorTv.setVisibility(View.GONE);
            UserFunctions.showCustomProgressDialog(context, "Loading unit details...", false);
        } else {
            UserFunctions.cancelCustomProgressDialog();
            if (!NetworkConnection.isConnectionAvailable(context))
                showHideError(true);
        }
    }
}
