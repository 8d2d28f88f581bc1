/*
 * Runs the account and notes network calls for one Activity: logout, requesting and confirming a
 * password reset, loading the signed-in user, and downloading notes into the shared Downloads
 * collection. Each call opens a progress dialog through UserFunctions before its request and
 * dismisses it in the listener. Results are reported through toasts and an optional error
 * TextView. Two flags track the dialog: isloading, set by showHideProgress and showHideError for
 * the account calls, and isLoading for downloads, and only isLoading is read, to ignore a download
 * started while another runs. Successful reset steps post delayed work on the main Looper to open
 * the next screen.
 */
package com.dorrino.college.model;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.dorrino.college.common.FancyToast;
import com.dorrino.college.common.NetworkConnection;
import com.dorrino.college.common.UserFunctions;
import com.dorrino.college.common.UserLocalStore;
import com.dorrino.college.enums.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadRemote {
    private User student;
    /**
     * Every dialog, toast, finish() and screen start goes through this Activity, so an instance
     * serves that one screen.
     */
    private Activity context;

    public LoadRemote(Activity context) {
        this.context = context;
    }

    /**
     * Written by showHideProgress and showHideError; nothing in this class reads it, unlike
     * isLoading.
     */
    private boolean isloading;

    /**
     * Whatever the flag, it clears isloading; only with show true does it also dismiss the dialog.
     * It never sets error text, which callers do.
     */
    private void showHideError(boolean show) {
        isloading = false;
        if (show) {
            UserFunctions.cancelCustomProgressDialog();
        }
    }

    /**
     * With show true it opens the progress dialog with message and hides the error view so an
     * earlier error is not left on screen; with show false it dismisses the dialog and, when no
     * connection is available, also runs showHideError(true).
     */
    private void showHideProgress(String message, boolean show, TextView errorTextView) {
        isloading = show;
        if (show) {
            UserFunctions.showCustomProgressDialog(context, message, false);
            if (errorTextView != null) {
                errorTextView.setVisibility(View.GONE);
            }
        } else {
            UserFunctions.cancelCustomProgressDialog();
            if (!NetworkConnection.isConnectionAvailable(context)) {
                showHideError(true);
            }
        }
    }

    /**
     * Posts an empty JSON body through UserFunctions.postRequestWithHeaders, which is given local;
     * UserFunctions.logoutUser runs only when the answer carries success 1.
     */
    public void logout(UserLocalStore local, TextView errorTextView) {
        showHideProgress("Logging out...", true, errorTextView);

        JSONObject jsonObject = new JSONObject();
        UserFunctions.postRequestWithHeaders("/api/v2/logout", jsonObject, local)
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            showHideProgress(null, false, errorTextView);
                            // Needs success present and equal to 1: a body without it gets the
                            // error toast, unlike the reset calls, where a missing success counts
                            // as accepted. A non-numeric success throws JSONException.
                            if (response.has("success") && response.getInt("success") == 1) {
                                UserFunctions.logoutUser(context);
                            } else {
                                UserFunctions.showFancyToast(context, "Error logging out!", FancyToast.ERROR);
                            }

                            // Returning here leaves the showHideError below for the JSONException
                            // path alone.
                            return;
                        } catch (JSONException e) {

                        }
                        showHideError(true);
                    }

                    @Override
                    public void onError(ANError error) {
                        showHideError(true);
                        UserFunctions.showError(errorTextView, context, error);
                        // Log here is the same-package class whose methods are empty, so this and
                        // the other Log calls in this class produce no output.
                        Log.e("Bosy", "=" + error.getErrorBody());
                    }
                });
    }

    /**
     * Unlike logout it builds the POST directly with AndroidNetworking, adding JSON Accept and
     * Content-Type headers and an Origin header, with the host from UserFunctions.appendHost and a
     * body holding only the username, e.g. {"username":"student1"}. When accepted it schedules the
     * code-entry dialog, handing resetDialogue and username on.
     */
    public void requestResetCode(TextView errorTextView, final ResetCodeDialogue resetDialogue, final UserLocalStore local, final String username) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        JSONObject jsonObject = new JSONObject(params);
        String url = UserFunctions.appendHost(local, "/api/v2/request-password-reset");
        String loggingMessage = "Sending...";

        showHideProgress(loggingMessage, true, errorTextView);

        AndroidNetworking.post(url)
                .addJSONObjectBody(jsonObject)
                .addHeaders("Accept", "application/json; charset=UTF-8")
                .addHeaders("Content-Type", "application/json; charset=UTF-8")
                .addHeaders("Origin", "*")
                .setPriority(Priority.HIGH).build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // optInt defaults to 1, so only an explicit success of 0 is refused; a
                        // body with no success key takes the accepted path.
                        if (response.optInt("success", 1) == 0) {
                            refused(errorTextView, response, "Password request code not sent");
                            return;
                        }
                        try {
                            Log.e("Error Code", "=" + response);
                            // On this path showHideError(true) is what dismisses the progress
                            // dialog and clears isloading.
                            showHideError(true);
                            // The server's message is preferred over the default text; if
                            // getString fails, the catch shows the default instead.
                            String message = (response.has("message")) ? response.getString("message") : "Password request code sent successfully";
                            UserFunctions.showLongToast(context, message, FancyToast.SUCCESS);
                        } catch (Exception e) {
                            UserFunctions.showLongToast(context, "Password request code sent successfully", FancyToast.SUCCESS);
                        }
                        // postDelayed on the main Looper opens the dialog on the UI thread after
                        // WAIT_NEW_ACTIVITY_TIME milliseconds; the 3 is passed to
                        // showConfirmCodeDialog as it stands.
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.postDelayed(new Runnable() {
                            public void run() {
                                UserFunctions.showConfirmCodeDialog(context, 3, resetDialogue, username);
                            }
                        }, Constants.WAIT_NEW_ACTIVITY_TIME.getIntValue());

                    }

                    @Override
                    public void onError(ANError error) {
                        showHideError(true);
                        UserFunctions.showError(errorTextView, context, error);
                        Log.e("Error Code", "=" + error.getErrorCode());
                        Log.e("Bosy", "=" + error.getErrorBody());
                    }
                });
    }

    /**
     * Sends username, code and new password in one JSON body, e.g.
     * {"username":"student1","code":"1234","password":"..."}; once accepted, the Activity is
     * finished and login is opened after the delay.
     */
    public void confirmResetCode(final TextView errorTextView, final UserLocalStore local, final String username, final String resetCode, String newPass) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("code", resetCode);
        params.put("password", newPass);
        JSONObject jsonObject = new JSONObject(params);
        String url = UserFunctions.appendHost(local, "/api/v2/send-password-reset");
        String loggingMessage = "Resetting password...";

        showHideProgress(loggingMessage, true, errorTextView);

        AndroidNetworking.post(url)
                .addJSONObjectBody(jsonObject)
                .addHeaders("Accept", "application/json; charset=UTF-8")
                .addHeaders("Content-Type", "application/json; charset=UTF-8")
                .addHeaders("Origin", "*")
                .setPriority(Priority.HIGH).build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.e("=Log=", "=" + response);
                        // Same rule as requestResetCode: only an explicit 0 refuses, and refused
                        // shows the server message or "Password reset failed".
                        if (response.optInt("success", 1) == 0) {
                            refused(errorTextView, response, "Password reset failed");
                            return;
                        }
                        try {

                            // Here showHideProgress(false) dismisses the dialog, and if no
                            // connection is available it also runs showHideError.
                            showHideProgress(null, false, errorTextView);
                            String message = (response.has("message")) ? response.getString("message") : "Password reset successful";
                            UserFunctions.showLongToast(context, message, FancyToast.SUCCESS);
                        } catch (Exception e) {

                            Log.e("=Log Exce=", "=" + e.getMessage());
                            showHideProgress(null, false, errorTextView);
                            UserFunctions.showFancyToast(context, "Password reset successful", FancyToast.SUCCESS);
                        }

                        // finish() is called first, and startLoginActivity still receives that
                        // finishing Activity as its context.
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.postDelayed(new Runnable() {
                            public void run() {
                                context.finish();
                                UserFunctions.startLoginActivity(context);
                            }
                        }, Constants.WAIT_NEW_ACTIVITY_TIME.getIntValue());

                    }

                    @Override
                    public void onError(ANError error) {
                        showHideError(true);
                        UserFunctions.showError(errorTextView, context, error);
                        Log.e("Error Code", "=" + error.getErrorCode());
                        Log.e("Bosy", "=" + error.getErrorBody());
                    }
                });
    }

    /**
     * Fetches /api/v2/init with the stored headers and fills a fresh User from the auth_user
     * object, hiding the dialog before parsing.
     */
    private void getUserName(UserLocalStore local) {
        UserFunctions.getRequestWithHeaders("/api/v2/init", local)
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("GGG DETAILS66=", "=" + response);
                            showHideProgress(null, false, null);
                            // A missing auth_user throws JSONException, which runs showHideError
                            // after the dialog was already hidden.
                            JSONObject jsonObject = response.getJSONObject("auth_user");
                            User user = new User();

                            // Absent keys take defaults: name and email become empty strings, id
                            // becomes 0, type an empty string; the name is passed through
                            // UserFunctions.capitalize either way.
                            String name = jsonObject.has("name") ? jsonObject.getString("name") : "";
                            name = UserFunctions.capitalize(name);
                            user.setName(name);
                            String email = jsonObject.has("email") ? jsonObject.getString("email") : "";
                            user.setEmail(email);
                            long id = jsonObject.has("id") ? jsonObject.getLong("id") : 0;
                            user.setId(id);
                            String type = jsonObject.has("type") ? jsonObject.getString("type") : "";
                            user.setUserType(type);
                            UserFunctions.getJsonObject(jsonObject, "branch");

                        } catch (JSONException e) {
                            showHideError(true);
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        try {
                            showHideError(true);
                            // The error body is parsed as JSON for its message; an empty or
                            // non-JSON body, or one without message, throws and falls to the
                            // catch's generic toast.
                            JSONObject jsonObject = new JSONObject(error.getErrorBody());
                            String errorString = jsonObject.getString("message");

                            // Messages of four characters or fewer are replaced: "Oops" shows
                            // "Connection Error", while "Token expired" is shown as it is.
                            if (errorString == null || errorString.length() <= 4) {
                                UserFunctions.showFancyToast(context, "Connection Error", FancyToast.ERROR);
                            } else {
                                UserFunctions.showFancyToast(context, errorString, FancyToast.ERROR);

                            }
                        } catch (Exception e) {
                            UserFunctions.showFancyToast(context, "Connection Error", FancyToast.ERROR);

                        }
                    }
                });
    }


    /**
     * Runs only when isLoading is false; it is set true at once, so a second call before the
     * listener clears it does nothing. downTye 1 picks the unit-notes endpoint and any other value
     * the lesson-notes one, both keyed by the file's server id, e.g. id 42 with downTye 2 gives
     * /api/v2/lesson-notes/42/download.
     */
    public void downLoadnotes(UserLocalStore local, TextView errorTextView, final NotesDownlodDialogue activity, int downTye, final LessonFile lessonFile) {

        if (!isLoading) {
            isLoading = true;
            String loggingMessage = "Downloading notes...";
            setLoading(context, true, loggingMessage);

            String downLoadLink = "";
            if (downTye == 1) {

                downLoadLink = "/api/v2/unit-notes/" + lessonFile.getServerId() + "/download";
            } else {
                downLoadLink = "/api/v2/lesson-notes/" + lessonFile.getServerId() + "/download";
            }
            Log.e("==", "" + lessonFile.getExtension() + "=" + downLoadLink);
            UserFunctions.getRequestWithHeaders(downLoadLink, local)
                    .getAsString(new StringRequestListener() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                String filAppend = "pdf";
                                // A null extension or one shorter than three characters falls back
                                // to pdf: "docx" gives ".docx", "js" gives ".pdf".
                                if (lessonFile.getExtension() != null && lessonFile.getExtension().length() > 2) {
                                    filAppend = lessonFile.getExtension();
                                }
                                String fileExtension = "." + filAppend;
                                // The response body is the file as Base64 text; invalid Base64
                                // makes Base64.decode throw IllegalArgumentException, handled by
                                // the catch below.
                                byte[] pdfAsBytes = Base64.decode(response, Base64.DEFAULT);
                                // Example: title "Week 1" with no extension is saved as "KCE
                                // NOTES- Week 1.pdf".
                                String fileName = "KCE NOTES- " + lessonFile.getTitle() + fileExtension;
                                Log.e("NAME ONE", "==" + fileName);
                                Uri uri = savePdf(context, pdfAsBytes, fileName);
                                // A null Uri means savePdf already hid the dialog and showed its
                                // own error toast, so this returns without a second message.
                                if (uri == null) {
                                    return;
                                }
                                setLoading(context, false, null);
                                UserFunctions.showFancyToast(context, "Notes successfully downloaded", FancyToast.SUCCESS);
                                // The MIME type is looked up from the lower-cased extension; an
                                // unknown one becomes application/ plus the extension in its
                                // original case, e.g. "XYZ" gives application/XYZ.
                                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(filAppend.toLowerCase());
                                if (mimeType == null) {
                                    mimeType = "application/" + filAppend;
                                }
                                // UserFunctions is handed the Uri, MIME type and the activity
                                // callback to offer opening the saved file.
                                UserFunctions.showDownloadCompltedDialogue(context, activity, uri, mimeType, "Open file now ?");

                                return;
                            } catch (Exception e) {

                                Log.e("Error == Ex", "==" + e.getMessage());
                                setLoading(context, false, null);
                                UserFunctions.showFancyToast(context, "Error downloading your notes, try later", FancyToast.ERROR);
                            }
                        }

                        @Override
                        public void onError(ANError error) {
                            Log.e("Error Mess Ex", "==" + error.getErrorBody());
                            UserFunctions.showError(errorTextView, context, error);
                            // setLoading(false) clears isLoading, so a later download can start
                            // again.
                            setLoading(context, false, null);
                        }
                    });
        }
    }

    // An answer that says success 0: its message is shown as the error, as a refused request's is
    private void refused(TextView errorTextView, JSONObject response, String fallback) {
        showHideError(true);
        // optString gives the fallback when message is absent: {"success":0} from confirmResetCode
        // shows "Password reset failed".
        String message = response.optString("message", fallback);
        // The TextView is optional; the toast appears whether or not it is given.
        if (errorTextView != null) {
            errorTextView.setVisibility(View.VISIBLE);
            errorTextView.setText(message);
        }
        UserFunctions.showFancyToast(context, message, FancyToast.ERROR);
    }

    /**
     * Guards downLoadnotes: set true directly at its start and otherwise changed only through
     * setLoading.
     */
    private boolean isLoading;

    /**
     * Public and given its own Context, so the dialog can be shown or dismissed through a Context
     * other than the field; true shows it with message, false dismisses it.
     */
    public void setLoading(Context context, boolean loading, String message) {
        isLoading = loading;
        if (isLoading) {
            UserFunctions.showCustomProgressDialog(context, message, false);
        } else {
            UserFunctions.cancelCustomProgressDialog();
        }
    }

    /**
     * Writes the bytes into the shared Downloads collection and returns a Uri for them, or null
     * after any exception, in which case it has already hidden the dialog and shown the error
     * toast. On Android Q (API 29) and later it inserts a MediaStore row with a Downloads relative
     * path; on earlier versions it writes a file in the public Downloads directory.
     */
    private Uri savePdf(Context activity, byte[] pdfAsBytes, String fileNamePDf) {
        Uri uri = null;
        OutputStream output = null;
        File file = null;
        try {
            Log.e("NAME==", "==" + fileNamePDf);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = activity.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileNamePDf);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
                uri = resolver.insert(MediaStore.Files.getContentUri("external"), values);
                output = resolver.openOutputStream(uri);
                output.write(pdfAsBytes);
            } else {
                File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                // If the directory cannot be made, the FileOutputStream below throws and the catch
                // reports it.
                if (!path.exists()) {
                    path.mkdirs();
                }
                file = new File(path, fileNamePDf);
                if (!file.exists()) {
                    file.createNewFile();
                }
                // FileOutputStream truncates an existing file of the same name, so a repeat
                // download of the same title replaces it.
                output = new FileOutputStream(file);
                output.write(pdfAsBytes);
                // Scanning registers the new file with the media store on these older versions.
                MediaScannerConnection.scanFile(activity, new String[]{file.toString()}, null, null);
                // UserFunctions.getUri turns the File into the Uri handed on to the open dialog.
                uri = UserFunctions.getUri(activity, file);
            }

        } catch (Exception ex) {
            uri = null;
            Log.e("Error == Ex", "==" + ex.getStackTrace());
            setLoading(activity, false, null);
            UserFunctions.showFancyToast(activity, "Error downloading your notes, try later", FancyToast.ERROR);
        }
        // The stream is closed after the try on both paths; a failing close is ignored and uri is
        // still returned.
        if (output != null) try {
            output.close();
        } catch (Exception e) {

        }
        return uri;
    }
}
