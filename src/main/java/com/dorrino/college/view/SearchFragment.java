/*
 * Lists local search matches for the text in MainActivity.searchText and opens a tapped unit,
 * lesson or class. onCreateView runs the first query and installs an adapter. onActivityCreated
 * then observes the syllabus LiveData and, when online, asks the view model to load the catalogue,
 * keeping the progress view up until a result other than 2 arrives. The views, list, adapter and
 * listener sit in static fields so the static searchLoad and reloadSearchPage can rerun the query
 * without an instance, acting on whichever fragment last created its view.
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

import com.dorrino.college.R;
import com.dorrino.college.adapters.SearchAdapter;
import com.dorrino.college.common.NetworkConnection;
import com.dorrino.college.common.UserFunctions;
import com.dorrino.college.model.CreateDB;
import com.dorrino.college.model.Lesson;
import com.dorrino.college.model.Log;
import com.dorrino.college.model.RecyclerClickListener;
import com.dorrino.college.model.SearchItem;
import com.dorrino.college.model.Unit;
import com.dorrino.college.viewmodel.SyllabusViewModel;

import java.util.ArrayList;

public class SearchFragment extends Fragment implements RecyclerClickListener<SearchItem> {
    private static RecyclerView recyclerView;
    public static ArrayList<SearchItem> dataList;
    private static TextView errorTv;
    private static RecyclerClickListener listener;
    private static SearchAdapter adapter;
    private static Activity context;
    private static View emptyView, mProgress;
    private SyllabusViewModel syllabusViewModel;

    public SearchFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Set before search and updateAdapter, both of which read these static fields rather than
        // the fragment.
        context = getActivity();
        listener = this;
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        recyclerView = rootView.findViewById(R.id.dynamic_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        errorTv = rootView.findViewById(R.id.error);
        emptyView = rootView.findViewById(R.id.empty_list);
        mProgress = rootView.findViewById(R.id.progress);

        // The first list comes from the query text Main holds when the view is created.
        dataList = search(MainActivity.searchText);
        updateAdapter();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The whole catalogue (units, lessons and classes) goes to the local database; 2 means it is
        // being written, and reloadSearchPage follows
        syllabusViewModel = ViewModelProviders.of(this).get(SyllabusViewModel.class);
        syllabusViewModel.getSyllabusLiveData().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer resultCode) {
                Log.e("Results Search==", "=" + resultCode);
                // A null result or 2 keeps the progress showing; any other code hides it, and that
                // shows the error view if the connection has gone.
                if (resultCode != null && resultCode != 2) {
                    showHideProgress(false);
                }
            }
        });

        // Offline, no load is started and the progress view never appears, only the error.
        if (NetworkConnection.isConnectionAvailable(context)) {
            showHideProgress(true);
            syllabusViewModel.loadSyllabus();
        } else {
            showHideError(true);
        }
    }

    private static void showHideProgress(boolean show) {
        if (show) {
            mProgress.setVisibility(View.VISIBLE);
            errorTv.setVisibility(View.GONE);
        } else {
            // Hiding while online leaves the error view as it was.
            mProgress.setVisibility(View.GONE);
            if (!NetworkConnection.isConnectionAvailable(context)) {
                showHideError(true);
            }
        }
    }

    private static void showHideError(boolean show) {
        errorTv.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private static ArrayList<SearchItem> search(String query) {
        // A null query becomes empty and others are trimmed, so " tax " searches for "tax"; a new
        // CreateDB is made for each search.
        return new CreateDB(context).searchItems(query == null ? "" : query.trim());
    }

    private static void updateAdapter() {
        // A fresh adapter for every result list rather than updating the old one; it also gets the
        // empty-list view.
        adapter = new SearchAdapter(context, emptyView, dataList);
        recyclerView.setAdapter(adapter);
        adapter.setClickListener(listener);
    }

    public static void searchLoad(String query) {
        // Null until some instance has created its view, so calls before that do nothing.
        if (recyclerView != null) {
            dataList = search(query);
            updateAdapter();
        }
    }

    public static void reloadSearchPage() {
        // Before any view exists mProgress is null and the call throws; the exception is logged
        // and searchLoad still runs, returning early in that case.
        try {
            showHideProgress(false);
        } catch (Exception e) {
            Log.e("Erroe", "CLOSE==");
        }
        searchLoad(MainActivity.searchText);
    }

    @Override
    public void onItemClick(View view, int position, SearchItem item) {
        // Type 1 opens a unit, 2 a lesson, and any other value is handled as a class.
        if (item.getType() == 1) {
            Unit unit = new Unit();
            unit.setServerId(item.getServerId());
            unit.setTitle(item.getTitleTwo());
            unit.setSectionId(item.getSectionId());
            UserFunctions.startViewUnitActivity(context, unit);
            return;
        }
        Lesson lesson = new Lesson();
        lesson.setUnitId(item.getUnitId());
        lesson.setSectionId(item.getSectionId());
        if (item.getType() == 2) {
            // a lesson plays from its first class
            lesson.setTitle(item.getTitleTwo());
            lesson.setServerId(item.getServerId());
            UserFunctions.startPlayVideoActivity(context, lesson, 0, 0);
        } else {
            // a class plays in its lesson
            lesson.setTitle(item.getTitleOne());
            // For a class the item's lesson id becomes the lesson's server id, and the class's own
            // server id goes as the third argument.
            lesson.setServerId(item.getLessonId());
            UserFunctions.startPlayVideoActivity(context, lesson, item.getServerId(), 0);
        }
    }
}
