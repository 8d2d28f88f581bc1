/*
 * Signs a student in and opens the main screen. Tapping login validates both fields, checks the
 * phone state permission and builds a JSON payload of the credentials and device details; doLogin
 * posts it and stores the returned token, then getUserName loads the profile from the init
 * endpoint, saves it and calls logUserIn. A 403 "imei_error" answer opens a confirm dialog, and
 * its positive choice reaches alertCallBack, which re-sends the login with reset_imei set to "1".
 * The payload field must be built, in onClick or alertCallBack, before doLogin reads it. The
 * forgot-password dialog's callbacks hand their input to LoadRemote.
 */
package com.dorrino.college.view;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.dorrino.college.R;
import com.dorrino.college.common.FancyToast;
import com.dorrino.college.common.NetworkConnection;
import com.dorrino.college.common.UserFunctions;
import com.dorrino.college.common.UserLocalStore;
import com.dorrino.college.model.Country;
import com.dorrino.college.model.LoadRemote;
import com.dorrino.college.model.Log;
import com.dorrino.college.model.PassResetDialogue;
import com.dorrino.college.model.ResetCodeDialogue;
import com.dorrino.college.model.SimpleAlertDialogue;
import com.dorrino.college.model.User;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, ResetCodeDialogue, PassResetDialogue, SimpleAlertDialogue {

    private EditText username;
    private EditText password;
    private TextView errorTV;
    private LinearLayout login;
    private LinearLayout register;
    private Activity context;
    private UserLocalStore userLocalStore;
    /**
     * Set true by showHideProgress when the progress dialog is shown, and false when it is hidden
     * or when showHideError runs.
     */
    private boolean isloading;
    /**
     * Request body for doLogin, rebuilt on each login tap or device-switch confirmation, so a
     * retry always sends the current field values.
     */
    private JSONObject payload;
    private TextView forgotPass;
    /**
     * Holds the relative path until doLogin runs, then the full URL with the host from
     * userLocalStore.
     */
    private String LOGIN_ENDPOINT = "/api/v2/login";
    private String phoneNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);

        context = this;
        userLocalStore = new UserLocalStore(this);

        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        errorTV = findViewById(R.id.error);

        login = findViewById(R.id.login);
        login.setOnClickListener(this);

        register = findViewById(R.id.register);
        register.setOnClickListener(this);

        forgotPass = findViewById(R.id.forgot_pass);
        forgotPass.setOnClickListener(this);

        // Shows the up arrow, whose click arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow closes the screen through backFunction, and the item is still passed on to
        // the superclass.
        if (id == android.R.id.home) {
            backFunction();

        }
        return super.onOptionsItemSelected(item);
    }

    private void backFunction() {
        UserFunctions.finishMyLeftRightActivity(this);
    }

    /**
     * Both fields are checked rather than stopping at the first, so both errors can show at once;
     * a value of "  " trims to "" and counts as empty.
     */
    private boolean validateEditTexts() {
        boolean flag = true;

        if (username.getText().toString().trim().equals("")) {
            username.setError("Please provide your username");
            flag = false;
        }
        if (password.getText().toString().trim().equals("")) {
            password.setError("Please provide your password");
            flag = false;
        }

        return flag;
    }

    /**
     * Showing the error also dismisses the progress dialog, so the message is not left behind a
     * spinner; either way the loading flag is cleared.
     */
    private void showHideError(boolean show) {
        isloading = false;
        if (show) {
            errorTV.setVisibility(View.VISIBLE);
            UserFunctions.cancelCustomProgressDialog();
        } else {
            errorTV.setVisibility(View.GONE);
        }
    }

    /**
     * Hiding the progress reveals the error text again when no network connection is available, so
     * a lost connection still shows the error text.
     */
    private void showHideProgress(String message, boolean show) {
        isloading = show;
        if (show) {
            UserFunctions.showCustomProgressDialog(this, message, false);
            errorTV.setVisibility(View.GONE);
        } else {
            UserFunctions.cancelCustomProgressDialog();
            if (!NetworkConnection.isConnectionAvailable(this)) {
                showHideError(true);
            }
        }
    }

    private void doLogin() {
        // The path is reset before appendHost on every call; otherwise a second login would prefix
        // the host onto a URL that already has one.
        LOGIN_ENDPOINT = "/api/v2/login";
        LOGIN_ENDPOINT = UserFunctions.appendHost(userLocalStore, LOGIN_ENDPOINT);
        showHideProgress("Loading...", true);
        AndroidNetworking.post(LOGIN_ENDPOINT)
                .addJSONObjectBody(payload)
                .addHeaders("Accept", "application/json; charset=UTF-8")
                .addHeaders("Content-Type", "application/json; charset=UTF-8")
                .addHeaders("Origin", "*")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleLoginSuccess(response);
                    }

                    @Override
                    public void onError(ANError error) {
                        try {
                            showHideError(true);
                            // The error body is read as JSON; a missing or non-JSON body throws,
                            // and the catch below shows "Connection Error" instead.
                            String errorMsg = new JSONObject(error.getErrorBody()).getString("message");
                            // Messages of four characters or fewer count as no usable message and
                            // give a generic "Connection Error" toast.
                            if (errorMsg != null && errorMsg.length() > 4) {
                                Log.e("Error Mess", "==" + errorMsg);

                                // the account is bound to another device; offer to switch it to this one
                                if (error.getErrorCode() == 403 && errorMsg.equalsIgnoreCase("imei_error")) {
                                    Log.e("IMEI ERROR", "==" + errorMsg);
                                    errorMsg = "Invalid registered phone for this account";
                                    // LoginActivity.this is passed as the SimpleAlertDialogue, so
                                    // the user's choice comes back through alertCallBack.
                                    UserFunctions.showConfirmDialogMessage(LoginActivity.this, Effectstype.Slidetop, 1, "Switch Account Device", "Invalid registered android device for this account. Do you want to switch your account registered android device to this?", 1, LoginActivity.this, null, true);

                                }
                                // For the device error this shows the replaced, readable text
                                // rather than the raw "imei_error" code.
                                errorTV.setVisibility(View.VISIBLE);
                                errorTV.setText(errorMsg);
                                UserFunctions.showFancyToast(context, errorMsg, FancyToast.ERROR);
                            } else {
                                UserFunctions.showFancyToast(context, "Connection Error", FancyToast.ERROR);
                            }

                        } catch (Exception e) {
                            UserFunctions.showFancyToast(context, "Connection Error", FancyToast.ERROR);
                        }
                        // These logs run after either branch, including when parsing the body
                        // failed.
                        Log.e("Error Code", "=" + error.getErrorCode());
                        Log.e("Bosy", "=" + error.getErrorBody());
                    }
                });
    }

    /**
     * The login flags are stored before finishAffinity clears this task's activity stack; the main
     * activity is then started fresh.
     */
    private void logUserIn() {
        userLocalStore.setUserLoggedIn(true);
        userLocalStore.storeGeneralLock("confirmedLogin", true);
        userLocalStore.storeGeneralLock("active-phone", true);
        finishAffinity();
        UserFunctions.startMainActivity(this);
    }

    private void handleLoginSuccess(JSONObject response) {
        try {
            // Only access_token is required; expires_in falls back to "0" and the refresh token
            // and token type to "".
            String token = response.has("access_token") ? response.getString("access_token") : null;
            String expiresInSec = response.has("expires_in") ? response.getString("expires_in") : "0";
            String refreshToken = response.has("refresh_token") ? response.getString("refresh_token") : "";
            String tokenType = response.has("token_type") ? response.getString("token_type") : "";

            if (token != null) {
                User user = new User();
                user.setToken(token);
                // The typed password and username are stored with the token, taken from the fields
                // at the moment the response arrives.
                user.setPassword(password.getText().toString());
                user.setUsername(username.getText().toString());
                user.setExpiresIn(expiresInSec);
                user.setRefreshToken(refreshToken);
                user.setTokenType(tokenType);
                userLocalStore.storeUserLogin(user);
                // The user is stored before the init request, which is built from the same
                // userLocalStore.
                getUserName();
            } else {
                // Without a token the whole response JSON is shown as an error toast.
                UserFunctions.showFancyToast(this, response.toString(), FancyToast.ERROR);
            }
        } catch (JSONException e) {
            showHideError(true);
        }
    }

    private void getUserName() {
        UserFunctions.getRequestWithHeaders("/api/v2/init", userLocalStore)
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("GGG student=", "=" + response);
                        try {
                            // The progress dialog is dismissed before parsing, so a parse failure
                            // below can still show the error.
                            showHideProgress(null, false);
                            // auth_user is mandatory: if it is absent the JSONException goes to
                            // showHideError; each other field falls back to a default, such as 0
                            // for id and "Male" for gender.
                            JSONObject student = response.getJSONObject("auth_user");
                            User user = new User();
                            user.setFirstName(student.has("student_first_name") ? student.getString("student_first_name") : "");
                            user.setLastName(student.has("student_last_name") ? student.getString("student_last_name") : "");
                            // The full name joins first and last name with a space, so with
                            // neither present the capitalized input is a single " ".
                            user.setName(UserFunctions.capitalize(user.getFirstName() + " " + user.getLastName()));
                            user.setEmail(student.has("student_email") ? student.getString("student_email") : "");
                            user.setId(student.has("id") ? student.getLong("id") : 0);
                            user.setCountryCode(student.has("student_phone_code") ? student.getString("student_phone_code") : "");
                            user.setPhone(student.has("student_phone_number") ? student.getString("student_phone_number") : "");
                            user.setIdNumber(student.has("student_id_number") ? student.getString("student_id_number") : "");
                            user.setGender(student.has("student_gender") ? student.getString("student_gender") : "Male");
                            user.setDob(student.has("student_dob") ? student.getString("student_dob") : "");
                            // The country is optional; a parse error here is swallowed so the rest
                            // of the profile is still saved.
                            try {
                                JSONObject countryObj = UserFunctions.getJsonObject(student, "country");
                                if (countryObj != null) {
                                    Country country = new Country();
                                    country.setId(countryObj.has("id") ? countryObj.getInt("id") : 0);
                                    country.setName(countryObj.has("name") ? countryObj.getString("name") : "");
                                    user.setCountry(country);
                                }
                            } catch (JSONException ignored) {
                            }
                            userLocalStore.storeUserDetails(user);
                            // Records today's date under last-imei-date and clears cache-date
                            // before the user is marked as logged in.
                            userLocalStore.storeGeneralLockString("last-imei-date", UserFunctions.getCurrentDate());
                            userLocalStore.clearGeneral("cache-date");
                            logUserIn();
                        } catch (JSONException e) {
                            showHideError(true);
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        showHideError(true);
                        // The error view and toast content come from UserFunctions.showError,
                        // which receives the failed request's error.
                        UserFunctions.showError(errorTV, context, error);
                        Log.e("User data", "=" + error.getErrorCode());
                        Log.e("Bosy", "=" + error.getErrorBody());
                    }

                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                if (validateEditTexts()) {
                    // Without the phone state permission the login is not sent, because the
                    // payload includes the device IMEI.
                    MyPermissions permissions = new MyPermissions(this);
                    if (permissions.checkPhoneState()) {
                        Map payloadMap = new HashMap<>();
                        payloadMap.put("username", username.getText().toString());
                        payloadMap.put("password", password.getText().toString());
                        payloadMap.put("account_imei", UserFunctions.getDeviceIMEI(context));
                        payloadMap.put("device_model", UserFunctions.getDeviceName());
                        payloadMap.put("account_os_version", UserFunctions.getOsVersion());
                        // "0" marks a normal login; alertCallBack sends "1" to move the account to
                        // this device.
                        payloadMap.put("reset_imei", "0");
                        payload = new JSONObject(payloadMap);
                        doLogin();
                    } else {
                        // A grant later delivered to onRequestPermissionsResult with request code
                        // 5 replays this click.
                        UserFunctions.showFancyToast(context, "Grant phone state permission to continue", FancyToast.INFO);
                    }
                }
                break;
            case R.id.register:
                UserFunctions.startRegisterActivity(this);
                break;
            case R.id.forgot_pass:
                // This activity is passed as both dialogue listeners, so the dialog reports back
                // through resetCodeCallBack and resetCallBack.
                UserFunctions.showResetPassCodeDialog(this, this, this);
                break;
        }
    }

    @Override
    public void resetCodeCallBack(String phoneNumber) {
        // Asks LoadRemote to send a reset code for the phone number the dialog returns; results
        // are shown through errorTV.
        new LoadRemote(context)
                .requestResetCode(errorTV, this, userLocalStore, phoneNumber);

    }

    @Override
    public void resetCallBack(int type, String username, String resetCode, String newPassword) {
        // The type argument is not used; the username, code and new password are passed to
        // LoadRemote for confirmation.
        new LoadRemote(context)
                .confirmResetCode(errorTV, userLocalStore, username, resetCode, newPassword);

    }


    @Override
    public void alertCallBack(int clickPosition) {
        // Only position 1 re-sends the login; this payload carries reset_imei "1" and leaves out
        // account_os_version, unlike the one built in onClick.
        if (clickPosition == 1) {
            Map payloadMap = new HashMap<>();
            payloadMap.put("username", username.getText().toString());
            payloadMap.put("password", password.getText().toString());
            payloadMap.put("account_imei", UserFunctions.getDeviceIMEI(context));
            payloadMap.put("reset_imei", "1");
            payloadMap.put("device_model", UserFunctions.getDeviceName());
            payload = new JSONObject(payloadMap);
            doLogin();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // phone state permission request
            case 5:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // performClick runs onClick again, repeating validation and the permission
                    // check, so the login proceeds without a second tap.
                    login.performClick();
                }
                break;

        }
    }
}
