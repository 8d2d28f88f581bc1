/*
 * Static helpers shared by the app's screens: launchers that open each screen with its extras and
 * flags, builders for authenticated network requests that prefix the stored host and add a bearer
 * token, toast and dialog builders, text and number formatting, and upkeep of offline downloads
 * based on stored dates. State lives in static fields: one custom progress dialog, two animated
 * dialog builders that stop a second copy from opening, the checked index of the single-choice
 * dialog, and one SecureRandom. These helpers therefore assume at most one of each such dialog is
 * on screen. Errors feed back into the session: when showError parses a 401 Unauthorized response,
 * it clears the login flag and returns to the splash or login screen. The offline-download checks
 * do the same after deleting downloads.
 */
package com.dorrino.college.common;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.util.Patterns;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputEditText;
import com.dorrino.college.R;
import com.dorrino.college.enums.AlertType;
import com.dorrino.college.enums.Constants;
import com.dorrino.college.enums.PermissionType;
import com.dorrino.college.model.AlertDialogue;
import com.dorrino.college.model.Contact;
import com.dorrino.college.model.Course;
import com.dorrino.college.model.CreateDB;
import com.dorrino.college.model.Lesson;
import com.dorrino.college.model.Log;
import com.dorrino.college.model.NotesDownlodDialogue;
import com.dorrino.college.model.Order;
import com.dorrino.college.model.PassResetDialogue;
import com.dorrino.college.model.PermissionCallback;
import com.dorrino.college.model.ResetCodeDialogue;
import com.dorrino.college.model.Section;
import com.dorrino.college.model.SimpleAlertDialogue;
import com.dorrino.college.model.Unit;
import com.dorrino.college.view.AboutActivity;
import com.dorrino.college.view.ConfirmAccountActivity;
import com.dorrino.college.view.DownloadSettingsActivity;
import com.dorrino.college.view.HelpActivity;
import com.dorrino.college.view.LoginActivity;
import com.dorrino.college.view.MainActivity;
import com.dorrino.college.view.MyPermissions;
import com.dorrino.college.view.MyProfileActivity;
import com.dorrino.college.view.OrdersActivity;
import com.dorrino.college.view.RegisterActivity;
import com.dorrino.college.view.SelectCourseActivity;
import com.dorrino.college.view.SettingsActivity;
import com.dorrino.college.view.SplashActivity;
import com.dorrino.college.view.SubscriptionsActivity;
import com.dorrino.college.view.UpdateProfileActivity;
import com.dorrino.college.view.VideoPlayerActivity;
import com.dorrino.college.view.ViewCartActivity;
import com.dorrino.college.view.ViewCourseActivity;
import com.dorrino.college.view.ViewNotesActivity;
import com.dorrino.college.view.ViewOrderActivity;
import com.dorrino.college.view.ViewSectionActivity;
import com.dorrino.college.view.ViewUnitActivity;
import com.dorrino.college.view.ZoomsActivity;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.lang.reflect.Field;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and are called as UserFunctions.name(...). The static fields below carry
 * state from one call to the next.
 */
public class UserFunctions {

    /**
     * The one custom progress dialog. showCustomProgressDialog replaces it and
     * cancelCustomProgressDialog closes it, so showing a new one always cancels the previous one
     * first.
     */
    private static Dialog mDialog;
    /**
     * dialogBuilder is shared by the view-cart and download-complete dialogs. Each is rebuilt only
     * when the previous one is null or no longer showing, so while one of those dialogs is up the
     * other will not open. versionDdialogBuilder plays the same role for the update prompt alone.
     */
    private static NiftyDialogBuilder dialogBuilder, versionDdialogBuilder;
    /**
     * Alphabet for randomString. Each draw picks a position uniformly, so a character written
     * twice in this string is twice as likely to appear as one written once.
     */
    static final String CODE_CHARS = "0123456789ABCDEFGHJKLMNOPQRSTUVWXYZEFGHJKL5678MNP";
    /**
     * A single SecureRandom reused by every randomString call.
     */
    static SecureRandom random = new SecureRandom();
    /**
     * Checked index of the single-choice dialog. It is static so the listeners in showSelectDialog
     * can write and read it, which means only one such dialog should be open at a time.
     */
    static int pos = -1;

    /**
     * Formats with at most two decimals and drops trailing zeros: 3.14159 gives "3.14" and 2.0
     * gives "2". DecimalFormat rounds half-even by default.
     */
    public static String toTwoDpString(double x) {
        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(x);
    }

    /**
     * Opens the splash screen on a cleared stack. FLAG_ACTIVITY_NEW_TASK lets it start from a
     * Context that is not an Activity, which logoutUser(Context, boolean) relies on.
     */
    public static void startSplashActivity(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Uses the same flags as the splash launcher, so the login screen can also be reached from a
     * non-Activity context, as on the logout path taken by showError.
     */
    public static void startLoginActivity(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Unlike the splash and login launchers, this one and most launchers below add no
     * FLAG_ACTIVITY_NEW_TASK, so they expect an Activity context.
     */
    public static void startRegisterActivity(Context context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Passes the registration details to the confirmation screen as plain string extras under the
     * keys password, email and phone; that screen must read the same keys.
     */
    public static void startConfirmAccountActivity(Context context, String password, String email, String phone) {
        Intent intent = new Intent(context, ConfirmAccountActivity.class);
        intent.putExtra("password", password);
        intent.putExtra("email", email);
        intent.putExtra("phone", phone);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
    public static void startMainActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Passes the index under the key position for MainActivity to read. The overload above sends
     * no such extra.
     */
    public static void startMainActivity(Context context, int pos) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("position", pos);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void startAboutActivity(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void startHelpActivity(Context context) {
        Intent intent = new Intent(context, HelpActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void startSettingsActivity(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void startDownloadSettingsActivity(Context context) {
        Intent intent = new Intent(context, DownloadSettingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
    /**
     * Passes the lesson object plus the class and part ids as extras. The putExtra overload used
     * requires Lesson to be Parcelable or Serializable, and the same holds for Course, Section,
     * Unit and Order in the launchers below.
     */
    public static void startPlayVideoActivity(Context context, Lesson lesson, int classId, int partId) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("lesson", lesson);
        intent.putExtra("classId", classId);
        intent.putExtra("partId", partId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void startViewNotesActivity(Context context, Lesson lesson) {
        Intent intent = new Intent(context, ViewNotesActivity.class);
        intent.putExtra("lesson", lesson);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void startSelectCourseActivity(Context context) {
        Intent intent = new Intent(context, SelectCourseActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void startViewCourseActivity(Context context, Course course) {
        Intent intent = new Intent(context, ViewCourseActivity.class);
        intent.putExtra("course", course);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void startViewSectionActivity(Context context, Section section) {
        Intent intent = new Intent(context, ViewSectionActivity.class);
        intent.putExtra("section", section);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void startViewUnitActivity(Context context, Unit unit) {
        Intent intent = new Intent(context, ViewUnitActivity.class);
        intent.putExtra("unit", unit);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void startOrdersActivity(Context context) {
        Intent intent = new Intent(context, OrdersActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void startZoomsActivity(Context context) {
        Intent intent = new Intent(context, ZoomsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void startViewOrderActivity(Context context, Order order) {
        Intent intent = new Intent(context, ViewOrderActivity.class);
        intent.putExtra("order", order);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Calls finishAffinity on the calling activity before starting the cart, so the earlier
     * screens of this task are not left under the cart. The cleared value travels as an int extra.
     */
    public static void startViewCArtActivity(Activity context, int cleared) {
        Intent intent = new Intent(context, ViewCartActivity.class);
        intent.putExtra("cleared", cleared);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.finishAffinity();
        context.startActivity(intent);
    }

    /**
     * Plain overload without the cleared extra and without finishAffinity. The view-cart dialog's
     * confirm button uses it.
     */
    public static void startViewCArtActivity(Context context) {
        Intent intent = new Intent(context, ViewCartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void startSubscriptionsActivity(Context context) {
        Intent intent = new Intent(context, SubscriptionsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void startMyProfileActivity(Context context) {
        Intent intent = new Intent(context, MyProfileActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Started for a result with EDIT_DIALOGUE_REQUEST_CODE, so the outcome comes back to the
     * calling activity's onActivityResult. propertyName carries the caller's property string.
     */
    public static void startUpdateProfileActivity(Activity context, String property) {
        Intent intent = new Intent(context, UpdateProfileActivity.class);
        intent.putExtra("propertyName", property);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivityForResult(intent, Constants.EDIT_DIALOGUE_REQUEST_CODE.getIntValue());
    }

    /**
     * Case-insensitive substring search over office and location; a contact is kept when either
     * field contains the term. An empty address keeps every contact, because every string contains
     * the empty string. Office and location must be non-null, or toLowerCase throws.
     */
    public static List<Contact> filterContacts(List<Contact> contactList, String address) {
        String searchTerm = address.toLowerCase();
        List<Contact> filterList = new ArrayList<>();
        for (Contact obj : contactList) {
            String office = obj.getOffice().toLowerCase();
            String location = obj.getLocation().toLowerCase();

            if (office.contains(searchTerm) || location.contains(searchTerm)) {
                filterList.add(obj);
            }
        }
        return filterList;
    }

    /**
     * Plain concatenation with no separator added, so either the stored host must end with a slash
     * or url must start with one.
     */
    public static String appendHost(UserLocalStore userLocalStore, String url) {
        return userLocalStore.getUserHost() + url;
    }

    /**
     * Reads only the stored login flag; no server check is made.
     */
    public static boolean authenticate(UserLocalStore localStore) {
        return localStore.isUserLoggedIn();
    }

    /**
     * Acts only when the stored flag says the user is logged in. It clears the flag, finishes this
     * task's activities with finishAffinity, then opens the splash screen. Any exception is
     * swallowed, so a failed logout is silent.
     */
    public static void logoutUser(Activity activity) {
        try {
            if (new UserLocalStore(activity).isUserLoggedIn()) {
                new UserLocalStore(activity).setUserLoggedIn(false);
                activity.finishAffinity();
                UserFunctions.startSplashActivity(activity);
            }
        } catch (Exception e) {
        }
    }

    /**
     * When logged in, it clears the flag and goes to login if toLogin is true, otherwise to
     * splash. When already logged out, it only navigates if toLogin is true, so false then does
     * nothing. No activity is finished here; the launchers' CLEAR_TOP and NEW_TASK flags handle
     * the stack.
     */
    public static void logoutUser(Context context, boolean toLogin) {
        try {
            if (new UserLocalStore(context).isUserLoggedIn()) {
                new UserLocalStore(context).setUserLoggedIn(false);
                if (toLogin)
                    UserFunctions.startLoginActivity(context);
                else
                    UserFunctions.startSplashActivity(context);
            } else if (toLogin)
                UserFunctions.startLoginActivity(context);
        } catch (Exception e) {
        }
    }

    /**
     * Builds, but does not send, an authenticated GET for the stored host plus url; the caller
     * runs it, for example with getAsJSONObject. The token is read from the local store on every
     * call, so a token saved at login is used without extra setup.
     */
    public static ANRequest getRequestWithHeaders(String url, UserLocalStore localStore) {
        String userToken = localStore.getLoggedInUserToken();
        String authorization = "Bearer " + userToken;

        return AndroidNetworking.get(appendHost(localStore, url))
                .addHeaders("Authorization", authorization)
                .addHeaders("Origin", "*")
                .addHeaders("Accept", "application/json; charset=UTF-8")
                .addHeaders("Content-Type", "application/json; charset=UTF-8")
                .setPriority(Priority.MEDIUM)
                .build();
    }

    /**
     * POST counterpart: it attaches the JSON body and uses HIGH priority instead of MEDIUM. It
     * sends the same bearer header and JSON content type, and the caller still has to run the
     * request.
     */
    public static ANRequest postRequestWithHeaders(String url, JSONObject jsonObject, UserLocalStore localStore) {
        String userToken = localStore.getLoggedInUserToken();
        String authorization = "Bearer " + userToken;

        return AndroidNetworking.post(appendHost(localStore, url))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authorization", authorization)
                .addHeaders("Accept", "application/json; charset=UTF-8")
                .addHeaders("Content-Type", "application/json; charset=UTF-8")
                .addHeaders("Origin", "*")
                .setPriority(Priority.HIGH)
                .build();
    }

    //displays the toast
    public static void showToast(Context context, String msg) {
        // Failures while building or showing the toast are swallowed, so callers need no try
        // block.
        try {
            Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (Exception e) {
        }

    }

    //displays the toast
    public static void showLongToast(Context context, String msg) {
        try {
            Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (Exception e) {
        }

    }

    //displays the toast
    public static void showFancyToast(Context context, String msg, int type) {
        // When FancyToast throws, this falls back to a plain centred short toast so the message
        // still appears. type is a FancyToast style constant such as ERROR.
        try {
            Toast toast = FancyToast.makeText(context, msg, Toast.LENGTH_SHORT, type, false);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (Exception e) {
            showToast(context, msg);
        }

    }

    //displays the toast
    public static void showLongToast(Context context, String msg, int type) {
        // Long fancy toast. On failure it calls the two-argument showLongToast, which resolves to
        // the plain long-toast overload above.
        try {
            Toast toast = FancyToast.makeText(context, msg, Toast.LENGTH_LONG, type, false);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (Exception e) {
            showLongToast(context, msg);
        }

    }

    //displays the toast
    public static void showLongerToast(Context context, String msg, int type) {
        // Queues fifty identical long toasts in a row, so the same message stays up for their
        // combined length. An exception ends the loop and is only logged.
        try {
            int i = 0;
            while (i < 50) {
                Toast toast = FancyToast.makeText(context, msg, Toast.LENGTH_LONG, type, false);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                i++;
            }
        } catch (Exception e) {
            Log.e("====", "Error" + e.getMessage());
        }

    }

    //highlight the search text
    public static TextAppearanceSpan highLightSpan() {

        // A state list with one empty state set matches every state, so the text takes
        // SEARCH_COLOR whatever the view's state. A null family and size -1 keep the view's own
        // font and size while making the text bold.
        ColorStateList textColor
                = new ColorStateList(new int[][]{new int[]{}}, new int[]{Constants.SEARCH_COLOR.getIntValue()});
        TextAppearanceSpan highlightSpan
                = new TextAppearanceSpan(null, Typeface.BOLD, -1, textColor, null);

        return highlightSpan;
    }

    //highlight the search text
    public static TextAppearanceSpan highLightSpanBlack() {

        ColorStateList textColor
                = new ColorStateList(new int[][]{new int[]{}}, new int[]{Color.BLACK});
        TextAppearanceSpan highlightSpan
                = new TextAppearanceSpan(null, Typeface.BOLD, -1, textColor, null);

        return highlightSpan;
    }

    //highlight the search text
    public static TextAppearanceSpan highLightSpan(int color) {

        ColorStateList textColor
                = new ColorStateList(new int[][]{new int[]{}}, new int[]{color});
        TextAppearanceSpan highlightSpan
                = new TextAppearanceSpan(null, Typeface.BOLD, -1, textColor, null);

        return highlightSpan;
    }

    //highlight the search text
    public static Spannable highLightTextBlack(String search) {

        // The span runs from 0 to the string's length, so the whole text is bold black.
        // SPAN_EXCLUSIVE_EXCLUSIVE leaves characters inserted at either edge unstyled.
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(search);
        spannable.setSpan(
                highLightSpanBlack(),
                0,
                search.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        return spannable;
    }

    //highlight the search text
    public static Spannable highLightText(String search, int color) {

        // Same whole-string bold span as highLightTextBlack, but in the caller's colour.
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(search);
        spannable.setSpan(
                highLightSpan(color),
                0,
                search.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        return spannable;
    }

    //highLight Draft text
    public static Spannable highLightLoadingShetetStatus(String status, int color) {
        // The span runs from the first occurrence of the DRAFT value to the end of status, so
        // status must contain that value. Otherwise indexOf returns -1 and setSpan throws on the
        // negative start.
        int start = status.indexOf(Constants.DRAFT.getValue());
        int end = status.length();

        Spannable spannable = Spannable.Factory.getInstance().newSpannable(status);
        spannable.setSpan(
                highLightSpan(color),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        return spannable;
    }

    /**
     * Builds a 12-hour clock string in which hour 0 or 12 becomes 12. Example: (13, 5) gives "1:05
     * PM" and (0, 30) gives "12:30 AM".
     */
    public static String setTime(int hrs, int min) {
        // Starts as "0" so a single-digit minute gets its leading zero by appending; a two-digit
        // minute replaces it.
        String newMin = "0";
        try {
            if (min < 10) {
                newMin += min;
            } else {
                newMin = "" + min;
            }
            return "" + (hrs % 12 == 0 ? 12 : hrs % 12) + ":" + newMin + " " + (((hrs >= 12) ? "PM" : "AM"));
        } catch (Exception e) {

        }
        return "Error getting time";
    }

    /**
     * Opens an email composer addressed to APP_EMAIL. The installed version name goes in the
     * subject; the device model, OS release, locale country and version go in the body.
     */
    public static void sendEmail(Activity context) {
        PackageManager pm = context.getPackageManager();
        String packName = context.getPackageName();
        String versionName;
        try {
            // If the package info lookup fails, the version falls back to "unknown" so the subject
            // and body are still built.
            versionName = pm.getPackageInfo(packName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "unknown";
        }
        String modelName = Build.MODEL;
        String osName = Build.VERSION.RELEASE;
        String Subject = Constants.APP_NAME.getValue() + "-V" + versionName;
        String Country = context.getResources().getConfiguration().locale.getCountry();
        // The leading blank lines leave room above the device details for the user's own message.
        String strBodyText = "\n\n\n\n\n\n\n\n" +
                "Model:" + modelName +
                "\nSDK:" + osName +
                "\nCountry:" + Country +
                "\nApp Version:" + versionName +
                "\n";
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email addresses.
        // If there is none, ActivityNotFoundException is caught and a toast is shown instead.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", Constants.APP_EMAIL.getValue(), null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, Subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, strBodyText);

        try {
            context.startActivity(Intent.createChooser(emailIntent, "Send Email :"));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context,
                    "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    public static String getOsVersion() {
        try {
            String osVersion = Build.VERSION.RELEASE;
            return osVersion;
        } catch (Exception e) {
            return " ";
        }
    }

    /**
     * Avoids repeating the maker when the model already begins with it: manufacturer "maker" with
     * model "maker X1" gives "Maker X1", and with model "X1" it also gives "Maker X1". Any
     * exception yields an empty string.
     */
    public static String getDeviceName() {
        try {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
                return capitalizeInitial(model);
            } else {
                return capitalizeInitial(manufacturer) + " " + model;
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Uppercases only the first character and leaves the rest as is. Null or empty input gives an
     * empty string; an already uppercase start returns the same string.
     */
    private static String capitalizeInitial(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Checks only that external storage is mounted, not free space. When it is not mounted, the
     * user sees a long toast and the method returns false.
     */
    public static boolean SdIsPresent(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            Toast.makeText(context,
                    "Not enough space, insert SD card.", Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * The picker's result arrives in activity.onActivityResult under requestCode. Only
     * notification sounds are listed, and uri marks the current choice.
     */
    public static void selectRingTone(Activity activity, int requestCode, Uri uri) {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
                RingtoneManager.TYPE_NOTIFICATION);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Ringtone");
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
                uri);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Only sets the enter and exit animations, so call it right after startActivity for them to
     * apply to that transition.
     */
    public static void startMyLeftRightActivity(Activity activity) {
        activity.overridePendingTransition(R.anim.side_in_left, R.anim.side_out_right);
    }

    /**
     * overridePendingTransition has to follow finish to affect the closing animation, hence the
     * order here. The same applies in finishMyUpDownActivity.
     */
    public static void finishMyLeftRightActivity(Activity activity) {
        activity.finish();
        activity.overridePendingTransition(R.anim.side_in_right, R.anim.side_out_left);
    }

    public static void startMyUpDownActivity(Activity activity) {
        activity.overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
    }

    public static void finishMyUpDownActivity(Activity activity) {
        activity.finish();
        activity.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
    }

    /**
     * Divides by 1024 at each step while the value is above 1023, stops at TB, and prints two
     * decimals with grouping. Example: 1536 bytes give "1.50 KB" and 2,097,152 bytes give "2.00
     * MB". Anything under a kilobyte still shows in KB, so 512 bytes give "0.50 KB".
     */
    public static String getFileSizeString(long size) {
        String sizeSuffix = "";
        double sizeValue = size / 1024.0;
        if (sizeValue > 1023) {
            sizeValue = sizeValue / 1024.0;
            if (sizeValue > 1023) {
                sizeValue = sizeValue / 1024.0;
                if (sizeValue > 1023) {
                    sizeValue = sizeValue / 1024.0;
                    sizeSuffix = " TB";
                } else {
                    sizeSuffix = " GB";
                }
            } else {
                sizeSuffix = " MB";
            }
        } else {
            sizeSuffix = " KB";
        }

        return new DecimalFormat("#,##0.00").format(sizeValue) + sizeSuffix;
    }

    /**
     * Formats milliseconds as "MM : SS", or "HH : MM : SS" once an hour is reached; zero or
     * negative input gives an empty string. Example: 3,725,000 ms is 3725 s, which is 1 h, 2 min
     * and 5 s, printed as "01 : 02 : 05".
     */
    public static String getFileDurationString(long durationMiliseconds) {
        String fileDuration = "";
        if (durationMiliseconds > 0) {
            int durationInSeconds = (int) (durationMiliseconds / 1000L);
            int hours = durationInSeconds / 3600;
            int minutes = (durationInSeconds % 3600) / 60;
            int seconds = (durationInSeconds % 3600) % 60;
            String minutesString = "00";
            String secondsString = "00";
            if (minutes > 0) {
                minutesString = twoDigitString(minutes);
            }
            if (seconds > 0) {
                secondsString = twoDigitString(seconds);
            }
            if (hours > 0) {
                return twoDigitString(hours) + " : " + minutesString + " : " + secondsString;
            } else {
                return minutesString + " : " + secondsString;
            }
        }
        return fileDuration;
    }

    /**
     * Takes minutes and splits them into hours and remaining minutes, with singular or plural
     * units. Example: 125 gives "02 hrs  05 mins" and 60 gives "01 hr  " with an empty minutes
     * part. The two-space separator is always present, so 0 gives just two spaces.
     */
    public static String getDurationString(long duration) {
        long hours = duration / 60L;
        long minutes = duration % 60L;
        String hoursString = "";
        if (hours > 0) {
            if (hours == 1)
                hoursString = twoDigitString(hours) + " hr";
            else
                hoursString = twoDigitString(hours) + " hrs";
        }
        String minutesString = "";
        if (minutes > 0)
            if (minutes == 1)
                minutesString = twoDigitString(minutes) + " min";
            else
                minutesString = twoDigitString(minutes) + " mins";
        return hoursString + "  " + minutesString;
    }

    /**
     * Pads 0 to 9 with a leading zero, so 7 gives "07". Values of 10 and above print as they are,
     * such as 123.
     */
    public static String twoDigitString(long number) {

        if (number == 0) {
            return "00";
        }

        if (number / 10 == 0) {
            return "0" + number;
        }

        return String.valueOf(number);
    }

    /**
     * Shows an indeterminate dialog that cannot be cancelled, with the first vararg as its message
     * or a default loading text when none is given. The dialog is returned even if show failed.
     * Since the user cannot cancel it, the caller must close it with dismissProgressDialog.
     */
    public static ProgressDialog showProgressDialog(Context context, String... msg) {
        ProgressDialog ringProgressDialog = new ProgressDialog(context);
        try {
            ringProgressDialog.setIndeterminate(true);
            ringProgressDialog.setCancelable(false);
            if (msg != null && msg.length > 0) {
                ringProgressDialog.setMessage(msg[0]);
            } else {
                ringProgressDialog.setMessage("Loading,Please wait..");
            }
            ringProgressDialog.show();
        } catch (Exception e) {
        }
        return ringProgressDialog;
    }

    public static void dismissProgressDialog(ProgressDialog ringProgressDialog) {
        if (ringProgressDialog != null) {
            ringProgressDialog.dismiss();
        }
    }

    /**
     * Rewrites every run of letters as one capital followed by lowercase and leaves other
     * characters alone: "hello WORLD" becomes "Hello World" and "o'neil" becomes "O'Neil". Only
     * ASCII a to z count as letters here, so accented letters split words. Null gives an empty
     * string, and a regex failure returns the input unchanged.
     */
    public static String capitalize(String str) {
        if (str != null) {
            try {
                StringBuffer buff = new StringBuffer();
                Pattern pattern = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE);
                Matcher mm = pattern.matcher(str);

                while (mm.find()) {
                    mm.appendReplacement(buff, mm.group(1).toUpperCase() + mm.group(2).toLowerCase());
                }

                return mm.appendTail(buff).toString();
            } catch (Exception e) {
            }

            return str;
        } else {
            return "";
        }
    }

    /**
     * A one-character string also counts as empty; only a length of 2 or more passes.
     */
    public static boolean isEmptyString(String text) {
        return (text == null || text.length() <= 1);
    }

    /**
     * Copies every element except those that are the very same File instance as obj, because !=
     * compares references; equal but distinct File objects stay. If reading the array throws, the
     * original array is returned untouched.
     */
    public static JSONArray removeFromJSONArray(JSONArray jSONArray,
                                                File obj) {
        JSONArray newJSONArray = new JSONArray();

        try {
            for (int i = 0; i < jSONArray.length(); i++) {
                if (jSONArray.get(i) != obj) {
                    newJSONArray.put(jSONArray.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return jSONArray;
        }
        return newJSONArray;
    }

    /**
     * OK closes the dialog and then passes type to the callback. Cancel only closes it, so the
     * caller hears nothing on refusal. Tapping outside does not close the dialog.
     */
    public static void showRequestPermissionDialog(Context context, int icon, String message, PermissionCallback callback,
                                                   PermissionType type) {
        LayoutInflater layoutInflater
                = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final Dialog dialog = new Dialog(context);
        dialog.setCanceledOnTouchOutside(false);
        View view = layoutInflater.inflate(R.layout.request_permission_dialog, null);
        dialog.setContentView(view);
        TextView textView = ((TextView) dialog.findViewById(R.id.permission_text));
        textView.setText(message);
        ((ImageView) dialog.findViewById(R.id.permission_icon)).setImageResource(icon);
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.callBack(type);
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Display display = dialog.getWindow().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The dialog is 180 pixels narrower than the screen, for example 900 px on a 1080 px
        // display. The transparent window background lets the layout draw its own background.
        int width = size.x - 180;
        dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        dialog.show();
    }

    public static NotificationManager getNotificationManager(Context context) {
        NotificationManager notificationManager
                = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return notificationManager;
    }

    /**
     * GONE also takes the view out of layout, unlike INVISIBLE, so neighbouring views move into
     * its space.
     */
    public static void hideView(View view, boolean hide) {
        if (hide)
            view.setVisibility(View.GONE);
        else
            view.setVisibility(View.VISIBLE);
    }

    /**
     * The 24-hour form pads both parts: (9, 5) gives "09:05". The 12-hour form pads only the
     * minutes and adds am or pm with no space: (13, 5) gives "1:05pm", and hour 0 becomes 12.
     */
    public static String formatTime(boolean is24Format, int arrivalHour, int arrivalMin) {
        String hrFormat = arrivalHour < 10 ? "0" : "";
        String minFormat = arrivalMin < 10 ? "0" : "";
        if (is24Format) {
            return hrFormat + arrivalHour + ":" + minFormat + arrivalMin;
        } else {
            int hrs = arrivalHour % 12 == 0 ? 12 : arrivalHour % 12;
            return hrs + ":" + minFormat + arrivalMin + "" + (arrivalHour >= 12 ? "pm" : "am");
        }
    }

    /**
     * Joins the parts as year-MM-DD, padding month and day to two digits. The month is used
     * exactly as given, with no offset added.
     */
    public static String getTravelDate(int year, int month, int day) {
        String monthStr = month < 10 ? "0" + month : month + "";
        String dayStr = day < 10 ? "0" + day : day + "";
        return year + "-" + monthStr + "-" + dayStr;
    }

    /**
     * Uses the same yyyy-MM-dd pattern that getDiffDays parses, which lets the download cleanups
     * compare today with stored dates. Formatting uses the device's default time zone.
     */
    public static String getCurrentDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(new Date());
    }

    public static long getCurrentDateLong() {
        return new Date().getTime();
    }

    /**
     * Short display form with weekday, day, month name and two-digit year, in the default locale.
     */
    public static String getRecentCurrentDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yy");
        return dateFormat.format(new Date());
    }

    /**
     * Turns off the shifting behaviour of a bottom navigation bar by writing the menu view's
     * private mShiftingMode field through reflection, then updating each item. If that field does
     * not exist, the exception is caught before the loop and nothing changes.
     */
    public static void disableShiftMode(BottomNavigationView navigationView) {
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) navigationView.getChildAt(0);
        try {
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            shiftingMode.setAccessible(false);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                item.setShifting(false);
                // Reapplying each item's checked state makes it redraw with shifting turned off.
                item.setChecked(item.getItemData().isChecked());
            }
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
    }

    /**
     * Returns the nested object under param, or null when the key is absent or its value is not an
     * object.
     */
    public static JSONObject getJsonObject(JSONObject object, String param) {
        JSONObject content = null;
        try {
            if (object.has(param))
                content = object.getJSONObject(param);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return content;
    }

    /**
     * Offers the share text through the system chooser to any app that accepts plain text.
     */
    public static void shareApp(Activity context) {
        String share = "Hey there, " + Constants.APP_NAME.getValue() + " helps you hide private calls, messages and " +
                "media.Download now! \n " + Constants.APP_LINK.getValue();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, Constants.APP_NAME.getValue());
        intent.putExtra(Intent.EXTRA_TEXT, share);

        context.startActivity(Intent.createChooser(intent, "Share using"));
    }

    /**
     * Opens this app's store page through the market scheme. NO_HISTORY, MULTIPLE_TASK and, from
     * Lollipop, NEW_DOCUMENT open the store as its own task rather than stacking it on this app.
     * If no app handles the market scheme, the same page opens over http.
     */
    public static void rateApp(Activity context) {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket
                = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        }
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + context.getPackageName())));
        }
    }

    /**
     * getApplicationInfo throws when the Facebook app is not installed, which lands in the catch
     * and opens the web page by username instead. With the app installed and enabled, the
     * facewebmodal URI is used; if it is installed but disabled, the page URI built first is kept.
     */
    public static void openFacebookPage(Activity context) {
        try {
            Uri uri = Uri.parse("fb://page/" + Constants.APP_FACEBOOK_ID.getValue());
            ApplicationInfo applicationInfo
                    = context.getPackageManager()
                    .getApplicationInfo(
                            "com.facebook.katana", 0);
            if (applicationInfo.enabled) {
                uri = Uri.parse("fb://facewebmodal/f?href="
                        + "https://www.facebook.com/" + Constants.APP_FACEBOOK_ID.getValue());
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://www.facebook.com/" + Constants.APP_FACEBOOK_USERNAME.getValue())));
        }
    }

    /**
     * setPackage limits the intent to the YouTube app, and isIntentAvailable checks that the app
     * can handle it. Otherwise the same address opens in any viewer. Exceptions are swallowed.
     */
    public static void followYoutube(Activity context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/CHANNEL_ID/videos"));
            intent.setPackage("com.google.android.youtube");

            if (isIntentAvailable(context, intent)) {
                context.startActivity(intent);
            } else {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.youtube.com/channel/CHANNEL_ID/videos")));
            }
        } catch (Exception e) {
        }
    }

    /**
     * If no app can open the address, the user sees a fancy toast instead of the app crashing.
     */
    public static void viewWebsite(Activity context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://www.college.example"));
            context.startActivity(intent);
        } catch (Exception e) {
            showFancyToast(context, "Error loading Acme website", FancyToast.CONFUSING);
        }
    }

    /**
     * MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which are the ones
     * startActivity can reach with this intent.
     */
    private static boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Colours, button labels and the note prefix depend on type. DELETE and CANCEL turn the header
     * and confirm button red, WARN only colours the note red, and any other value prefixes the
     * note with NOTE in the link colour. note must be non-null and is hidden when shorter than two
     * characters. Confirm reports type to the callback; cancel just closes.
     */
    public static void showConfirmDialog(final Activity context, final String title, final String message,
                                         String note, final int type, final SimpleAlertDialogue simpleAlertDialogue) {
        LayoutInflater layoutInflater
                = context.getLayoutInflater();
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setCancelable(false);
        // show comes before setContentView because AlertDialog installs its own content when first
        // shown, which would replace a layout set earlier.
        alertDialog.show();
        alertDialog.setContentView(layoutInflater.inflate(R.layout.cancel_ok_dialogue, null));
        //set up button
        TextView confirm_button = alertDialog.findViewById(R.id.confirm_button);
        TextView titleTV = alertDialog.findViewById(R.id.title_text);
        TextView bodyTxt = alertDialog.findViewById(R.id.text_one);
        TextView statementTxt = alertDialog.findViewById(R.id.text_two);
        TextView cancel_button = alertDialog.findViewById(R.id.cancel_button);
        // The prefix is added after this check, so a note hidden here stays hidden even though it
        // later receives text.
        if (note.length() < 2)
            statementTxt.setVisibility(View.GONE);
        if (type == AlertType.DELETE.getValue()) {
            confirm_button.setText("Delete");
            note = "WARNING: " + note;
            confirm_button.setBackgroundResource(R.drawable.red_button_background);
            alertDialog.findViewById(R.id.header_color).setBackgroundResource(R.color.redColor);
            statementTxt.setTextColor(context.getResources().getColor(R.color.redColor));
        } else if (type == AlertType.CANCEL.getValue()) {
            confirm_button.setText("Ok");
            cancel_button.setText("Close");
            confirm_button.setBackgroundResource(R.drawable.red_button_background);
            alertDialog.findViewById(R.id.header_color).setBackgroundResource(R.color.redColor);
            note = "WARNING: " + note;
            statementTxt.setTextColor(context.getResources().getColor(R.color.redColor));
        } else if (type == AlertType.WARN.getValue()) {
            note = "WARNING: " + note;
            statementTxt.setTextColor(context.getResources().getColor(R.color.redColor));
        } else {
            note = "NOTE: " + note;
            statementTxt.setTextColor(context.getResources().getColor(R.color.linkColor));
        }
        titleTV.setText(title);
        bodyTxt.setText(message);
        statementTxt.setText(note);
        confirm_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                simpleAlertDialogue.alertCallBack(type);
                alertDialog.dismiss();
            }
        });
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Runs the callback on a new background thread and swallows its exceptions. The callback must
     * therefore not touch views, and the caller does not wait for it.
     */
    private static void callbackMethod(final AlertDialogue alertDl, final int type) {
        Thread t = new Thread() {
            public void run() {
                try {
                    alertDl.alertCallBack(type);
                } catch (Exception e) {
                }
            }
        };

        t.start();
    }

    // runs on the caller's thread: the pickers' callback sets views, which only the main thread may do
    private static void callbackMethod(final AlertDialogue alertDl, final int type, final String data) {
        // Exceptions thrown by the callback are swallowed, so the Ok handler still goes on to
        // dismiss the dialog.
        try {
            alertDl.alertCallBack(type, data);
        } catch (Exception e) {
        }
    }

    // type is for callback once ok is clicked
    public static void showSelectDialog(final Activity context, String title,
                                        final String[] data, String selText, final int type, final AlertDialogue alertDl) {
        // indexOf returns -1 when selText is null or not in data. The list then opens with nothing
        // checked, and Ok does nothing until the user picks a row.
        pos = -1;
        pos = Arrays.asList(data).indexOf(selText);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title).setSingleChoiceItems(data, pos, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int position) {
                        // The 'position' argument contains the index of the
                        // selected item
                        pos = position;
                    }
                }).setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    // which is the positive-button constant here, not a list index, so the chosen
                    // row is read from the static pos set by the item listener.
                    public void onClick(DialogInterface dialog, int which) {
                        Log.e("Position=", "=" + which);
                        // A value of -1 means no row was chosen; the dialog then closes without a
                        // callback.
                        if (pos >= 0) {
                            callbackMethod(alertDl, type, data[pos]);
                        }
                        dialog.dismiss();

                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * ACTION_CALL dials at once and needs CALL_PHONE. Without that permission the request goes
     * through MyPermissions and no call is placed, so the user must tap again after granting it.
     * Spaces around the number are trimmed.
     */
    public static void makeCall(Activity context, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse(
                "tel:" + phoneNumber.trim()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            new MyPermissions(context).checkPhoneCalls();
        } else {
            context.startActivity(intent);
        }
    }
    /**
     * Restarts the current screen with its own intent plus an edited flag. Calling
     * overridePendingTransition(0, 0) after both finish and startActivity suppresses the exit and
     * enter animations, so the swap is not animated.
     */
    public static void recreateActivity(Activity activity){
        Intent intent = activity.getIntent();
        intent.putExtra("edited", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.finish();
        activity.overridePendingTransition(0, 0);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }
    /**
     * The theme is stored before recreating, so the saved value is already updated when the new
     * instance starts.
     */
    public static void changeTheme(Activity activity, int theme){
        new UserLocalStore().setTheme(activity, theme);
        UserFunctions.recreateActivity(activity);
    }

    /**
     * Replaces the spinner's adapter with one over options, using the platform's stock item and
     * dropdown layouts. The ArrayList overload below does the same.
     */
    public static void updateSpinner(Context context, Spinner spinner, String[] options){
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, options);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);
    }

    public static void updateSpinner(Context context, Spinner spinner, ArrayList<String> options){
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, options);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);
    }

    /**
     * The refresh indicator cycles through these four colours in this order.
     */
    public static void setSwipeColors(SwipeRefreshLayout swipeRefreshLayout) {
        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    /**
     * Sets the fall-down layout animation, which plays the next time the list lays out its
     * children.
     */
    public static void setRecyclerAnimation(RecyclerView view, Context context) {
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);
        view.setLayoutAnimation(controller);
    }

    /**
     * Builds a circular reveal of v that grows from radius 0 to 1.2 times the screen height, over
     * 400 ms with acceleration. v is made visible before the animator is returned, and the caller
     * must start it. cx and cy are the centre of with in its parent's coordinates, while
     * createCircularReveal reads them relative to v.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static Animator getAnimation(Context context, View v, View with) {
        // previously invisible view
        View myView = v;

        // get the center for the clipping circle
        int cx = (with.getLeft() + with.getRight()) / 2;
        int cy = (with.getTop() + with.getBottom()) / 2;

        // get the final radius for the clipping circle
        float finalRadius = context.getResources().getDisplayMetrics().heightPixels * 1.2F;

        Animator anim = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, 0, finalRadius);
        }
        anim.setDuration(400);
        anim.setInterpolator(new AccelerateInterpolator());

        myView.setVisibility(View.VISIBLE);
        return anim;
    }

    /**
     * Draws length characters from CODE_CHARS using the shared SecureRandom; length 0 gives an
     * empty string.
     */
    public static String randomString(int length) {
        StringBuilder char_builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            char_builder.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
        }
        return char_builder.toString();
    }

    /**
     * Blocks a leading zero in the phone field: as soon as the text starts with 0, it is cleared
     * and a toast says why. Clearing fires onTextChanged again with empty text, which does not
     * start with 0, so it does not loop.
     */
    public static void addWatcher(final Context context, final EditText senderPhoneET) {
        senderPhoneET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (senderPhoneET.getText().toString().startsWith("0")) {
                    senderPhoneET.setText("");
                    UserFunctions.showToast(context, "Cannot start with 0");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Uses cancel rather than dismiss, so any cancel listener on the dialog also runs. A dialog
     * that is not showing is left alone.
     */
    public static void cancelCustomProgressDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.cancel();
        }
    }

    /**
     * Replaces any custom progress dialog still showing, then builds a title-less dialog with a
     * transparent window around the progress layout. A null message becomes Loading..., and
     * cancelable decides whether the back key closes it.
     */
    public static void showCustomProgressDialog(final Context context, String message, final boolean cancelable) {

        if (message == null) {
            message = "Loading...";
        }

        if (mDialog != null && mDialog.isShowing()) {
            mDialog.cancel();
        }
        mDialog = new Dialog(context);
        // requestWindowFeature must be called before setContentView, which is why the layout is
        // set afterwards.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setContentView(R.layout.progress_bar_cancel);
        mDialog.setCancelable(cancelable);
        if (!TextUtils.isEmpty(message)) {
            TextView tvTitle = mDialog.findViewById(R.id.tvTitle);
            tvTitle.setText(message);
        }
        AVLoadingIndicatorView avi = mDialog.findViewById(R.id.avi);

        // Showing can fail, for example when the context's activity has already finished. The
        // error is printed, and mDialog still holds the unshown dialog.
        try {
            mDialog.show();
            avi.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Type 1 paints the confirm button green and type 2 red; other values keep the layout's
     * colour. A non-null yesText replaces the YES label, and showNo false hides the cancel button.
     * The builder here is a local variable, so this dialog does not go through the static
     * showing-check used by the cart and download prompts.
     */
    public static void showConfirmDialogMessage(final Activity context, Effectstype effect, int type, final String title,
                                                String message, final int callbackValue, final SimpleAlertDialogue callback,
                                                String yesText, boolean showNo) {

        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(context);
        View view = context.getLayoutInflater().inflate(R.layout.open_download, null);

        ((TextView) view.findViewById(R.id.body)).setText(message);
        TextView confirm_button = view.findViewById(R.id.confirm_button);
        confirm_button.setText("YES");
        if (type == 1)
            confirm_button.setBackgroundColor(context.getResources().getColor(R.color.greenColor));
        else if (type == 2)
            confirm_button.setBackgroundColor(context.getResources().getColor(R.color.mpesaRedColor));

        if (yesText != null)
            confirm_button.setText(yesText);
        TextView cancel_button = view.findViewById(R.id.cancel_button);
        cancel_button.setText("Cancel");
        if (!showNo) {
            cancel_button.setVisibility(View.GONE);
        }
        confirm_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBuilder.dismiss();
                callback.alertCallBack(callbackValue);

            }
        });
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBuilder.dismiss();
            }
        });

        dialogBuilder
                .withTitle(title)
                .withTitleColor(context.getResources().getColor(R.color.blue))
                .withMessage(null)
                .withDialogColor(context.getResources().getColor(R.color.colorWhite))
                .isCancelableOnTouchOutside(false)
                .withDuration(300)
                .withEffect(effect)
                .setCustomView(view, context)
                .show();
    }


    /**
     * Does nothing while the shared dialogBuilder is still showing, so repeated calls do not stack
     * prompts; the download-complete dialog uses the same check. Confirm opens the cart screen.
     */
    public static void showViewCartDialogue(final Context context, String message) {

        if (dialogBuilder == null || !dialogBuilder.isShowing()) {
            dialogBuilder = NiftyDialogBuilder.getInstance(context);
            View view = LayoutInflater.from(context).inflate(R.layout.open_download, null);

            ((TextView) view.findViewById(R.id.body)).setText(message);
            TextView confirm_button = view.findViewById(R.id.confirm_button);
            TextView cancel_button = view.findViewById(R.id.cancel_button);
            confirm_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogBuilder.dismiss();
                    UserFunctions.startViewCArtActivity(context);
                }
            });
            cancel_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogBuilder.dismiss();
                }
            });

            dialogBuilder
                    .withTitle("View Cart Now")
                    .withTitleColor(context.getResources().getColor(R.color.blue))
                    .withMessage(null)
                    .withDialogColor(context.getResources().getColor(R.color.colorWhite))
                    .withIcon(context.getResources().getDrawable(R.drawable.ic_shopping_cart_coloured))
                    .isCancelableOnTouchOutside(false)
                    .withDuration(300)
                    .withEffect(Effectstype.Slidetop)
                    .setCustomView(view, context)
                    .show();
        }

    }

    /**
     * Adds one tappable row per number. Each row's listener captures its own number and passes it
     * to makeCall, so the CALL_PHONE check applies. The dialog closes on an outside tap or with
     * the cancel button.
     */
    public static void showCallUsDialogue(String title, final Activity context,
                                          List<String> numbers) {

        NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(context);
        LayoutInflater inflater = context.getLayoutInflater();
        View view = inflater.inflate(R.layout.call_us_dialogue, null);

        LinearLayout contacts_layout = view.findViewById(R.id.contacts);
        for (final String num : numbers) {
            View addView = inflater.inflate(R.layout.activity_contact_row, null);
            ((TextView) addView.findViewById(R.id.number)).setText(num);
            addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserFunctions.makeCall(context, num);
                }
            });
            contacts_layout.addView(addView);
        }
        TextView cancel_button = view.findViewById(R.id.cancel_button);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBuilder.dismiss();
            }
        });

        context.getTheme().obtainStyledAttributes(R.styleable.app_theme);

        dialogBuilder
                .withTitle(title)
                .withTitleColor( context.getResources().getColor(R.color.colorPrimary))
                .withDividerColor("#2e7b32")
                .withMessage(null)
                .withDialogColor( context.getResources().getColor(R.color.colorWhite))
                .withIcon(context.getResources().getDrawable(R.drawable.ic_call_us_icon))
                .isCancelableOnTouchOutside(true)
                .withDuration(200)
                .withEffect(Effectstype.Flipv)
                .setCustomView(view, context)
                .show();
    }

    /**
     * First step of a password reset. Send needs the trimmed phone or email to be at least 9
     * characters long; it then closes the dialog and passes the value to passResetDialogue. The
     * other button goes straight to showConfirmCodeDialog with callback type 3 and no username
     * filled in.
     */
    public static void showResetPassCodeDialog(final Activity context, final PassResetDialogue passResetDialogue,
                                               final ResetCodeDialogue alertObj) {
        LayoutInflater layoutInflater
                = context.getLayoutInflater();
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setCancelable(false);
        alertDialog.show();
        alertDialog.setContentView(layoutInflater.inflate(R.layout.activity_reset_code, null));
        //set up button
        View enter_reset_code = alertDialog.findViewById(R.id.enter_reset_code);
        View send_code = alertDialog.findViewById(R.id.send_code);
        final TextInputEditText username = alertDialog.findViewById(R.id.username);
        View close = alertDialog.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        enter_reset_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                showConfirmCodeDialog(context, 3, alertObj, null);
            }
        });
        send_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String user = username.getText().toString().trim();
                if (username.getText() == null || user.length() < 9) {
                    username.setError("Invalid Phone or Email");
                    showFancyToast(context, "Phone or email too short",
                            FancyToast.ERROR);
                } else {
                    alertDialog.dismiss();
                    passResetDialogue.resetCodeCallBack(user);
                }
            }
        });
        // Clearing FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM lets the text fields inside the
        // AlertDialog bring up the soft keyboard.
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    /**
     * Checks the fields in order: username at least 3, code at least 4 and new password at least 6
     * characters. It stops at the first failure with a field error and a toast, and the dialog
     * stays open. Only when all pass is the dialog closed and the values handed to resetCallBack
     * with callbackType. A non-null username fills in the first field.
     */
    public static void showConfirmCodeDialog(final Activity context, final int callbackType,
                                             final ResetCodeDialogue alert,
                                             String username) {
        LayoutInflater layoutInflater
                = context.getLayoutInflater();
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setCancelable(false);
        alertDialog.show();
        alertDialog.setContentView(layoutInflater.inflate(R.layout.activity_reset_password, null));

        View send = alertDialog.findViewById(R.id.send);
        View close = alertDialog.findViewById(R.id.close);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        final TextInputEditText usernameTE = alertDialog.findViewById(R.id.username);
        if (username != null)
            usernameTE.setText(username);
        final TextInputEditText codeTE = alertDialog.findViewById(R.id.reset_code);
        final TextInputEditText newPasswordTE = alertDialog.findViewById(R.id.password);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String usn = usernameTE.getText().toString();
                String cd = codeTE.getText().toString();
                String np = newPasswordTE.getText().toString();
                if (usernameTE.getText() == null || usn.length() < 3) {
                    usernameTE.setError("Invalid Phone or Email");
                    showFancyToast(context, "Phone or email too short",
                            FancyToast.ERROR);
                } else if (codeTE.getText() == null || cd.length() < 4) {
                    codeTE.setError("Invalid reset code");
                    showFancyToast(context, "Reset code too short",
                            FancyToast.ERROR);
                } else if (newPasswordTE.getText() == null || np.length() < 6) {

                    newPasswordTE.setError("Invalid Password");
                    showFancyToast(context, "Password too short",
                            FancyToast.ERROR);
                } else {
                    alertDialog.dismiss();
                    alert.resetCallBack(callbackType, usn, cd, np);
                }

            }
        });
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // SOFT_INPUT_STATE_VISIBLE opens the keyboard as soon as the dialog takes focus.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Null and empty input are rejected before the platform email pattern is tried.
     */
    public final static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Reads the error body as JSON and shows the first usable text: message if longer than 4
     * characters, otherwise error if longer than 4, else a generic connection error. A missing or
     * non-JSON body throws and ends in the catch with the generic text. textView is optional; when
     * given, it is made visible and shows the same text.
     */
    public static void showError(final TextView textView, final Context context, final ANError error) {
        try {
            JSONObject jsonObject = new JSONObject(error.getErrorBody());
            String messageStr = null;
            if (jsonObject.has("message"))
                messageStr = jsonObject.getString("message");
            if (messageStr != null && messageStr.length() > 4) {
                if (textView != null) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(messageStr);
                }
                UserFunctions.showFancyToast(context, messageStr, FancyToast.ERROR);
            } else {
                String errorStr = null;
                if (jsonObject.has("error"))
                    errorStr = jsonObject.getString("error");
                if (errorStr != null && errorStr.length() > 4) {
                    if (textView != null) {
                        textView.setVisibility(View.VISIBLE);
                        textView.setText(errorStr);
                    }
                    UserFunctions.showFancyToast(context, errorStr, FancyToast.ERROR);
                    // Example: body {"error":"Unauthorized"} with code 401 shows the toast, clears
                    // the login flag and opens the splash screen, because toLogin is false here.
                    // The same body with code 403 only shows the toast.
                    if (errorStr.contains("Unauthorized") && error.getErrorCode() == 401) {
                        logoutUser(context, false);
                    }
                } else
                    UserFunctions.showFancyToast(context, "Connection Error", FancyToast.ERROR);
            }
        } catch (Exception e) {
            Log.e("ERROR EXC", "=" + e.getMessage());
            UserFunctions.showErrorToast(context, "Connection Error");
        }
    }

    public static void showErrorToast(final Context context, final String str) {
        try {
            UserFunctions.showFancyToast(context, str, FancyToast.ERROR);
        } catch (Exception e) {
            Log.e("toaSt ERR", "=" + e.getMessage());
        }
    }

    /**
     * Works like the showError above, except that toLogin goes to logoutUser, so a 401 can lead to
     * the login screen instead of splash. The catch shows the fancy toast directly.
     */
    public static void showError(final TextView textView, final Context context, final ANError error, boolean toLogin) {
        try {
            JSONObject jsonObject = new JSONObject(error.getErrorBody());
            String messageStr = null;
            if (jsonObject.has("message"))
                messageStr = jsonObject.getString("message");
            if (messageStr != null && messageStr.length() > 4) {
                if (textView != null) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(messageStr);
                }
                UserFunctions.showFancyToast(context, messageStr, FancyToast.ERROR);
            } else {
                String errorStr = null;
                if (jsonObject.has("error"))
                    errorStr = jsonObject.getString("error");
                if (errorStr != null && errorStr.length() > 4) {
                    if (textView != null) {
                        textView.setVisibility(View.VISIBLE);
                        textView.setText(errorStr);
                    }
                    UserFunctions.showFancyToast(context, errorStr, FancyToast.ERROR);
                    if (errorStr.contains("Unauthorized") && error.getErrorCode() == 401) {
                        logoutUser(context, toLogin);
                    }
                } else
                    UserFunctions.showFancyToast(context, "Connection Error", FancyToast.ERROR);
            }
        } catch (Exception e) {
            Log.e("ERROR EXC", "=" + e.getMessage());
            UserFunctions.showFancyToast(context, "Connection Error", FancyToast.ERROR);
        }
    }

    /**
     * Returns the whole days between two yyyy-MM-dd dates, always non-negative because the sign is
     * dropped, so argument order does not matter. It returns 1 when either date is null or under 5
     * characters, or when parsing fails. Example: a start ten days after the end gives 10.
     */
    public static int getDiffDays(String startingDate, String enddingDate) {
        int days = 1;
        String START_DATE = startingDate;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        if (START_DATE != null && START_DATE.length() >= 5) {
            if (enddingDate == null || enddingDate.length() < 5) {
                return days;
            }
            String endDate = enddingDate;
            Date startDate;
            Date stopDate;
            try {
                startDate = sdf.parse(START_DATE);
                stopDate = sdf.parse(endDate);
                long diff = stopDate.getTime() - startDate.getTime();
                // 1000 * 60 * 60 * 24 is 86,400,000 ms, which fits in an int. Dividing the long
                // difference by it truncates, so a partial day counts as 0.
                days = (int) (diff / (1000 * 60 * 60 * 24));
                if (days < 0)
                    days *= -1;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return days;
    }

    /**
     * 0 stands for both a missing or unreadable key and a real zero, because any failure returns
     * 0.
     */
    public static int getIntFromJson(JSONObject jsonObject, String property) {
        try {
            return jsonObject.getInt(property);
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * A missing key, or any failure while reading it, gives an empty string.
     */
    public static String getStringFromJson(JSONObject jsonObject, String property) {
        try {
            return jsonObject.getString(property);
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * On Nougat and later, FROM_HTML_MODE_LEGACY gives the same parsing as the older one-argument
     * call below. Any exception leaves the view's text unchanged.
     */
    public static void setHtmText(TextView textView, String body) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                textView.setText(Html.fromHtml(body, Html.FROM_HTML_MODE_LEGACY));
            } else {
                textView.setText(Html.fromHtml(body));
            }
        } catch (Exception e) {
        }

    }

    /**
     * Appends a fixed ".See More..." suffix to the text rendered from HTML and styles it with the
     * bold SEARCH_COLOR span. The span starts one character before the suffix and is as long as
     * the suffix. For rendered text of 20 characters, st is 19 and end is 31, in a spannable of 32
     * characters.
     */
    public static void elipSize(TextView textView, String body) {
        try {
            int st = Html.fromHtml(body).length() - 1;
            int end = st + (".See More...".length());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                Spannable spannable = Spannable.Factory.getInstance()
                        .newSpannable(Html.fromHtml(body, Html.FROM_HTML_MODE_LEGACY) + ".See More...");
                spannable.setSpan(
                        highLightSpan(),
                        st,
                        end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                textView.setText(spannable);
            } else {
                Spannable spannable = Spannable.Factory.getInstance()
                        .newSpannable(Html.fromHtml(body) + ".See More...");
                spannable.setSpan(
                        highLightSpan(),
                        st,
                        end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                textView.setText(spannable);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Deletes children before their directory, because File.delete fails on a non-empty directory.
     * listFiles returns null for an unreadable directory; that ends the attempt for that directory
     * in the catch, and failures are swallowed.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        try {
            if (fileOrDirectory.isDirectory())
                for (File child : fileOrDirectory.listFiles())
                    deleteRecursive(child);

            fileOrDirectory.delete();
        } catch (Exception e) {

        }

    }

    /**
     * Shows at most one update prompt at a time through versionDdialogBuilder; newVersion is only
     * placed in the body text. The confirm button opens this app's store page and then closes the
     * dialog. Touching outside does not dismiss it.
     */
    public static void showUpdateAppialogMessage(final Activity context, Effectstype effect, String newVersion) {

        if (versionDdialogBuilder == null || !versionDdialogBuilder.isShowing()) {

            versionDdialogBuilder = NiftyDialogBuilder.getInstance(context);
            View view = context.getLayoutInflater().inflate(R.layout.update_app, null);
            ((TextView) view.findViewById(R.id.body)).setText("A new version of Acme Academy is available. Please update to version " + newVersion);
            TextView confirm_button = view.findViewById(R.id.confirm_button);
            confirm_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                    versionDdialogBuilder.dismiss();
                }
            });
            String title = Constants.APP_NAME.getValue() + " Update";
            versionDdialogBuilder
                    .withTitle(title)
                    .withTitleColor(context.getResources().getColor(R.color.blue))
                    .withMessage(null)
                    .withDialogColor(context.getResources().getColor(R.color.colorWhite))
                    .isCancelableOnTouchOutside(false)
                    .withDuration(300)
                    .withEffect(effect)
                    .setCustomView(view, context)
                    .show();
        }
    }

    // returns false when a different stored version is found and the update dialog is shown
    public static boolean checkAppVersion(Activity context) {
        // The stored app_version defaults to 1.0, and 1.0 in any letter case skips the check. Any
        // other stored value that differs from the installed versionName brings up the prompt:
        // stored 2.1 with installed 2.0 returns false. Any exception falls through to true.
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            final String appVersionStrPref = new UserLocalStore(context).getGeneralLockString("app_version", "1.0");
            if (!appVersionStrPref.equalsIgnoreCase("1.0")) {
                if (!info.versionName.equals(appVersionStrPref)) {
                    showUpdateAppialogMessage(context, Effectstype.Slidetop, appVersionStrPref);
                    return false;
                }
            }
        } catch (Exception e) {
        }
        return true;
    }
    /**
     * Names of two characters or fewer are ignored. A failed delete is not reported, and
     * exceptions are only logged.
     */
    public static void deleteFile(String fileName) {
        try {
            if (fileName != null && fileName.length() > 2) {
                File file = new File(fileName);
                if (file.exists())
                    file.delete();
            }
        } catch (Exception e) {
            Log.e(" ===ERROR DELETE PLAY ", "" + e.getMessage());
        }
    }

    // 6 months access
    public static long getDownloadExpiry() {
        // Calendar.add keeps the day of month where possible and clamps it to the last day of a
        // shorter target month. The result is in milliseconds since the epoch.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, 6);

        return calendar.getTimeInMillis();
    }

    /**
     * Runs only while long-offline-cleared is unset. It compares today with last-online-date, and
     * beyond 60 days it deletes downloads through CreateDB, sets the flag so later calls skip the
     * check, logs out to the login screen and shows a toast. A missing or short last-online-date
     * makes getDiffDays return 1, so nothing is cleared.
     */
    public static void clearOfflineDownloads(Context context) {
        try {
            UserLocalStore localStore = new UserLocalStore(context);
            boolean clearedStatus = localStore.getGeneralLock("long-offline-cleared");
            if (!clearedStatus) {
                String currentDate = UserFunctions.getCurrentDate();
                String lastOnlineDate = localStore.getGeneralLockString("last-online-date");
                int days = UserFunctions.getDiffDays(currentDate, lastOnlineDate);
                if (days > 60) {
                    CreateDB createDB = new CreateDB(context);
                    createDB.deleteUnsubscribedDownloads(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
                    localStore.storeGeneralLock("long-offline-cleared", true);
                    logoutUser(context, true);
                    showFancyToast(context, "Clearing Offline Downloads!", FancyToast.ERROR);
                }
            }
        } catch (Exception e) {
            Log.e(" ===LONG OFFLINE ", "" + e.getMessage());
        }
    }

    /**
     * Acts only while active-phone is true, comparing today with last-imei-date. More than 60 days
     * clears downloads, sets active-phone to false, logs out to login and returns 0. More than 7
     * days up to 60 returns 1. Seven or fewer, a missing date or any exception returns 0. Example:
     * 30 days gives 1, while 61 days clears and gives 0.
     */
    public static int clearImeiDownloads(Context context) {
        try {
            UserLocalStore localStore = new UserLocalStore(context);
            boolean clearedStatus = localStore.getGeneralLock("active-phone");
            if (clearedStatus) {
                String currentDate = UserFunctions.getCurrentDate();
                String lastImeiDate = localStore.getGeneralLockString("last-imei-date");
                int days = UserFunctions.getDiffDays(currentDate, lastImeiDate);
                Log.e(" ===DAYS ", "" + days);
                if (days > 60) {
                    CreateDB createDB = new CreateDB(context);
                    createDB.deleteUnsubscribedDownloads(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
                    localStore.storeGeneralLock("active-phone", false);
                    logoutUser(context, true);
                    showFancyToast(context, "Clearing IM Downloads!", FancyToast.ERROR);
                } else if (days > 7)
                    return 1;
            }
        } catch (Exception e) {
            Log.e(" ===LONG OFFLINE ", "" + e.getMessage());
        }
        return 0;
    }

    /**
     * Cleanup with no date check. active-phone is reset only when the delete reports success, but
     * the user is logged out either way.
     */
    public static void clearDownloads(Context context) {
        try {
            UserLocalStore localStore = new UserLocalStore(context);
            CreateDB createDB = new CreateDB(context);
            boolean cleared = createDB.deleteUnsubscribedDownloads(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
            if (cleared)
                localStore.storeGeneralLock("active-phone", false);
            logoutUser(context, true);
        } catch (Exception e) {
            Log.e(" ===LONG OFFLINE ", "" + e.getMessage());
        }
    }

    /**
     * Uses the telephony device id when READ_PHONE_STATE is granted. If that is not granted,
     * throws, or yields null or empty, it falls back to Settings.Secure.ANDROID_ID.
     */
    public static String getDeviceIMEI(Context context) {
        String deviceUniqueIdentifier = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                if (null != tm)
                    deviceUniqueIdentifier = tm.getDeviceId();
            }
        } catch (Exception e) {
        }
        if (null == deviceUniqueIdentifier || 0 == deviceUniqueIdentifier.length()) {
            deviceUniqueIdentifier = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceUniqueIdentifier;
    }

    /**
     * The result is a content URI string, not a file path. It takes the _ID of the first row of
     * contentUri, newest DATE_TAKEN first, and appends it to the external images collection URI.
     * It returns null when the query yields no cursor or no rows.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        String[] proj = {MediaStore.Images.Media._ID, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) cursor.close();
            return null;
        }

        // The id is read before the cursor is closed, since a closed cursor's data can no longer
        // be read.
        long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
        cursor.close();

        // get the real URI
        Uri rowUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        return rowUri.toString();
    }

    /**
     * Shares dialogBuilder and its showing-check with the cart prompt, so neither opens while the
     * other is up. Confirm closes the dialog and reports OPEN_DOWNLOAD together with the file's
     * uri and mime type.
     */
    public static void showDownloadCompltedDialogue(final Activity context, final NotesDownlodDialogue alertObj,
                                                    final Uri uri, final String mime, String title) {

        if (dialogBuilder == null || !dialogBuilder.isShowing()) {
            dialogBuilder = NiftyDialogBuilder.getInstance(context);
            View view = context.getLayoutInflater().inflate(R.layout.open_download, null);

            ((TextView) view.findViewById(R.id.body)).setText(title);

            TextView confirm_button = view.findViewById(R.id.confirm_button);
            TextView cancel_button = view.findViewById(R.id.cancel_button);
            confirm_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogBuilder.dismiss();
                    alertObj.alertCallBack(AlertType.OPEN_DOWNLOAD.getValue(), uri, mime);
                }
            });
            cancel_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogBuilder.dismiss();
                }
            });

            dialogBuilder
                    .withTitle("Download complete")
                    .withTitleColor(context.getResources().getColor(R.color.blue))
                    .withMessage(null)
                    .withDialogColor(context.getResources().getColor(R.color.colorWhite))
                    .withIcon(context.getResources().getDrawable(R.drawable.ic_download_colored))
                    .isCancelableOnTouchOutside(false)
                    .withDuration(300)
                    .withEffect(Effectstype.Slidetop)
                    .setCustomView(view, context)
                    .show();
        }

    }

    /**
     * setFlags replaces any earlier flags with NO_HISTORY, then the read grant is added so the
     * chosen viewer can open a content URI from getUri. If no viewer handles the type, a toast is
     * shown instead of the app crashing.
     */
    public static void openFile(Context context, Uri uri, String mime) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(uri, mime);
        i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent intent = Intent.createChooser(i, "Open File");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context,
                    "There are no pdf clients installed.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * From Nougat on, giving a file URI to another app throws FileUriExposedException, so a
     * FileProvider content URI is built instead. The authority must match the provider declared in
     * the manifest, and file must lie within its configured paths, or getUriForFile throws
     * IllegalArgumentException. Older versions use a plain file URI.
     */
    public static Uri getUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authority = "com.dorrino.college.provider";
            Uri contentUri = FileProvider.getUriForFile(context, authority, file);
            return contentUri;
        } else
            return Uri.fromFile(file);
    }

}
