/*
 * Builds the home screen: a list of recently opened lessons and a list of all courses, both read
 * from the local CreateDB database, while syllabus and county data are fetched through two
 * ViewModels. onCreateView binds the views and fills both lists, then onActivityCreated creates
 * the ViewModels, observes their LiveData and starts the first network load when a connection
 * exists, and the swipe-to-refresh listener repeats that load. Most views, both lists, the course
 * listener and the activity live in static fields, so the static showHideProgress,
 * updateCoursesAdapter and reloadHomePage work on whichever instance set them last. Tapping a
 * course opens it, and tapping a recent lesson starts its video.
 */
package com.dorrino.college.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorrino.college.R;
import com.dorrino.college.adapters.CoursesAdapter;
import com.dorrino.college.adapters.FrequentsAdapter;
import com.dorrino.college.common.NetworkConnection;
import com.dorrino.college.common.UserFunctions;
import com.dorrino.college.common.UserLocalStore;
import com.dorrino.college.model.County;
import com.dorrino.college.model.Course;
import com.dorrino.college.model.CreateDB;
import com.dorrino.college.model.Lesson;
import com.dorrino.college.model.LessonFile;
import com.dorrino.college.model.ListClickListener;
import com.dorrino.college.model.Log;
import com.dorrino.college.model.RecyclerClickListener;
import com.dorrino.college.model.SearchItem;
import com.dorrino.college.viewmodel.CountiesViewModel;
import com.dorrino.college.viewmodel.SyllabusViewModel;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment implements View.OnClickListener, RecyclerClickListener<Course>,
        ListClickListener<SearchItem> {

    /**
     * Static, so these point at the views of the most recently created fragment view.
     */
    private static RecyclerView frequentRecyclerView, coursesRecyclerView;
    private static FrequentsAdapter frequentsAdapter;
    private static CoursesAdapter coursesAdapter;


    private UserLocalStore userLocalStore;

    /**
     * Replaced by each non-null result from the counties LiveData.
     */
    public ArrayList<County> counties = new ArrayList<>();

    private static View mProgress, progressParent;
    private static TextView emptyCourses, offlineTv;

    private static ArrayList<Course> courses;
    private static List<SearchItem> recentLessons;
    /**
     * Set to this in onCreateView and handed to every new CoursesAdapter by the static
     * updateCoursesAdapter.
     */
    private static RecyclerClickListener courseListener;
    private ListClickListener frequentListener;

    private static Activity context;

    private SyllabusViewModel syllabusViewModel;
    private CountiesViewModel countiesViewModel;
    private static TextView errorTv;
    private static TextView emptyLessons;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Set to true when a load starts; cleared by showHideProgress(false) and by the counties
     * observer, so a refresh stays blocked until one of those runs.
     */
    private static boolean isloading = false;





    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getActivity();
        userLocalStore = new UserLocalStore(context);

        courseListener = this;
        frequentListener = this;
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);


        emptyCourses = rootView.findViewById(R.id.empty_courses);
        emptyLessons = rootView.findViewById(R.id.empty_lessons);

        mProgress = rootView.findViewById(R.id.progress);
        errorTv = rootView.findViewById(R.id.error);
        progressParent = rootView.findViewById(R.id.progress_parent);


        // Offline error tv
        offlineTv = rootView.findViewById(R.id.offline);
        offlineTv.setOnClickListener(this);


        // Swipe to refresh
        swipeContainer = rootView.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // While a load is running, a swipe does nothing, and the refresh spinner keeps
                // turning until the counties observer stops it.
                if(!isloading) {
                    // Check for network connection
                    if (NetworkConnection.isConnectionAvailable(context)) {

                        isloading = true;

                        showHideProgress(true);

                        // Load counties
                        countiesViewModel.loadCounties();

                        // Load local courses
                        courses = new CreateDB(context).getCourses();
                        // Local courses are shown right away, so the list is filled before the
                        // network syllabus result arrives.
                        updateCoursesAdapter();

                        // Load updated syllabus data
                        syllabusViewModel.loadCourses();
                    } else {
                        // With no connection, the spinner is stopped here because no observer will
                        // run to stop it.
                        swipeContainer.setRefreshing(false);
                        // Show network connection error
                        showHideError(true);
                    }
                }
            }
        });

        UserFunctions.setSwipeColors(swipeContainer);


        // Frequent classes
        List<LessonFile> mRecentLessons = userLocalStore.getLessons();
        // Display a maximum of 20 lessons
        if (mRecentLessons.size() > 20) {
            // Keeps the first 20 entries in the order the store returns them, e.g. 35 stored
            // lessons leave entries 0 to 19.
            mRecentLessons = mRecentLessons.subList(0, 20);
        }
        // Turns the stored LessonFile entries into the SearchItem rows that FrequentsAdapter
        // shows.
        recentLessons = new CreateDB(context).getFrequentClasses(mRecentLessons);

        frequentRecyclerView = rootView.findViewById(R.id.lessons);
        frequentRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Needs recentLessons and frequentListener, both set above, before it runs.
        updateFrequentsAdapter();


        // All Courses
        coursesRecyclerView = rootView.findViewById(R.id.courses);
        coursesRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        courses = new CreateDB(context).getCourses();
        updateCoursesAdapter();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The ViewModels are scoped to this fragment, and the observers use the view lifecycle, so
        // callbacks stop when the view is destroyed.
        syllabusViewModel = ViewModelProviders.of(this).get(SyllabusViewModel.class);
        syllabusViewModel.getSyllabusLiveData().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer resultCode) {
                Log.e("Results Home==", "="+resultCode);
                // Result code 2 leaves the progress showing; any other non-null code, e.g. 1,
                // hides it, and null is ignored.
                if (resultCode != null && resultCode != 2) {
                    showHideProgress(false);
                }
            }
        });


        countiesViewModel = ViewModelProviders.of(this).get(CountiesViewModel.class);
        countiesViewModel.getCountiesLiveData().observe(getViewLifecycleOwner(), new Observer<ArrayList<County>>() {
            @Override
            public void onChanged(@Nullable ArrayList<County> result) {

                // The county result ends the refresh state whether or not the syllabus load has
                // finished; a null result keeps the previous counties.
                isloading = false;
                swipeContainer.setRefreshing(false);

                if (result != null) {
                    counties = result;
                }

            }
        });

        // Check for network connection
        if (NetworkConnection.isConnectionAvailable(context)) {
            // Both loads start together; the syllabus observer hides the progress and the counties
            // observer stops the swipe spinner.
            showHideProgress(true);
            isloading = true;
            syllabusViewModel.loadCourses();
            countiesViewModel.loadCounties();
        } else {
            swipeContainer.setRefreshing(false);
            // Show no network connection error
            showHideError(true);
        }

    }





    /**
     * Showing also sets isloading and opens the custom progress dialog; hiding cancels the dialog
     * and shows the network error instead if the connection has dropped.
     */
    private static void showHideProgress(boolean show) {
        isloading = show;
        if (show) {
            mProgress.setVisibility(View.VISIBLE);
            progressParent.setVisibility(View.VISIBLE);
            errorTv.setVisibility(View.GONE);
            UserFunctions.showCustomProgressDialog(context, "Loading Courses...", false);
        } else {
            mProgress.setVisibility(View.GONE);
            progressParent.setVisibility(View.GONE);
            UserFunctions.cancelCustomProgressDialog();

            // Check for network connection
            if (!NetworkConnection.isConnectionAvailable(context)) {
                // Show network connection error
                showHideError(true);
            }
        }
    }

    /**
     * The error text reuses the progress container, so showing it hides the spinner but keeps the
     * container visible.
     */
    private static void showHideError(boolean show) {
        if (show) {
            errorTv.setVisibility(View.VISIBLE);
            progressParent.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.GONE);
        } else {
            errorTv.setVisibility(View.GONE);
            progressParent.setVisibility(View.GONE);
        }
    }



    /**
     * A new adapter is built on every call rather than updating the old one; any exception is
     * swallowed, leaving the list unchanged.
     */
    private void updateFrequentsAdapter() {
        try {
            // Setup frequent classes adapter
            frequentsAdapter = new FrequentsAdapter(context, emptyLessons, recentLessons);
            frequentsAdapter.setClickListener(frequentListener);
            // Setup the adapter for recyclerView
            frequentRecyclerView.setAdapter(frequentsAdapter);
            frequentsAdapter.notifyDataSetChanged();
        }catch (Exception e){}
    }


    /**
     * Static, so it works on the static courses list and views; if they are not bound yet, the
     * exception is swallowed and nothing changes.
     */
    public static void updateCoursesAdapter() {
        try {
            // Setup courses adapter
            coursesAdapter = new CoursesAdapter(context, emptyCourses, courses);
            coursesAdapter.setClickListener(courseListener);
            // Setup the adapter for recyclerView
            coursesRecyclerView.setAdapter(coursesAdapter);
            coursesAdapter.notifyDataSetChanged();
        }catch (Exception e){}
    }



    /**
     * Hides the progress and then rereads courses from CreateDB; each step has its own try, so a
     * failure in the first does not skip the second.
     */
    public static void reloadHomePage() {
        // Update progress
        try {
            showHideProgress(false);
        } catch (Exception e) {
            Log.e("Erroe", "CLOSE==");
        }
        try {
            // Update course data
            courses = new CreateDB(context).getCourses();
            updateCoursesAdapter();
        } catch (Exception e) {}
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.offline:
                // The offline message sends a logged-in user to course selection and anyone else
                // to login.
                if (userLocalStore.isUserLoggedIn()) {
                    UserFunctions.startSelectCourseActivity(context);
                } else {
                    UserFunctions.startLoginActivity(context);
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onItemClick(View view, int position, Course course) {
        UserFunctions.startViewCourseActivity(context, course);
    }


    @Override
    public void onListItemClick(View view, int position, SearchItem searchItem) {
        // Builds a Lesson from the recent-lesson row, using the row's lesson id as the lesson's
        // server id, while the row's own server id goes to startPlayVideoActivity as a separate
        // argument.
        Lesson lesson = new Lesson();
        lesson.setTitle(searchItem.getTitleOne());
        lesson.setServerId(searchItem.getLessonId());
        lesson.setUnitId(searchItem.getUnitId());
        lesson.setSectionId(searchItem.getSectionId());

        UserFunctions.startPlayVideoActivity(context, lesson, searchItem.getServerId(), 0);
    }


}
