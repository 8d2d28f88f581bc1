/*
 * Downloads a lesson video when a broadcast supplies its target path and file id, and reports
 * progress and results through further broadcasts. onReceive starts a Runnable that reposts itself
 * on the Handler once per second and bumps the shared counter, then calls downloadFile.
 * downloadFile streams the file into the given path with the stored bearer token and sends a
 * percentage broadcast only when counter is a multiple of four. On completion or error the ticking
 * Runnable is removed. A stored state of 2 for "file-<id>" means the download is kept: copyFile
 * moves it into internal storage and records it in the database. Any other state only announces
 * that the file is ready to stream.
 */
package com.dorrino.college.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.dorrino.college.common.FancyToast;
import com.dorrino.college.common.UserFunctions;
import com.dorrino.college.common.UserLocalStore;
import com.dorrino.college.enums.Constants;
import com.dorrino.college.model.CreateDB;
import com.dorrino.college.model.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class DownloadReceiver extends BroadcastReceiver {
    boolean started = false;
    /**
     * Kept in a field so the download callbacks can pass the same instance to removeCallbacks and
     * stop the ticking.
     */
    Runnable runnable;
    /**
     * A Handler created with no arguments uses the Looper of the thread that builds the receiver,
     * so the ticks run on that thread.
     */
    Handler handler = new Handler();
    int delay = 1000; //milliseconds
    /**
     * Counts elapsed ticks since onReceive, so after about 8 seconds it holds 8.
     */
    int counter = 0;
    private int currentId;

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.e("ACTION...", "====" + intent.getAction());
        // Bundle.getInt returns 0 for a missing key, so an absent fileId becomes 0.
        final String filePath = intent.getExtras().getString("filePath");
        final int fileId = intent.getExtras().getInt("fileId");
        final int fileSize = intent.getExtras().getInt("fileSize");
        // tick counter used to throttle progress broadcasts
        handler.postDelayed(runnable = new Runnable() {
            public void run() {
                // Reposting before incrementing keeps one tick scheduled at all times until a
                // callback removes it.
                handler.postDelayed(runnable, delay);
                counter++;
            }
        }, delay);
        currentId = fileId;
        Log.e("Download start...", "" + fileId + "==TStart Download  for ===" + filePath);
        downloadFile(context, fileId, filePath, fileSize, UserFunctions.getDeviceIMEI(context));
    }

    private void downloadFile(final Context context, final int fileId, String destPath, int fileSize, String imei) {
        // The device IMEI goes into the query string, and full_url is built from this path and the
        // local store.
        final String main_url = "/api/v2/lesson-part-videos/" + fileId + "?account_imei=" + imei;
        final UserLocalStore userLocalStore = new UserLocalStore(context);
        String full_url = UserFunctions.appendHost(userLocalStore, main_url);
        Log.e("URL FULL=", "===" + full_url);
        // The empty file is created first so that its parent directory and name can be handed to
        // the downloader. A creation failure is only logged, and the request is still made.
        final File playingFile = new File(destPath);
        if (!playingFile.exists()) {
            try {
                playingFile.createNewFile();
                Log.e("CREATED FILE Download", "===" + playingFile.getAbsolutePath());
            } catch (Exception e) {
                Log.e("FILLE ERR", "===" + e.getMessage());
            }
        }
        // The tag "file<id>" identifies this request within the networking library, which can
        // cancel requests by tag.
        ANRequest request = AndroidNetworking.download(full_url, playingFile.getParentFile().getPath(), playingFile.getName())
                .addHeaders("Authorization", "Bearer " + userLocalStore.getLoggedInUserToken())
                .addHeaders("Origin", "*")
                .addHeaders("Accept", "application/json; charset=UTF-8")
                .addHeaders("Content-Type", "application/json; charset=UTF-8")
                .setPriority(Priority.MEDIUM)
                .setTag("file" + fileId)
                .build();
        request.setDownloadProgressListener(new DownloadProgressListener() {
            @Override
            public void onProgress(long bytesDownloaded, long totalBytes) {
                // Progress callbacks arriving while counter is a multiple of four are broadcast,
                // and the rest are dropped. This includes counter 0, the whole first second. For
                // example, callbacks at counter 4 send, those at 5 to 7 do not.
                if (counter % 4 == 0) {
                    // The division is done in double, so 2,500,000 of 10,000,000 bytes gives 25.0.
                    // A totalBytes of 0 gives NaN or Infinity, not an exception.
                    double downloaded = ((double) bytesDownloaded / (double) totalBytes) * 100;
                    try {
                        Intent broadcastIntent = new Intent(Constants.DOWNLOAD_PROGRESS.getValue());
                        broadcastIntent.putExtra("downloaded", downloaded);
                        broadcastIntent.putExtra("fileId", fileId);
                        context.sendBroadcast(broadcastIntent);
                    } catch (Exception e) {
                        Log.e("Player SEND ERROR", "ERROR:==" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        }).startDownload(new DownloadListener() {
            @Override
            public void onDownloadComplete() {
                try {
                    handler.removeCallbacks(runnable);
                    Log.e("complete !!!", "==" + playingFile.length());
                    // The path of the file now playing is read so copyFile can avoid deleting it.
                    final String playing_file = userLocalStore.getGeneralLockString("playing");
                    // Only a value of 2 selects the permanent-save branch below, and every other
                    // value takes the streaming branch.
                    final int state = userLocalStore.getGeneralLockInt("file-" + fileId);
                    Log.e("complete !!!", "STATE======" + state);

                    Intent broadcastIntent = new Intent(Constants.DOWNLOAD_COMPLETE.getValue());
                    broadcastIntent.putExtra("filePath", playingFile.getAbsolutePath());
                    broadcastIntent.putExtra("fileId", fileId);

                    if (state == 2 && playingFile != null) {
                        // The destination name is 10 random characters followed by the id, so
                        // repeated downloads of one id get distinct files.
                        File file = createDestinationFile(context, UserFunctions.randomString(10) + fileId);
                        copyFile(fileId, playingFile, file, context, playing_file);
                        // Clearing "file-<id>" removes the save request once the copy has been
                        // attempted.
                        deleteDownloadStatus(userLocalStore, fileId);
                        // localPath is present only on the save branch, which lets
                        // DOWNLOAD_COMPLETE listeners tell a saved file from a streamed one.
                        broadcastIntent.putExtra("localPath", file.getAbsolutePath());
                    } else {
                        Intent streamReadyIntent = new Intent(Constants.STREAM_READY.getValue());
                        streamReadyIntent.putExtra("filePath", playingFile.getAbsolutePath());
                        streamReadyIntent.putExtra("fileId", fileId);
                        context.sendBroadcast(streamReadyIntent);
                    }
                    context.sendBroadcast(broadcastIntent);
                    if (state == 2) {
                        try {
                            UserFunctions.showFancyToast(context, "Download complete !", FancyToast.SUCCESS);
                        } catch (Exception ign) {
                        }
                    }
                } catch (Exception e) {
                    Log.e("COmplete D", "Save Error===" + e.getMessage());
                }
            }

            @Override
            public void onError(ANError error) {
                handler.removeCallbacks(runnable);
                Log.e("Server Id==", "===" + fileId);
                Log.e("Erorrr Download", "===" + error.getErrorCode());
                Log.e("Erorrr", "===" + error.getMessage());
                Log.e("BODY", "===" + error.getErrorBody());
                // A 401 logs the user out and a 400 clears downloads. Any other code sends
                // STREAM_READY with error=1 so listeners can stop waiting for this id.
                if (error.getErrorCode() == 401) {
                    UserFunctions.logoutUser(context, true);
                } else if (error.getErrorCode() == 400) {
                    UserFunctions.clearDownloads(context);
                } else {
                    Log.e("Server ERROR DOWN==", "" + fileId + "======" + playingFile.getAbsolutePath());
                    Intent broadcastIntent = new Intent(Constants.STREAM_READY.getValue());
                    broadcastIntent.putExtra("filePath", playingFile.getAbsolutePath());
                    broadcastIntent.putExtra("error", 1);
                    broadcastIntent.putExtra("fileId", fileId);
                    context.sendBroadcast(broadcastIntent);
                    UserFunctions.showError(null, context, error);
                }
            }
        });
    }

    /**
     * Copies the downloaded file into the destination and marks the lesson file as status 2 with
     * its new path. Then it deletes the source unless that source is the file now playing. It
     * returns without copying or deleting when UserFunctions.SdIsPresent reports false. It also
     * returns without deleting when the copy step throws, which leaves the source in place.
     */
    public void copyFile(int fileId, File sourceFile, File destFile, Context context, String playing_file) {
        try {
            //check if sd card is present

            if (!UserFunctions.SdIsPresent(context)) {
                return;
            }

            File offline_folder = destFile.getParentFile();
            if (!offline_folder.exists()) {
                offline_folder.mkdirs();
            }
            destFile.createNewFile();
            if (sourceFile.exists()) {
                FileChannel src = new FileInputStream(sourceFile).getChannel();
                FileChannel dst = new FileOutputStream(destFile).getChannel();
                // The copy covers the whole source size, starting at offset 0.
                src.transferTo(0L, src.size(), dst);
                src.close();
                dst.close();
                CreateDB createDB = new CreateDB(context);
                // The database is updated only when the source existed and the channel copy ran
                // without throwing.
                createDB.updateLessonFileStatus(fileId, 2, destFile.getAbsolutePath());

            }
        } catch (Exception e) {
            Log.e(" ===ERROR LOCK FILES ", "" + e.getMessage());
            e.printStackTrace();
            return;
        }
        try {
            Log.e("DELETE PATH 1", "==" + sourceFile.getAbsolutePath());
            Log.e("DELETE PATH 2", "==" + playing_file);
            // A stored path shorter than 5 characters counts as nothing playing, so the source is
            // deleted. A null playing_file throws here and is caught, so nothing is deleted.
            if (playing_file.length() < 5 || !playing_file.equals(sourceFile.getAbsolutePath())) {
                sourceFile.delete();
            }
        } catch (Exception e) {
            Log.e("DELETE OLD ERROR", "==" + e.getMessage());
        }

    }

    /**
     * Builds "<name>.mp4" in the app's internal files directory and creates it if absent. The File
     * is returned even when creation failed.
     */
    private File createDestinationFile(Context context, String name) {
        File offlineFile;
        name = name + ".mp4";
        offlineFile = new File(context.getFilesDir(), name);
        if (!offlineFile.exists()) {
            try {
                offlineFile.createNewFile();
                Log.e("CREATED FILE", "DOWNLOAD NEW===" + offlineFile.getAbsolutePath());
            } catch (Exception e) {
                Log.e("DOWNLOAD ERR", "===" + e.getMessage());
            }
        }
        return offlineFile;
    }

    /**
     * Ids of 0 or below are skipped, so a missing fileId extra never clears any key.
     */
    private void deleteDownloadStatus(UserLocalStore userLocalStore, int fileId) {
        if (fileId > 0) {
            try {
                userLocalStore.clearGeneral("file-" + fileId);
            } catch (Exception e) {
                Log.e(" ===ERROR CLEAR PLAY ", "" + e.getMessage());
            }
        }
    }


}
