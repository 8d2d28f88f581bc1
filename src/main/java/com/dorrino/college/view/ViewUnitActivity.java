/*
 * Shows the lessons of one unit, which arrives as the serialized "unit" extra. The lessons are
 * read from the local database by the unit's server id and fetched through
 * SyllabusViewModel.loadUnitLessons when none are stored or the user swipes to refresh; the
 * LiveData observer then rereads the database. As in ViewSectionActivity, the state is static so
 * the static reloadPage and updateAdapter can rebuild the list after onCreate has run. The
 * isloading flag stops overlapping swipe requests: showHideProgress sets and clears it, and every
 * showHideError call clears it.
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

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorrino.college.R;
import com.dorrino.college.adapters.LessonsAdapter;
import com.dorrino.college.common.NetworkConnection;
import com.dorrino.college.common.UserFunctions;
import com.dorrino.college.common.UserLocalStore;
import com.dorrino.college.model.CreateDB;
import com.dorrino.college.model.Lesson;
import com.dorrino.college.model.Log;
import com.dorrino.college.model.RecyclerClickListener;
import com.dorrino.college.model.Unit;
import com.dorrino.college.viewmodel.SyllabusViewModel;

import java.util.ArrayList;

public class ViewUnitActivity extends BaseActivityNoActionBar implements RecyclerClickListener<Lesson> {


    /**
     * Static, so when an intent has no extras it keeps the unit an earlier instance stored.
     */
    private static Unit unit;
    private static UserLocalStore userLocalStore;
    private static RecyclerClickListener listener;
    private Bundle extras;
    private static RecyclerView recyclerView;
    private static Context context;
    private static LessonsAdapter lessonsAdapter;

    private static TextView emptyTv;
    private static TextView errorTv;
    private static SwipeRefreshLayout swipeContainer;

    private static ArrayList<Lesson> lessons = new ArrayList<>();
    private SyllabusViewModel syllabusViewModel;
    /**
     * While true, a swipe does nothing; cleared by showHideProgress(false) and by any
     * showHideError call.
     */
    private static boolean isloading = false;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        userLocalStore = new UserLocalStore(context);
        extras = getIntent().getExtras();
        if (extras != null)
            unit = (Unit) extras.getSerializable("unit");

        setContentView(R.layout.activity_view_unit);
        UserFunctions.startMyUpDownActivity(this);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listener = this;
        recyclerView = findViewById(R.id.dynamic_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        if (unit != null) {
            lessons = new CreateDB(context).getLessons(unit.getServerId());
            getSupportActionBar().setTitle(unit.getTitle());
        }


        emptyTv = findViewById(R.id.empty_list_text);
        errorTv = findViewById(R.id.error);
        swipeContainer = findViewById(R.id.swipeContainer);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Ignores swipes while a load is in progress, so requests do not overlap.
                if (!isloading) {
                    if (NetworkConnection.isConnectionAvailable(context)) {
                        isloading = true;
                        swipeContainer.setRefreshing(false);
                        showHideProgress(true);
                        syllabusViewModel.loadUnitLessons(unit.getServerId());
                    } else {
                        swipeContainer.setRefreshing(false);
                        showHideError(true);
                    }
                }

            }
        });


        UserFunctions.setSwipeColors(swipeContainer);

        // When offline, the error view shows at once and stays. When online, the flag set here is
        // cleared by the showHideProgress(false) inside updateAdapter and by showHideError(false)
        // right after.
        if (NetworkConnection.isConnectionAvailable(context))
            isloading = true;
        else {
            swipeContainer.setRefreshing(false);
            showHideError(true);
        }
        updateAdapter();
        if (NetworkConnection.isConnectionAvailable(context))
            showHideError(false);
        syllabusViewModel = ViewModelProviders.of(this).get(SyllabusViewModel.class);
        syllabusViewModel.getSyllabusLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer resultCode) {
                // A value of 2 is ignored; any other non-null value closes progress and reloads
                // the lessons from the database.
                if (resultCode != null && resultCode != 2) {
                    showHideProgress(false);
                    lessons = new CreateDB(context).getLessons(unit.getServerId());
                    updateAdapter();
                }
            }
        });


        // With no lessons stored locally, the fetch starts here. Its progress dialog opens after
        // updateAdapter has already closed one.
        if ((lessons == null || lessons.size() < 1)) {
            showHideProgress(true);
            syllabusViewModel.loadUnitLessons(unit.getServerId());
        }

    }

    /**
     * Posts to the main looper so it can be called from any thread. The separate try blocks let
     * the reload run even if closing the progress dialog fails.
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
                    lessons = new CreateDB(context).getLessons(unit.getServerId());
                    updateAdapter();
                } catch (Exception e) {

                }

            }
        });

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
        // This screen has no search view, so back always leaves through the exit transition.
        cancelled();
    }


    /**
     * Each rebuild also ends the loading state through showHideProgress(false), so every call
     * clears isloading and closes the dialog.
     */
    public static void updateAdapter() {
        try {
            lessonsAdapter = new LessonsAdapter(context, emptyTv, lessons);
            lessonsAdapter.setClickListener(listener);
            recyclerView.setAdapter(lessonsAdapter);
            swipeContainer.setRefreshing(false);
            showHideProgress(false);
        } catch (Exception e) {
        }
    }


    private void cancelled() {
        UserFunctions.finishMyUpDownActivity(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so no menu items appear.
        return true;
    }


    @Override
    public void onItemClick(View view, int position, Lesson lesson) {
        // The notes button opens the lesson's notes; a tap anywhere else on the row starts the
        // video screen.
        if (view.getId() == R.id.notes) {
            UserFunctions.startViewNotesActivity(this, lesson);
        } else {
            UserFunctions.startPlayVideoActivity(this, lesson, 0, 0);
        }
    }

    private static void showHideError(boolean show) {
        // Cleared first, so after an offline or failed attempt a new swipe can start a request.
        isloading = false;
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

    private static void showHideProgress(boolean isLoading) {
        // Showing progress hides the error view. Hiding it closes the dialog and, when offline,
        // shows the error, which also clears isloading.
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
