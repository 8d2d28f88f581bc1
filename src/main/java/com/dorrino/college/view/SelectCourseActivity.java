/*
 * Shows the courses read from the local CreateDB database in a RecyclerView and opens a course's
 * detail screen when a row is tapped. onCreate sets up the toolbar, the list and pull-to-refresh,
 * then loads the courses once. Each later load replaces the courses list with a fresh database
 * read and calls updateAdapter, which builds a new CoursesAdapter around that list. The activity
 * registers itself as the row click listener, so onItemClick receives the tapped Course. The back
 * key and the toolbar Up button both go through cancelled().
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
import com.dorrino.college.adapters.CoursesAdapter;
import com.dorrino.college.common.NetworkConnection;
import com.dorrino.college.common.UserFunctions;
import com.dorrino.college.model.Course;
import com.dorrino.college.model.CreateDB;
import com.dorrino.college.model.RecyclerClickListener;

import java.util.ArrayList;

/**
 * This activity lists the courses stored in the local database
 *
 */
public class SelectCourseActivity extends BaseActivityNoActionBar implements RecyclerClickListener<Course> {

    // UI references.
    private TextView errorTv;
    private TextView emptyTv;
    /**
     * This activity, held as a raw RecyclerClickListener so that updateAdapter can hand it to
     * every new adapter.
     */
    private RecyclerClickListener listener;

    private RecyclerView recyclerView;
    private Context context;
    /**
     * Replaced by a new list from CreateDB on each load, and updateAdapter must run afterwards for
     * the RecyclerView to show it.
     */
    private ArrayList<Course> courses= new ArrayList<>();

    private CoursesAdapter coursesAdapter;
    private SwipeRefreshLayout swipeContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // load basic UI
        setContentView(R.layout.activity_view_unit);

        UserFunctions.startMyUpDownActivity(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("SELECT COURSE");


        // Must be set before the updateAdapter call at the end of onCreate, or the first adapter
        // would get a null listener.
        listener = this;

        recyclerView = findViewById(R.id.dynamic_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        emptyTv = findViewById(R.id.empty_list_text);
        errorTv = findViewById(R.id.error);

        swipeContainer = findViewById(R.id.swipeContainer);
        // Pull-to-refresh: with a connection it hides the error text, rereads the courses and
        // rebuilds the adapter. Without one it keeps the current list and shows the error text.
        // Both branches stop the spinner.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reload the list from the local database
                if (NetworkConnection.isConnectionAvailable(context)) {
                    swipeContainer.setRefreshing(false);
                    showHideError(false);
                    courses = new CreateDB(context).getCourses();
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
        // The initial load runs without any connection check, so stored courses appear even
        // offline.
        courses = new CreateDB(context).getCourses();
        updateAdapter();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the toolbar shows only the Up arrow.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle the Home/Up button like the back button
        if (item.getItemId() == android.R.id.home) {
            cancelled();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so back navigation goes only through cancelled().
        cancelled();
    }

    /**
     * Builds a new CoursesAdapter on every call instead of notifying the old one, and passes
     * emptyTv along with the list. Any exception thrown while building or attaching it is caught
     * and ignored, which leaves any previously set adapter in place.
     */
    public void updateAdapter() {
        try {
            coursesAdapter = new CoursesAdapter(context, emptyTv, courses);
            coursesAdapter.setClickListener(listener);
            recyclerView.setAdapter(coursesAdapter);
            swipeContainer.setRefreshing(false);
        } catch (Exception e) {

        }
    }

    private void cancelled() {
        UserFunctions.finishMyUpDownActivity(this);
    }

    @Override
    public void onItemClick(View view, int position, Course course) {
        UserFunctions.startViewCourseActivity(this, course);
    }

    /**
     * Showing the error also cancels any custom progress dialog still open. Hiding it sets GONE,
     * so the view takes no layout space.
     */
    private void showHideError(boolean show) {
        if (show) {
            errorTv.setVisibility(View.VISIBLE);
            UserFunctions.cancelCustomProgressDialog();
        } else {
            errorTv.setVisibility(View.GONE);
        }
    }
}
