/*
 * Lists the note files of one lesson and downloads a tapped file. The lesson comes from a
 * Serializable intent extra, and its notes are read from the local database by the lesson's server
 * id into a LessonNotesAdapter. A tap first checks write-storage permission and the connection,
 * then hands the file to LoadRemote. The activity itself is passed as the NotesDownlodDialogue, so
 * the result comes back through alertCallBack. The isloading flag is shared by the refresh
 * listener, showHideProgress and showHideError, and it gates swipe reloads.
 */
package com.dorrino.college.view;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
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
import com.dorrino.college.adapters.LessonNotesAdapter;
import com.dorrino.college.common.FancyToast;
import com.dorrino.college.common.NetworkConnection;
import com.dorrino.college.common.UserFunctions;
import com.dorrino.college.common.UserLocalStore;
import com.dorrino.college.enums.AlertType;
import com.dorrino.college.enums.PermissionType;
import com.dorrino.college.model.CreateDB;
import com.dorrino.college.model.Lesson;
import com.dorrino.college.model.LessonFile;
import com.dorrino.college.model.LoadRemote;
import com.dorrino.college.model.NotesDownlodDialogue;
import com.dorrino.college.model.RecyclerClickListener;

import java.util.ArrayList;

public class ViewNotesActivity extends BaseActivityNoActionBar implements RecyclerClickListener<LessonFile>, NotesDownlodDialogue {


    private Activity context;
    private Lesson lesson;
    private ArrayList<LessonFile> lessonNotes = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView emptyTv, errorTv;
    private Bundle extras;
    /**
     * Set to true by showHideProgress(true) or by the first check in onCreate, and cleared by
     * showHideError or showHideProgress(false).
     */
    private boolean isloading = false;
    private UserLocalStore userLocalStore;
    private SwipeRefreshLayout swipeContainer;
    private LessonNotesAdapter lessonNotesAdapter;
    private RecyclerClickListener listener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;


        userLocalStore = new UserLocalStore(context);

        //Get extras
        extras = getIntent().getExtras();
        if (extras != null) {
            lesson = (Lesson) extras.getSerializable("lesson");
        }


        setContentView(R.layout.activity_lesson_notes);
        UserFunctions.startMyUpDownActivity(ViewNotesActivity.this);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (lesson != null)
            setTitle(lesson.getTitle());
        listener = this;


        recyclerView = findViewById(R.id.dynamic_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        if (lesson != null) {
            // A null lesson leaves lessonNotes empty, which the adapter receives as is.
            lessonNotes = new CreateDB(context).getLessonNotes(lesson.getServerId());
            getSupportActionBar().setTitle(lesson.getTitle());

        }


        emptyTv = findViewById(R.id.empty_list_text);
        errorTv = findViewById(R.id.error);


        swipeContainer = findViewById(R.id.swipeContainer);
        // Setup refresh listener which reloads the lesson notes
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Swipes are ignored while a load is flagged as running.
                if (!isloading) {
                    if (NetworkConnection.isConnectionAvailable(context)) {
                        // The progress dialog opens, then updateAdapter closes it straight away
                        // through showHideProgress(false), because the reload is a synchronous
                        // local read.
                        showHideProgress(true);
                        isloading = true;
                        swipeContainer.setRefreshing(false);
                        if (lesson != null)
                            lessonNotes = new CreateDB(context).getLessonNotes(lesson.getServerId());
                        updateAdapter();

                    } else {
                        swipeContainer.setRefreshing(false);
                        showHideError(true);

                    }
                }
            }
        });
        // Configure the refreshing colors
        UserFunctions.setSwipeColors(swipeContainer);
        // When connected, this only sets the flag. Either way, updateAdapter below clears it and,
        // when offline, shows the error again, which stays; online, the final showHideError(false)
        // hides errorTv for a logged-in user.
        if (NetworkConnection.isConnectionAvailable(context)) {
            isloading = true;

        } else {
            swipeContainer.setRefreshing(false);
            showHideError(true);
        }
        updateAdapter();
        if (NetworkConnection.isConnectionAvailable(context))
            showHideError(false);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so only the toolbar's Up button is available.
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
            lessonNotesAdapter = new LessonNotesAdapter(context, findViewById(R.id.empty_list), lessonNotes);
            lessonNotesAdapter.setClickListener(listener);
            recyclerView.setAdapter(lessonNotesAdapter);
            swipeContainer.setRefreshing(false);
            // Closing the progress also turns into an error display whenever the device is
            // offline.
            showHideProgress(false);
        } catch (Exception ex) {

        }
    }

    private void cancelled() {
        UserFunctions.finishMyUpDownActivity(ViewNotesActivity.this);
    }

    @Override
    public void onItemClick(View view, int position, LessonFile lessonFile) {


        MyPermissions myPermissions = new MyPermissions(this);
        // When the permission check fails the tap ends here, and the user has to tap the file
        // again later.
        if (myPermissions.checkWriteExternalStorage()) {
            if (NetworkConnection.isConnectionAvailable(context)) {
                // The user store, errorTv and this activity as the callback are passed along, so
                // the download can report back through alertCallBack.
                new LoadRemote(context).downLoadnotes(userLocalStore, errorTv, this, 2, lessonFile);
            } else {
                UserFunctions.showFancyToast(context, "No Connection", FancyToast.ERROR);

            }
        }

    }

    /*
     *  Show or hide the error message
     */
    private void showHideError(boolean error) {

        // Clearing the flag here lets a later swipe try again after any error.
        isloading = false;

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

    /*
     *  Hide or show progress for loading
     */
    private void showHideProgress(boolean isloading) {

        // The parameter shadows the field, so this.isloading is needed to store it.
        this.isloading = isloading;
        if (isloading) {
            errorTv.setVisibility(View.GONE);
            UserFunctions.showCustomProgressDialog(ViewNotesActivity.this, "Loading lesson notes...", false);

        } else {
            UserFunctions.cancelCustomProgressDialog();
            if (!NetworkConnection.isConnectionAvailable(context)) {
                showHideError(true);
            }
        }
    }

    @Override
    public void alertCallBack(int alertType, Uri fileUri, String mimeType) {
        // Only the open-download alert type is acted on; any other type is ignored.
        if (alertType == AlertType.OPEN_DOWNLOAD.getValue()) {
            UserFunctions.openFile(context, fileUri, mimeType);
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == PermissionType.WRITE_EXTERNAL_STORAGE.getValue()) {
            // grantResults can be empty when the permission request is interrupted, so its length
            // is checked before reading index 0.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // The download is not retried automatically; the toast asks the user to tap the
                // file again.
                UserFunctions.showFancyToast(context, "All good! Try downloading the file now.", FancyToast.SUCCESS);
            } else {
                return;
            }
            return;
        }
    }
}
