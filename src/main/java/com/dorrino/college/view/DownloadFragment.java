/*
 * Lists the lesson downloads stored in the local database and lets the user search, play or delete
 * them. onCreateView stores the activity, listener, store and views in static fields and builds
 * the adapter from CreateDB.getDownloads. The static searchLoad filters that same list by lesson
 * name or class title. Tapping a row rebuilds a Lesson and opens the player. The delete button
 * asks for confirmation, and alertCallBack then removes the file, resets its database status and
 * stored flag, and rebuilds the list.
 */
package com.dorrino.college.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrino.college.R;
import com.dorrino.college.adapters.DownloadsAdapter;
import com.dorrino.college.common.UserFunctions;
import com.dorrino.college.common.UserLocalStore;
import com.dorrino.college.enums.AlertType;
import com.dorrino.college.model.CreateDB;
import com.dorrino.college.model.Download;
import com.dorrino.college.model.Lesson;
import com.dorrino.college.model.RecyclerClickListener;
import com.dorrino.college.model.SimpleAlertDialogue;

import java.util.ArrayList;
import java.util.List;

public class DownloadFragment extends Fragment implements RecyclerClickListener<Download>, SimpleAlertDialogue {
    /**
     * Static so that searchLoad can work without a fragment instance. They point at whatever the
     * most recent onCreateView assigned.
     */
    private static RecyclerView recyclerView;
    public static ArrayList<Download> dataList;
    private TextView errorTv;
    private static RecyclerClickListener listener;
    private static DownloadsAdapter adapter;
    private static Activity context;
    private static UserLocalStore userLocalStore;
    private static View emptyView;
    private static TextView emptyTv;
    /**
     * Read once, when the view is created.
     */
    private boolean isLoggedIn;
    private Download selectedDelete;
    /**
     * Recorded when delete is tapped and read by alertCallBack once the user confirms.
     */
    private int selectedPosition;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        context = getActivity();
        listener = this;
        userLocalStore = new UserLocalStore(context);
        isLoggedIn = userLocalStore.isUserLoggedIn();
        View rootView = inflater.inflate(R.layout.fragment_downloads, container, false);
        recyclerView = rootView.findViewById(R.id.dynamic_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        errorTv = rootView.findViewById(R.id.errorP);
        emptyView = rootView.findViewById(R.id.empty_list);
        emptyTv = rootView.findViewById(R.id.empty_list_title);

        rootView.findViewById(R.id.download_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserFunctions.startDownloadSettingsActivity(context);
            }
        });

        // Loaded directly from the local database each time the view is built, replacing the
        // shared list.
        dataList = new CreateDB(context).getDownloads();
        updateAdapter();

        return rootView;
    }

    /**
     * Builds a new adapter over the full dataList instead of updating the old one, and hands it
     * emptyView along with the data.
     */
    private static void updateAdapter() {
        adapter = new DownloadsAdapter(context, emptyView, dataList);
        recyclerView.setAdapter(adapter);
        adapter.setClickListener(listener);
    }

    /**
     * With an adapter, this narrows it to matching items and refreshes it. With none, it builds an
     * adapter over the full list.
     */
    public static void searchLoad(String query) {
        if (adapter != null) {
            adapter.setFilter(filterDownloads(dataList, query));
            adapter.notifyDataSetChanged();
        } else {
            updateAdapter();
        }
    }

    /**
     * A case-insensitive substring match on class title or lesson name: the query "ALG" keeps a
     * download whose class title is "Algebra 1". Matches stay in the list's order.
     */
    private static List<Download> filterDownloads(List<Download> models, String query) {
        query = query.toLowerCase();
        final List<Download> filteredModelList = new ArrayList<>();
        for (Download model : models) {
            final String text = model.getLesson().toLowerCase();
            final String title = model.getClassTitle().toLowerCase();

            if (title.contains(query) || text.contains(query)) {
                filteredModelList.add(model);
            }
        }

        return filteredModelList;
    }


    @Override
    public void onItemClick(View view, int position, Download object) {
        // The delete button and the row share this listener and are told apart by the clicked
        // view's id.
        if (view.getId() == R.id.delete) {
            selectedDelete = object;
            selectedPosition = position;
            UserFunctions.showConfirmDialog(context, "Delete Download",
                    "Are you sure you want to delete this download?",
                    "Once deleted, you will have to start fresh download.", AlertType.DELETE.getValue(), this);
        } else {
            Lesson lesson = new Lesson();
            lesson.setTitle(object.getLesson());
            lesson.setServerId(object.getLessonId());
            lesson.setUnitId(object.getUnitId());
            lesson.setSectionId(object.getSectionId());


            // The Lesson carries only the four fields copied from the download. The class id and
            // the download's server id are passed to the player separately.
            UserFunctions.startPlayVideoActivity(context, lesson, object.getLessonClassId(),object.getServerId());
        }
    }

    /**
     * command is not examined, so any confirmation deletes selectedDelete. The file goes first,
     * then its status is set to 0 in the database, then the "file-<serverId>" entry is cleared
     * from the local store. Finally the item is dropped from dataList and the adapter is rebuilt,
     * which also discards any active search filter.
     */
    @Override
    public void alertCallBack(int command) {
        UserFunctions.deleteFile(selectedDelete.getLocalUrl());
        new CreateDB(context).updateDownloadStatus(selectedDelete.getServerId(), 0);
        userLocalStore.clearGeneral("file-" + selectedDelete.getServerId());
        dataList.remove(selectedDelete);
        updateAdapter();
    }
}
