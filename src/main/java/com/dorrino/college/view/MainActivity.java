/*
 * Runs the app's main screen: four fragments sit in a ViewPager that ignores touch, so pages
 * change only when a bottom navigation item is picked. Each pick sets the page, the toolbar title
 * and which menu items are visible. Menu items, the user store, the search text and the navigation
 * bar are held in static fields so the static helpers can update the toolbar. Those helpers do
 * nothing useful until onCreateOptionsMenu has filled the menu fields. At startup the screen
 * clears expired downloads, either blocks with an offline dialog or fetches the IMEI, schedules a
 * periodic sync worker and checks the app version.
 */
package com.dorrino.college.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.ferfalk.simplesearchview.SimpleSearchView;
import com.ferfalk.simplesearchview.utils.DimensUtils;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.dorrino.college.R;
import com.dorrino.college.common.NetworkConnection;
import com.dorrino.college.common.UserFunctions;
import com.dorrino.college.common.UserLocalStore;
import com.dorrino.college.data.ImeiRepository;
import com.dorrino.college.enums.AlertType;
import com.dorrino.college.enums.PermissionType;
import com.dorrino.college.model.CreateDB;
import com.dorrino.college.model.LoadRemote;
import com.dorrino.college.model.Log;
import com.dorrino.college.model.SimpleAlertDialogue;
import com.dorrino.college.workers.SyncDataWorker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Also acts as the dialog callback: alertCallBack receives the AlertType value that was passed
 * when each confirm dialog was shown.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, SimpleSearchView.OnQueryTextListener, SimpleAlertDialogue {
    Toolbar toolbar;
    Toolbar searchtollbar;
    /**
     * Distance in dp by which the search reveal animation's center is moved left; it is converted
     * to pixels in onCreateOptionsMenu.
     */
    public static final int EXTRA_REVEAL_CENTER_PADDING = 40;
    /**
     * Page index from 0 to 3 in the order home, browse, account, bookmarks; it also decides which
     * fragment receives search text.
     */
    private int currentPosition;
    private static UserLocalStore userLocalStore;
    /**
     * Latest query text; it is set back to null on resume, when the search view closes and when
     * the text is cleared.
     */
    public static String searchText;
    private static Activity context;
    private static BottomNavigationView bottomNavigationView;
    public static String mActivityTitle;
    private ViewPager pager;
    private TabsPagerAdapter adapter;

    /**
     * These menu fields stay null until onCreateOptionsMenu runs, which is why the static helpers
     * check them or catch exceptions.
     */
    private static MenuItem cartItem;
    private static MenuItem logoutItem;
    private static MenuItem loginItem;
    private static MenuItem settingsItem;
    private static MenuItem searchItem;
    private static TextView itemCountTv;
    private SimpleSearchView searchView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        searchView = findViewById(R.id.searchView);

        context = this;
        currentPosition = 0;
        // An optional "position" extra picks the starting page; without extras the screen opens on
        // home (0).
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            currentPosition = bundle.getInt("position");
        }
        Log.e("Position====", "==" + currentPosition);
        userLocalStore = new UserLocalStore(this);
        mActivityTitle = getTitle().toString();
        pager = findViewById(R.id.pager);
        pager.beginFakeDrag();
        setUpPager(pager);
        pager.beginFakeDrag();
        // The listener consumes every touch, so the user cannot swipe between pages and only
        // setCurrentItem moves the pager.
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        bottomNavigationView = findViewById(R.id.bottom_navigation);
        bottomNavigationView.inflateMenu(R.menu.bottom_navigation_main);

        UserFunctions.disableShiftMode(bottomNavigationView);
        // Each case keeps the page index, the title and the visible items in step. Search is shown
        // only on browse (1) and bookmarks (3), while login, logout and settings are shown only on
        // home (0) and account (2). Returning true lets the item show as selected.
        bottomNavigationView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_home:
                                currentPosition = 0;
                                updateTitle(getString(R.string.home_title));
                                pager.setCurrentItem(currentPosition, true);
                                hideShowSearch(false);
                                hideShowmoreOptions(true);
                                break;
                            case R.id.action_browse:
                                currentPosition = 1;
                                updateTitle("Search Videos");
                                pager.setCurrentItem(currentPosition, true);
                                hideShowSearch(true);
                                hideShowmoreOptions(false);
                                break;

                            case R.id.action_my_account:
                                currentPosition = 2;
                                updateTitle(getString(R.string.my_account));
                                pager.setCurrentItem(currentPosition, true);
                                hideShowSearch(false);
                                hideShowmoreOptions(true);
                                break;

                            case R.id.action_bookmarks:
                                currentPosition = 3;
                                updateTitle(getString(R.string.action_bookmarks));
                                pager.setCurrentItem(currentPosition, true);
                                hideShowSearch(true);
                                hideShowmoreOptions(false);
                                break;
                        }
                        return true;
                    }
                });

        // Page 0 is already current after the adapter is set, so only a nonzero start needs an
        // explicit move; the navigation bar is synced later by restore.
        if (currentPosition > 0) {
            pager.setCurrentItem(currentPosition, true);
        }

        UserFunctions.clearOfflineDownloads(context);
        new CreateDB(context).deleteExpiredDownloads();

        // A result of 1 with no network shows a blocking dialog; its LONG_OFFLINE code reaches
        // alertCallBack, which exits the app.
        int long_offline = UserFunctions.clearImeiDownloads(context);

        if (long_offline == 1 && !NetworkConnection.isConnectionAvailable(context)) {
            UserFunctions.showConfirmDialogMessage(this, Effectstype.Slidetop, 1, "Internet Access",
                    "It's been long, turn on your internet connection to continue using the app!",
                    AlertType.LONG_OFFLINE.getValue(), this, "OK", false);
        } else {
            // Without that dialog, the IMEI is fetched through the repository on every launch.
            ImeiRepository repository = new ImeiRepository(getApplicationContext());
            repository.getImei();
        }
        // 15 minutes is the shortest interval WorkManager allows for periodic work. KEEP leaves an
        // already scheduled "IMEI_CHECK" job untouched, so relaunching does not reset its timer.
        // Linear backoff delays retries by 10 s, then 20 s, then 30 s.
        WorkManager instance = WorkManager.getInstance(getApplication());

        // Define the work constraints
        // IMEI Should only check when the device is connected to internet
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        // Request for the work as a periodic work request object
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(SyncDataWorker.class, 15, TimeUnit.MINUTES)
                .addTag("IMEI")
                .setConstraints(constraints)
                .setBackoffCriteria(
                        BackoffPolicy.LINEAR,
                        10000,
                        TimeUnit.MILLISECONDS)
                .build();

        // Sync data now in a periodic background work
        instance.enqueueUniquePeriodicWork(
                "IMEI_CHECK",
                ExistingPeriodicWorkPolicy.KEEP,
                request);


        // The version check runs last, after the pages and background work are set up.
        UserFunctions.checkAppVersion(this);
    }

    /**
     * Does nothing before the options menu exists.
     */
    public static void hideShowSearch(boolean show) {
        if (searchItem != null) {
            searchItem.setVisible(show);
        }
    }

    /**
     * Login and logout depend on login state as well, so at most one of them shows. Example: show
     * true and logged in gives logout visible and login hidden; show false hides both and
     * settings.
     */
    public static void hideShowmoreOptions(boolean show) {
        if (logoutItem != null) {
            logoutItem.setVisible(show && userLocalStore.isUserLoggedIn());
        }
        if (loginItem != null) {
            loginItem.setVisible(show && !userLocalStore.isUserLoggedIn());
        }
        if (settingsItem != null) {
            settingsItem.setVisible(show);
        }
    }

    /**
     * Reselecting the navigation item fires its listener again, which reapplies the title and menu
     * visibility. Then the cart badge is refreshed and a null search is pushed to the current page
     * to clear any filter. Any exception is dropped so resuming continues.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            restore(currentPosition);
            addToCart(userLocalStore.getCartItems().size());
            searchText = null;
            seachChanged(null);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored under "index" and read back in onRestoreInstanceState.
        outState.putInt("index", currentPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The saved index is used only while the position is still 0, so a nonzero "position"
        // extra wins. Example: extra 2 and saved 3 keeps 2. This runs before onResume, whose
        // restore then applies the value.
        if (currentPosition < 1 && savedInstanceState != null)
            currentPosition = savedInstanceState.getInt("index");

    }

    /**
     * Selecting the item triggers the navigation listener; values outside 0 to 3 change nothing.
     */
    public static void restore(int position) {
        switch (position) {
            case 0:
                bottomNavigationView.setSelectedItemId(R.id.action_home);
                break;

            case 1:
                bottomNavigationView.setSelectedItemId(R.id.action_browse);
                break;

            case 2:
                bottomNavigationView.setSelectedItemId(
                        R.id.action_my_account);
                break;
            case 3:
                bottomNavigationView.setSelectedItemId(
                        R.id.action_bookmarks);
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Caches the menu items into the static fields, then wires the cart view and the search view.
     * Search is hidden first, and restore then runs the navigation listener, which shows it again
     * only for pages 1 and 3.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.home_menu, menu);
        logoutItem = menu.findItem(R.id.action_logout);
        settingsItem = menu.findItem(R.id.action_settings);
        loginItem = menu.findItem(R.id.action_login);
        cartItem = menu.findItem(R.id.action_cart);

        // The cart item uses a custom action view, whose clicks do not reach
        // onOptionsItemSelected, so the view gets its own listener.
        itemCountTv = cartItem.getActionView().findViewById(R.id.item_count);
        cartItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserFunctions.startViewCArtActivity(context, 1);
            }
        });

        searchItem = menu.findItem(R.id.action_search);

        searchView.setMenuItem(searchItem);
        // Moves the reveal center left by 40 dp converted to pixels.
        searchView.getRevealAnimationCenter().x -= DimensUtils.convertDpToPx(EXTRA_REVEAL_CENTER_PADDING, this);
        searchView.setOnQueryTextListener(this);
        searchView.setOnSearchViewListener(new SimpleSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                Log.e("SimpleSearchView", "onSearchViewShown");
            }

            @Override
            public void onSearchViewClosed() {
                // Clears the stored text but does not notify the fragments; onResume does that.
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

        hideShowSearch(false);
        restore(currentPosition);
        searchView.closeSearch();
        addToCart(userLocalStore.getCartItems().size());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Log.e("Testing", "CLIXK==" + item.getTitle());
        int id = item.getItemId();

        // Logout here passes no error view; the account page passes its own. super is called for
        // every item.
        if (id == R.id.action_settings) {
            UserFunctions.startSettingsActivity(context);
        } else if (id == R.id.action_logout) {
            new LoadRemote(context).logout(userLocalStore, null);
        } else if (id == R.id.action_login) {
            UserFunctions.startLoginActivity(context);
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateTitle(String title) {
        // Example: "Search Videos" is shown as "SEARCH VIDEOS".
        getSupportActionBar().setTitle(title.toUpperCase());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the external storage write request is answered. An empty result array, as from a
        // cancelled request, is skipped.
        if (requestCode == PermissionType.WRITE_EXTERNAL_STORAGE.getValue() && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Permission granted.", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "With this permission denied, you will not be able to watch and download your videos !", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        // Returning false leaves submit to the search view's default handling; filtering already
        // happens on every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String searchText) {
        // The class name is needed because the parameter shadows the static field.
        MainActivity.searchText = searchText;
        seachChanged(searchText);
        return true;
    }

    @Override
    public boolean onQueryTextCleared() {
        searchText = null;
        Log.e("SimpleSearchView", "Text cleared");
        // Returning false leaves the clear to the search view's own handling.
        return false;
    }

    /**
     * A count above 0 shows the badge with that number; 0 or less hides the cart item. Calls made
     * before the menu exists throw, and the exception is ignored.
     */
    public static void addToCart(int count) {
        try {
            if (count > 0) {
                itemCountTv.setText(count + "");
                cartItem.setVisible(true);
            } else {
                cartItem.setVisible(false);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Text goes only to the search page (1) or the bookmarks page (3); on other pages it is
     * dropped. A null value means the query was cleared.
     */
    private void seachChanged(String searchText) {
        if (currentPosition == 1) {
            SearchFragment.searchLoad(searchText);

        } else if (currentPosition == 3) {
            DownloadFragment.searchLoad(searchText);
        }
    }

    @Override
    public void onBackPressed() {
        // The search view's onBackPressed reports whether it handled back, such as by closing an
        // open search. Only when it did not is the exit confirmation shown.
        if (!searchView.onBackPressed()) {

            UserFunctions.showConfirmDialogMessage(this, Effectstype.Fadein, 2,
                    "EXIT KCE COLLEGE", "Are you sure you want to exit this app ?", AlertType.WARN.getValue(), this, null, true);
        }
    }

    @Override
    public void alertCallBack(int callback) {
        // Both dialog codes close the app and remove it from recents.
        if (callback == AlertType.WARN.getValue()) {
            ExitActivity.exitApplicationAndRemoveFromRecent(this);
        } else if (callback == AlertType.LONG_OFFLINE.getValue()) {
            ExitActivity.exitApplicationAndRemoveFromRecent(this);
        }
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    /**
     * The order of addFrag calls sets the page indexes that currentPosition, restore and the
     * navigation cases rely on; reordering them breaks that mapping.
     */
    private void setUpPager(ViewPager pager) {

        adapter = new TabsPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new HomeFragment(), getString(R.string.home_title));
        adapter.addFrag(new SearchFragment(), "Search Videos");
        adapter.addFrag(new MyAccountFragment(), getString(R.string.my_account));
        adapter.addFrag(new DownloadFragment(), getString(R.string.action_bookmarks));
        pager.setAdapter(adapter);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Two parallel lists stay the same length because addFrag appends to both, so index i gives
     * both the fragment and its title.
     */
    class TabsPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public TabsPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @NonNull
        @Override
        public Fragment getItem(int index) {
            return mFragmentList.get(index);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

}
