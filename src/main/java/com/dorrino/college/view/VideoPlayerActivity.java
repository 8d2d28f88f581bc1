/*
 * Plays a lesson's video parts and lets the user switch between parts, buy them or keep them for
 * offline viewing. onCreate loads the lesson's parts from the local database into a shared list,
 * builds the list view and picks a starting part. For each selected part, updateCurrentView
 * decides whether to show a price and buy button or to play from a saved file, a finished
 * temporary file, or a new streaming download. Streaming starts with a broadcast to
 * DownloadReceiver, and the activity tracks it through registered receivers for ready, progress,
 * completion and connectivity changes. An integer stored in UserLocalStore under "file-<server
 * id>" records the state of each temporary file, and onItemClick and onDestroy read it to either
 * cancel and delete that file or keep it.
 */
package com.dorrino.college.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.dorrino.college.R;
import com.dorrino.college.adapters.LessonClassesAdapter;
import com.dorrino.college.common.FancyToast;
import com.dorrino.college.common.NetworkConnection;
import com.dorrino.college.common.SimpleDividerItemDecoration;
import com.dorrino.college.common.UserFunctions;
import com.dorrino.college.common.UserLocalStore;
import com.dorrino.college.enums.Constants;
import com.dorrino.college.model.CartItem;
import com.dorrino.college.model.ClassPart;
import com.dorrino.college.model.CreateDB;
import com.dorrino.college.model.Lesson;
import com.dorrino.college.model.Log;
import com.dorrino.college.model.RecyclerClickListener;
import com.dorrino.college.receivers.DownloadReceiver;
import com.dorrino.college.services.ExitService;
import com.potyvideo.library.AndExoPlayerView;
import com.potyvideo.library.globalInterfaces.ExoPlayerCallBack;
import com.potyvideo.library.utils.PathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URISyntaxException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

/**
 * Serves both as the row click listener for the parts list and as the click handler for the buy,
 * description, download and view-cart views.
 */
public class VideoPlayerActivity extends AppCompatActivity implements RecyclerClickListener<ClassPart>, View.OnClickListener {
    private AndExoPlayerView andExoPlayerView;
    private LessonClassesAdapter classesAdapter;
    /**
     * The part currently selected and shown; most of the methods below read it instead of taking a
     * parameter.
     */
    private ClassPart classPart;
    private boolean started;
    private RecyclerView classesRecyclerView;
    private Context context;
    private Lesson lesson;
    /**
     * Parts of the current lesson, loaded in onCreate; because the field is static, every instance
     * of this activity shares it, and its indices match the adapter's row positions.
     */
    private static ArrayList<ClassPart> lessonClasses;
    /**
     * Set to this activity in onCreate and passed to the adapter as its click listener.
     */
    private static RecyclerClickListener listener;
    private TextView classFullTv;
    private TextView descriptionTv;
    private TextView classTitleTv;
    private TextView lessonTitleTv;
    private TextView buyNowTv;
    private TextView priceTv;
    private View progressView;
    private View download;
    private TextView percentageTv;
    private UserLocalStore userLocalStore;
    private String TEST_URL_HLS = "https://content.jwplatform.com/manifests/yp34SRmf.m3u8";
    private String TEST_URL_MP3 = "https://host2.rj-mw1.com/media/podcast/mp3-192/Tehranto-41.mp3";
    /**
     * Request code that onActivityResult matches before it treats the returned Uri as a video to
     * play.
     */
    private int req_code = 129;
    private boolean descriptionCollapsed = false;
    /**
     * Index in lessonClasses of the selected row; onItemClick reads it to deselect the previous
     * row before it overwrites it.
     */
    private int currentPosition = 0;
    /**
     * True from onResume until onStop; copyFile reads it to decide whether it may delete the file
     * that is being streamed.
     */
    private boolean active = true;
    /**
     * Set to 1 by the player's error callback and reset to 0 when a new part is selected or the
     * activity stops.
     */
    private int errorCount = 0;
    /**
     * Set when streaming could not start or reported an error; networkChangeReceiver calls
     * updateCurrentView again when this is true and a connection is available.
     */
    private boolean onlinePending = false;
    Toolbar toolbar;
    private Bundle extras;
    private int classId;
    private int partId;
    /**
     * Server ids of purchased sections, units and lessons, read from UserLocalStore; a lesson
     * counts as owned if its own id, its unit id or its section id appears in the matching list.
     */
    private ArrayList<Integer> sectionIds;
    private ArrayList<Integer> unitIds;
    private ArrayList<Integer> lessonIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        userLocalStore = new UserLocalStore(context);
        listener = this;

        // The lesson and the optional class and part ids arrive as extras; classId and partId stay
        // 0 when they are absent, which makes setDefaultClass select the first part.
        extras = getIntent().getExtras();

        if (extras != null) {
            lesson = (Lesson) extras.getSerializable("lesson");
            classId = extras.getInt("classId");
            partId = extras.getInt("partId");
        }

        sectionIds = userLocalStore.getSectionIds();
        unitIds = userLocalStore.getUnitIds();
        lessonIds = userLocalStore.getLessonIds();
        // Starts ExitService alongside the player.
        Intent intent = new Intent(getApplicationContext(), ExitService.class);

        startService(intent);

        setContentView(R.layout.activity_video_player);

        download = findViewById(R.id.download);
        download.setOnClickListener(this);

        classTitleTv = findViewById(R.id.class_title);
        classFullTv = findViewById(R.id.class_full);
        descriptionTv = findViewById(R.id.class_description);
        descriptionTv.setOnClickListener(this);
        lessonTitleTv = findViewById(R.id.lesson_title);
        buyNowTv = findViewById(R.id.buy_video);
        buyNowTv.setOnClickListener(this);
        priceTv = findViewById(R.id.price);

        findViewById(R.id.view_cart).setOnClickListener(this);

        progressView = findViewById(R.id.progress);
        percentageTv = findViewById(R.id.percentage);

        classesRecyclerView = findViewById(R.id.lesson_classes);
        classesRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        classesRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(context));

        // Without a lesson, lessonClasses is not reloaded here, and the following steps use
        // whatever list is already in the static field.
        if (lesson != null) {
            lessonTitleTv.setText(lesson.getTitle());
            lessonClasses = new CreateDB(context).getClassParts(lesson.getServerId());
        }

        // The receivers are registered before playback can start, so ready, progress and
        // completion broadcasts for the first part's download are not missed; onDestroy
        // unregisters all four.
        registerReceiver(streamReadyReceiver, new IntentFilter(Constants.STREAM_READY.getValue()));
        registerReceiver(streamProgressReceiver, new IntentFilter(Constants.DOWNLOAD_PROGRESS.getValue()));
        registerReceiver(downLoadCompleteReceiver, new IntentFilter(Constants.DOWNLOAD_COMPLETE.getValue()));
        IntentFilter filter = new IntentFilter();

        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkChangeReceiver, filter);

        // The adapter must exist before setDefaultClass, because selecting a part can lead to
        // updateDownStatus, which notifies adapter rows; setExoplayer does nothing here if
        // updateCurrentView has already created the player.
        updateAdapter();
        setDefaultClass();
        setExoplayer();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Picks the starting part: with a classId, the first part of that class, or, when partId is
     * positive, the part of that class whose server id equals partId; without a classId, index 0.
     * For example, classId 5 and partId 0 select the first part with lessonClassId 5, while
     * classId 5 and partId 31 select only part 31 of class 5. If nothing matches, classPart stays
     * null and no part is shown.
     */
    private void setDefaultClass() {
        Log.e("Log e==" + classId, lesson.getServerId() + "==" + lessonClasses.size());
        if (classId > 0) {
            for (int i = 0; i < lessonClasses.size(); i++) {
                Log.e("Log e==" + lessonClasses.get(i).getLessonClassId(), "==" + lessonClasses.get(i).getServerId());
                if (lessonClasses.get(i).getLessonClassId() == classId) {
                    if (partId <= 0) {
                        classPart = lessonClasses.get(i);
                        currentPosition = i;
                        lessonClasses.get(i).setSelected(true);
                        if (!lessonClasses.get(i).isViewed()) {
                            lessonClasses.get(i).setViewed(true);
                        }
                        updateCurrentView();
                        break;
                    } else if (lessonClasses.get(i).getServerId() == partId) {
                        classPart = lessonClasses.get(i);
                        currentPosition = i;
                        lessonClasses.get(i).setSelected(true);
                        if (!lessonClasses.get(i).isViewed()) {
                            lessonClasses.get(i).setViewed(true);
                        }
                        updateCurrentView();
                        break;
                    }
                }
            }
        } else if (lessonClasses.size() > 0) {
            classPart = lessonClasses.get(0);
            lessonClasses.get(0).setSelected(true);
            lessonClasses.get(0).setViewed(true);
            updateCurrentView();
        }
    }

    /**
     * Builds a new adapter over the shared list and sets the buy label from the part count: 3
     * parts give "Buy all 3 videos", 1 part gives "Buy lesson now", and 0 parts keep the layout's
     * text. Any exception, such as a null list, is logged and ignored.
     */
    private void updateAdapter() {
        try {
            classesAdapter = new LessonClassesAdapter(context, null, lessonClasses);
            classesRecyclerView.setAdapter(classesAdapter);
            classesAdapter.setClickListener(listener);

            if (lessonClasses.size() > 1) {
                buyNowTv.setText("Buy all " + lessonClasses.size() + " videos");
            } else if (lessonClasses.size() == 1) {
                buyNowTv.setText("Buy lesson now");
            }
        } catch (Exception e) {
            Log.e("Erorr", "==" + e.getMessage());
        }
    }

    /**
     * Refreshes the texts for classPart and chooses its source. Clearing onlinePending first means
     * a retry triggered by a network change only happens again if this attempt also fails.
     */
    private void updateCurrentView() {
        try {
            onlinePending = false;
            classTitleTv.setText(classPart.getTitle());
            classFullTv.setText(classPart.getClassTitle());
            UserFunctions.setHtmText(descriptionTv, classPart.getDescription());
            Log.e("AVAIL=", "LESS=" + !lessonIds.contains(lesson.getServerId()));

            // A part is playable if it is marked free or the lesson, its unit or its section is
            // purchased; otherwise the price is shown and the player is disabled.
            if (!(classPart.getFree() == 1 || lessonIds.contains(lesson.getServerId()) || unitIds.contains(lesson.getUnitId()) || sectionIds.contains(lesson.getSectionId()))) {
                buyNowTv.setVisibility(View.VISIBLE);
                priceTv.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                priceTv.setText("KSH." + classPart.getAmount());
                setExoplayer();
                andExoPlayerView.setEnabled(false);

            } else {
                buyNowTv.setVisibility(View.GONE);
                priceTv.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
                setExoplayer();
                andExoPlayerView.setEnabled(true);

                // Source order: a saved copy (download status 2), then the temporary streaming
                // file if its stored state is 2 and the file exists, and otherwise a new online
                // stream.
                if (classPart.getDownloadStatus() == 2) {
                    Log.e("LOCAL SOURCE", "==" + classPart.getLocalUrl());
                    Log.e("LOCAL TEST", "==" + andExoPlayerView);
                    loadMP4Locale(classPart.getLocalUrl());

                } else if (userLocalStore.getGeneralLockInt("file-" + classPart.getServerId()) == 2) {
                    // Same directory and name pattern (temp/<server id>.mp4) that playOnline
                    // writes to.
                    File file = new File(getFilesDir() + "/temp/", classPart.getServerId() + "." + "mp4");

                    if (file.exists()) {
                        loadMP4Locale(file.getAbsolutePath());
                    } else {
                        Log.e("ONLINE PLAY", "==" + classPart.getServerId());
                        playOnline(classPart.getServerId());
                    }

                } else {
                    Log.e("ONLINE PLAY", "==" + classPart.getServerId());
                    playOnline(classPart.getServerId());
                }
            }
        } catch (Exception e) {
            Log.e("Erorr UPDATE", "==" + e.getMessage());
        }
    }

    /**
     * Stores stateCode under "file-<fileId>". When no state existed before (below 1), it also
     * marks the matching list row with download status 1. A stateCode of 2 additionally writes
     * status 1 for that file to the database.
     */
    private void setDownLoading(int fileId, int stateCode) {
        int downloadState = userLocalStore.getGeneralLockInt("file-" + fileId);

        if (downloadState < 1) {
            userLocalStore.storeGeneralInt("file-" + fileId, stateCode);
            updateDownStatus(fileId, 1, null);

        } else {
            userLocalStore.storeGeneralInt("file-" + fileId, stateCode);
        }

        if (stateCode == 2) {
            new CreateDB(context).updateLessonFileStatus(fileId, 1, null);
        }
    }

    /**
     * Temporary file that the current stream is written to; set by playOnline and cleared by
     * deletePlayFile.
     */
    private File playingFile;

    /**
     * Despite its name, the parameter is a part's server id. Streaming needs a connection and a
     * logged-in user: without a connection, onlinePending is set so the next connectivity
     * broadcast retries; without a login, the login screen opens.
     */
    private void playOnline(int classId) {
        if (NetworkConnection.isConnectionAvailable(context)) {
            if (userLocalStore.isUserLoggedIn()) {
                if (andExoPlayerView != null) {
                    // Stops the previous source before the new download begins.
                    andExoPlayerView.stopPlayer();
                }
                String postFix = "/api/v2/lesson-part-videos/" + classId;
                String url = UserFunctions.appendHost(userLocalStore, postFix);

                Log.e("FILLE PLAY URL", "===" + url);

                File direct = new File(getFilesDir(), "temp");

                if (!direct.exists()) {
                    direct.mkdirs();
                }

                // The file is named after the part id, so the same part always maps to the same
                // temporary file and updateCurrentView and onDestroy can find it again.
                String fileName = classId + "." + "mp4";

                playingFile = new File(direct, fileName);

                // An empty file is created up front so the download has a path to write to; an
                // error here is logged and the broadcast is still sent.
                if (!playingFile.exists()) {
                    try {
                        Log.e("FILE PLAY URL", "===" + playingFile.getAbsolutePath());
                        playingFile.createNewFile();
                        Log.e("CREATED FILE", "===" + playingFile.getAbsolutePath());
                    } catch (Exception e) {
                        Log.e("FILLE ERR", "===" + e.getMessage());

                    }
                }

                classPart.setDownloadingFile(playingFile.getAbsolutePath());
                // DownloadReceiver gets the target path, part id and expected size; its progress
                // and results come back through the receivers registered in onCreate.
                Intent intent = new Intent(this, DownloadReceiver.class);

                intent.putExtra("filePath", playingFile.getAbsolutePath());
                intent.putExtra("fileId", classId);
                intent.putExtra("fileSize", classPart.getFileSizeInt());
                intent.setAction(Constants.NEW_DOWNLOAD.getValue());

                sendBroadcast(intent);
            } else {
                UserFunctions.startLoginActivity(context);
            }
        } else {
            UserFunctions.showFancyToast(context, "No Internet Connection!", FancyToast.ERROR);
            onlinePending = true;
        }
    }

    /**
     * Creates the player only once and keeps it in a field; later calls do nothing while
     * andExoPlayerView is set.
     */
    private void setExoplayer() {
        if (andExoPlayerView == null) {
            andExoPlayerView = findViewById(R.id.andExoPlayerView);
            andExoPlayerView.setPlayWhenReady(true);
            errorCount = 0;

            andExoPlayerView.setExoPlayerCallBack(new ExoPlayerCallBack() {
                @Override
                public void onError() {
                    Log.e("EXO ERROR ====", "DDDDDDDDD===" + errorCount);

                    // Only the first error is counted, so errorCount stays at 1 no matter how many
                    // errors follow.
                    if (errorCount == 0) {
                        errorCount = 1;
                    }
                }
            });
        }
    }

    /**
     * Path most recently passed to loadMP4Locale.
     */
    private String classPartPath;

    /**
     * Hides the spinner and, for a non-empty path, makes it the player source and stores both the
     * path (as "playing") and the current part in UserLocalStore. A null or empty path only hides
     * the spinner.
     */
    private void loadMP4Locale(final String path) {
        try {
            progressView.setVisibility(View.GONE);
            classPartPath = path;

            if (andExoPlayerView == null) {
                setExoplayer();
            }

            Log.e("SET URL NOW", "===" + path);

            if (path != null && !path.isEmpty()) {
                andExoPlayerView.setSource(path);
                userLocalStore.storeGeneralLockString("playing", path);
                userLocalStore.storeParts(classPart);
            }
        } catch (Exception e) {
            progressView.setVisibility(View.GONE);
            setExoplayer();
            Log.e("Testig File Play", "==" + e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Logs the returned Uri before checking the request code.
        Log.e("Rsult=", "==" + data.getData());

        if (requestCode == req_code) {

            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();

                try {
                    // PathUtil turns the content Uri into a file path, which is then played like a
                    // local file.
                    loadMP4Locale(PathUtil.getPath(this, uri));

                } catch (URISyntaxException e) {
                    progressView.setVisibility(View.GONE);
                    e.printStackTrace();
                    Toast.makeText(this, "Failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onItemClick(View view, int position, ClassPart clickedPart) {
        // Tapping the part that is already selected does nothing.
        if (classPart != null && clickedPart.getServerId() == classPart.getServerId()) {
            return;
        }
        errorCount = 0;
        started = false;
        // Reads the state of the part being left; a state of 2 or a saved copy means its temporary
        // file is kept, and in any other case its download is cancelled by the tag "file<id>" and
        // its file deleted.
        int currentState = classPart == null ? 0 : userLocalStore.getGeneralLockInt("file-" + classPart.getServerId());
        if (classPart != null && !(currentState == 2 || (classPart.getDownloadStatus() == 2))) {
            try {
                Log.e("DSTOPPP=", "==" + "FORCE DOWBLOAD");
                AndroidNetworking.forceCancel("file" + classPart.getServerId());
            } catch (Exception e) {

            }
            // Runs while classPart still points to the old part, so deletePlayFile clears the old
            // part's stored state.
            deletePlayFile();
        }

        // currentPosition still holds the old index here, which is why it is only updated at the
        // end of this method, after both rows have been notified.
        lessonClasses.get(currentPosition).setSelected(false);
        lessonClasses.get(position).setSelected(true);

        if (!clickedPart.isViewed()) {
            lessonClasses.get(position).setViewed(true);
        }
        classesAdapter.notifyItemChanged(position);
        classesAdapter.notifyItemChanged(currentPosition);
        classPart = lessonClasses.get(position);

        // Loads the newly selected part, which may start a new stream.
        updateCurrentView();
        Log.e("Before=", "==" + currentPosition);
        currentPosition = position;
        Log.e("Updating current=", "==" + currentPosition);
    }

    /**
     * Tears down the receivers and the player, then either cancels and deletes an unkept temporary
     * file or checks whether a kept file is usable. Any exception, for example when no part was
     * ever selected, falls through to deletePlayFile.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(streamReadyReceiver);
            unregisterReceiver(streamProgressReceiver);
            unregisterReceiver(downLoadCompleteReceiver);
            unregisterReceiver(networkChangeReceiver);
            active = false;
            int currentState = userLocalStore.getGeneralLockInt("file-" + classPart.getServerId());
            Log.e(" ==STOP VIDEO ", currentState + "=====" + classPart.getDownloadStatus());
            andExoPlayerView.stopPlayer();

            if (!(currentState == 2 || (classPart.getDownloadStatus() == 2))) {
                Log.e(" ==CLEAR DOWNLOAD ", "=====");
                try {
                    AndroidNetworking.forceCancel("file" + classPart.getServerId());
                } catch (Exception e) {

                }
                deletePlayFile();
            } else {
                File f = new File(getFilesDir() + "/temp/", classPart.getServerId() + "." + "mp4");

                // A missing or too small temp file counts as an incomplete download
                if (!(f.exists()) || !f.isFile() || f.length() < 200 * 1000) {
                    // Clearing the state and resetting the database status to 0 lets the part be
                    // streamed again next time. For example, a 150,000-byte file is below the
                    // 200,000-byte limit and is removed.
                    userLocalStore.clearGeneral("file-" + classPart.getServerId());
                    if (classPart.getDownloadStatus() != 2) {
                        new CreateDB(context).updateLessonFileStatus(classPart.getServerId(), 0, null);
                    }

                    UserFunctions.deleteFile(f.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            deletePlayFile();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks the activity inactive, so copyFile may delete the source file even if it is the
        // one being streamed.
        active = false;
        errorCount = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Plays the file named in the broadcast in both cases; when error is 1, it also sets
     * onlinePending so the next network change reloads the part.
     */
    BroadcastReceiver streamReadyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String filePath = intent.getExtras().getString("filePath");
            int error = intent.getExtras().getInt("error");
            Log.e("READY START===..." + intent.getExtras().getString("downloaded"), error + "=====" + filePath);

            if (error == 1) {
                onlinePending = true;
                progressView.setVisibility(View.GONE);
                loadMP4Locale(filePath);

            } else {
                Log.e("Download start...", intent.getExtras().getInt("fileId") + "==" + "TStart Download  for ===" + filePath);
                loadMP4Locale(filePath);
            }
        }
    };

    /**
     * Shows download progress with two decimals, for example 12.345 as "Please wait...12.35%";
     * fileId is read but does not filter which download is shown.
     */
    BroadcastReceiver streamProgressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            double downloaded = intent.getExtras().getDouble("downloaded");
            int fileId = intent.getExtras().getInt("fileId");
            String text = UserFunctions.toTwoDpString(downloaded);

            percentageTv.setText("Please wait..." + text + "%");
        }
    };

    /**
     * Deletes the partial download file of the given part and clears its stored state. When the
     * part is the current one, the current part's own record supplies the path.
     */
    private void deleteOnDownLoadError(ClassPart classPart) {
        try {
            if (this.classPart != null && this.classPart.getServerId() == classPart.getServerId()) {
                if (this.classPart.getServerId() == classPart.getServerId()) {
                    File file = new File(this.classPart.getDownloadingFile());

                    if (file.exists()) {
                        file.delete();
                    }
                    deleteDownloadStatus(this.classPart);
                }
            } else {
                File file = new File(classPart.getDownloadingFile());

                if (file.exists()) {
                    file.delete();
                }
                deleteDownloadStatus(classPart);
            }
        } catch (Exception e) {
            Log.e(" ===ERROR DELETE PLAY ", e.getMessage() + "");
        }
    }

    /**
     * Removes the temporary stream file, clears the stored state of the current part and shows the
     * player's spinner. If playingFile is null, the exception is caught and logged, and the state
     * is not cleared.
     */
    private void deletePlayFile() {
        try {
            playingFile.delete();
            playingFile = null;
            deleteDownloadStatus(classPart);
            andExoPlayerView.showProgress();
        } catch (Exception e) {
            Log.e(" ===ERROR DELETE PLAY ", e.getMessage() + "");
        }
    }

    /**
     * Removes the "file-<id>" entry for the part; a null part is ignored.
     */
    private void deleteDownloadStatus(ClassPart classPart) {
        if (classPart != null) {
            try {
                userLocalStore.clearGeneral("file-" + classPart.getServerId());
            } catch (Exception e) {
                Log.e(" ===ERROR CLEAR PLAY ", e.getMessage() + "");
            }
        }
    }

    /**
     * Handles the end of a download. A localPath longer than 5 characters marks the row as saved
     * with that path. Otherwise, a missing or short path stores state 1 for the file through
     * setDownLoading. Playback is then switched to localPath whenever filePath is present; an
     * empty localPath sets no source.
     */
    BroadcastReceiver downLoadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("DOWNLOAD COMPLETE", "====" + intent.getAction());
            String localPath = intent.getExtras().getString("localPath", "");
            String filePath = intent.getExtras().getString("filePath");
            int fileId = intent.getExtras().getInt("fileId");

            percentageTv.setText("100%");

            if (localPath != null && localPath.length() > 5) {
                updateDownStatus(fileId, 2, localPath);
                UserFunctions.showFancyToast(VideoPlayerActivity.this.context, "Download complete", FancyToast.SUCCESS);

            } else {
                setDownLoading(fileId, 1);
            }

            if (filePath != null && filePath.length() > 5) {
                onlinePending = true;
                progressView.setVisibility(View.GONE);
                loadMP4Locale(localPath);
            }
        }
    };

    /**
     * Retries the current part only if an earlier attempt set onlinePending and a connection is
     * now available.
     */
    BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("NETWORK CHANGGE", "====" + intent.getAction());

            if (NetworkConnection.isConnectionAvailable(VideoPlayerActivity.this.context)) {
                if (onlinePending) {
                    updateCurrentView();
                }
            }
        }
    };

    /**
     * Updates the first row whose server id equals fileId and redraws it; a status of 2 also
     * stores the local path. Ids that are not in the list are ignored.
     */
    private void updateDownStatus(int fileId, int status, String url) {
        try {
            if (lessonClasses != null) {

                for (int i = 0; i < lessonClasses.size(); i++) {
                    Log.e(" == STATUS COMPARE FR " + lessonClasses.get(i).getServerId(), "===" + fileId);

                    if (lessonClasses.get(i).getServerId() == fileId) {
                        lessonClasses.get(i).setDownloadStatus(status);

                        if (status == 2) {
                            lessonClasses.get(i).setLocalUrl(url);
                        }
                        classesAdapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(" ===ERROR CLEAR PLAY ", e.getMessage() + "");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Adds the whole lesson to the cart as type 2, priced with the current part's amount.
            // storeCartItem returns the new count (above 0), -1 for an item already in the cart,
            // and any other value leads to no message.
            case R.id.buy_video:
                try {
                    CartItem cartItem = new CartItem();
                    cartItem.setId(lesson.getServerId());
                    cartItem.setType(2);
                    cartItem.setPrice(classPart.getAmount());
                    cartItem.setName(lesson.getTitle());
                    cartItem.setUnitId(lesson.getUnitId());
                    int cartCount = userLocalStore.storeCartItem(cartItem);

                    if (cartCount > 0) {
                        UserFunctions.showFancyToast(context, "Successfully added to cart !", FancyToast.SUCCESS);
                        MainActivity.addToCart(cartCount);
                        UserFunctions.showViewCartDialogue(context, "Show item in cart now ?");

                    } else if (cartCount == -1) {
                        UserFunctions.showFancyToast(context, "Already added to cart !", FancyToast.INFO);
                    }
                } catch (Exception e) {
                    Log.e("ERORO", "==" + e.getMessage());
                }
                break;
            case R.id.class_description:
                // Switches the description between 10 and 100 visible lines.
                if (descriptionCollapsed) {
                    descriptionTv.setMaxLines(100);
                    descriptionCollapsed = false;
                } else {
                    descriptionTv.setMaxLines(10);
                    descriptionCollapsed = true;
                }
                break;
            case R.id.download:

                // Saving requires the part not to be saved yet, a logged-in user and a purchase of
                // the lesson, unit or section; unlike updateCurrentView, the free flag is not
                // checked here.
                if (classPart.getDownloadStatus() != 2) {
                    if (userLocalStore.isUserLoggedIn()) {
                        if (lessonIds.contains(lesson.getServerId()) || unitIds.contains(lesson.getUnitId()) || sectionIds.contains(lesson.getSectionId())) {

                            int state = userLocalStore.getGeneralLockInt("file-" + classPart.getServerId());
                            Log.e("ON DOWN CLICK", "STATTE ====" + state);

                            // State 1 copies the temporary stream file to a new file with a random
                            // name and marks the part as saved. State 0 stores state 2, so the
                            // stream file is kept when the user leaves the part. State 2 only
                            // reports that a download is in progress, and any other value does
                            // nothing.
                            if (state == 1) {
                                File destinationFile = createDestinationFile(UserFunctions.randomString(10) + classPart.getServerId());
                                copyFile(classPart.getServerId(), playingFile, destinationFile, context);
                                deleteDownloadStatus(classPart);
                                classPart.setLocalUrl(destinationFile.getAbsolutePath());
                                updateDownStatus(classPart.getServerId(), 2, destinationFile.getAbsolutePath());
                                UserFunctions.showFancyToast(context, "Video download started", FancyToast.INFO);

                            } else if (state == 2) {
                                UserFunctions.showFancyToast(context, "This video is downloading", FancyToast.INFO);

                            } else if (state == 0) {
                                setDownLoading(classPart.getServerId(), 2);
                                UserFunctions.showFancyToast(context, "Video download started", FancyToast.INFO);
                            }
                        } else {
                            UserFunctions.showFancyToast(context, "Please buy this video to download!", FancyToast.INFO);
                        }
                    } else {
                        UserFunctions.showFancyToast(context, "Please login to download the video!", FancyToast.ERROR);
                    }
                } else {
                    UserFunctions.showFancyToast(context, "This video is already downloaded", FancyToast.INFO);
                }
                break;
            case R.id.view_cart:
                UserFunctions.startViewCArtActivity(context);
                break;
        }
    }

    /**
     * Copies sourceFile to destinationFile with a channel transfer and records the new path with
     * status 2 in the database. If UserFunctions.SdIsPresent reports false, it returns without
     * copying or deleting. Any copy error is logged and the source is kept.
     */
    public void copyFile(int fileId, File sourceFile, File destinationFile, Context context) {
        try {
            if (!UserFunctions.SdIsPresent(context)) {
                return;
            }

            File dir = destinationFile.getParentFile();

            if (!dir.exists()) {
                dir.mkdirs();
            }

            destinationFile.createNewFile();

            // A missing source leaves an empty destination file and no database update, but the
            // deletion step below still runs.
            if (sourceFile.exists()) {
                FileChannel src = new FileInputStream(sourceFile).getChannel();
                FileChannel dst = new FileOutputStream(destinationFile).getChannel();
                src.transferTo(0, src.size(), dst);
                src.close();
                dst.close();
                new CreateDB(context).updateLessonFileStatus(fileId, 2, destinationFile.getAbsolutePath());
            }
        } catch (Exception e) {
            Log.e(" ===ERROR LOCK FILES ", e.getMessage() + "");
            e.printStackTrace();
            return;
        }

        try {
            Log.e("DELETE PATH 1", "==" + sourceFile.getAbsolutePath());

            if (playingFile != null) {
                Log.e("DELETE PATH 2", "==" + playingFile.getAbsolutePath());
            }

            // The file still being streamed is only removed once the activity is inactive
            if (playingFile != null && playingFile.getAbsolutePath().equals(sourceFile.getAbsolutePath())) {
                if (!active) {
                    sourceFile.delete();
                }

            } else {
                sourceFile.delete();
            }
        } catch (Exception e) {
            Log.e("DELETE OLD ERROR", "==" + e.getMessage());
        }
    }

    /**
     * Builds <files dir>/<fileName>.mp4 and creates it empty if it does not exist; the onClick
     * caller passes a 10-character random string followed by the part's server id, so repeated
     * saves of one part get distinct files.
     */
    private File createDestinationFile(String fileName) {
        File destinationFile = new File(getFilesDir(), fileName + "." + "mp4");

        if (!destinationFile.exists()) {
            try {
                destinationFile.createNewFile();
                Log.e("CREATED FILE", "DOWNLOAD NEW===" + destinationFile.getAbsolutePath());

            } catch (Exception e) {
                Log.e("DOWNLOAD ERR", "===" + e.getMessage());
            }
        }
        return destinationFile;
    }
}
