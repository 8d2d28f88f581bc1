/*
 * Verifies a newly registered account with a code the user types, then signs that user in. The
 * email and password from the launching intent, plus the code, form a JSON payload that is posted
 * to the verify endpoint. A reply carrying an access token is stored as the logged-in user. The
 * init endpoint then supplies profile details, which are saved before earlier screens are closed
 * and the main screen starts. The progress dialog and error view are toggled by two helpers that
 * share the isloading flag.
 */
package com.dorrino.college.view;

import android.app.Activity;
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
import com.dorrino.college.R;
import com.dorrino.college.common.FancyToast;
import com.dorrino.college.common.NetworkConnection;
import com.dorrino.college.common.UserFunctions;
import com.dorrino.college.common.UserLocalStore;
import com.dorrino.college.model.Country;
import com.dorrino.college.model.Log;
import com.dorrino.college.model.User;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmAccountActivity extends BaseActivity implements View.OnClickListener {
    private EditText code;
    private TextView errorTV, verifyText;
    private boolean isloading;
    private Activity context;
    private UserLocalStore userLocalStore;
    private LinearLayout login;
    /**
     * These come from the intent extras and stay null when the intent carries none. They feed both
     * the request payload and the stored User.
     */
    private String email, phone, password;
    /**
     * This is built in onClick and also posted by doLogin, so doLogin sends whatever credentials
     * onClick last stored.
     */
    private JSONObject payload;
    /**
     * doLogin overwrites this with the full URL, so it resets the relative path first on every
     * call.
     */
    private String LOGIN_ENDPOINT = "/api/v2/login";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_account);

        context = this;
        userLocalStore = new UserLocalStore(this);
        code = findViewById(R.id.code);
        errorTV = findViewById(R.id.error);
        verifyText = findViewById(R.id.verify_text);

        login = findViewById(R.id.login);
        login.setOnClickListener(this);

        // Enables the Up arrow, which onOptionsItemSelected turns into the same animated finish as
        // backFunction.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            password = extras.getString("password");
            phone = extras.getString("phone");
            email = extras.getString("email");

        }
        // The networking library is initialised here, before onClick can build any request.
        AndroidNetworking.initialize(getApplicationContext());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // After the custom finish, the event still passes to the superclass handler.
        if (itemId == android.R.id.home) {
            backFunction();
        }
        return super.onOptionsItemSelected(item);
    }


    private void backFunction() {
        UserFunctions.finishMyLeftRightActivity(ConfirmAccountActivity.this);
    }

    private boolean validateEditTexts() {
        boolean fine = true;
        // Whitespace-only input counts as empty. The error is shown on the field itself and no
        // request is sent.
        if (code.getText().toString().trim().equals("")) {
            code.setError("Please provide your verification code");
            fine = false;
        }
        return fine;
    }


    /**
     * Either branch ends the loading state. Showing the error also dismisses the progress dialog,
     * so failure callbacks can call this alone.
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
     * Showing the dialog hides any earlier error. Hiding it reveals the error view only when the
     * device reports no connection.
     */
    private void showHideProgress(String message, boolean show) {
        isloading = show;
        if (show) {
            UserFunctions.showCustomProgressDialog(this, message, false);
            errorTV.setVisibility(View.GONE);
        } else {
            UserFunctions.cancelCustomProgressDialog();
            if (!NetworkConnection.isConnectionAvailable(context)) {
                showHideError(true);
            }
        }
    }

    /**
     * Posts the payload to the verify endpoint with HIGH priority. A successful reply goes through
     * the same token handling as a login, so a reply without access_token ends in a toast instead
     * of a sign-in. Network or HTTP failures reveal errorTV and pass the error to
     * UserFunctions.showError.
     */
    public void confirmCode(JSONObject payload) {
        String url = "/api/v2/verify-account";

        url = UserFunctions.appendHost(userLocalStore, url);
        showHideProgress("Loading...", true);
        AndroidNetworking.post(url)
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
                    public void onError(ANError anError) {
                        showHideError(true);
                        UserFunctions.showError(errorTV, context, anError);
                        Log.e("Error Code", "=" + anError.getErrorCode());
                        Log.e("Bosy", "=" + anError.getErrorBody());
                    }
                });

    }

    /**
     * Same request shape as confirmCode, but sent to the login endpoint with the stored payload
     * field. On failure it tries to show the server's own "message" text.
     */
    private void doLogin() {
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
                    public void onError(ANError anError) {
                        try {
                            showHideError(true);
                            JSONObject jsonError = new JSONObject(anError.getErrorBody());
                            String msg = jsonError.getString("message");
                            // Messages of four characters or fewer are replaced by a generic
                            // "Connection Error" toast. An error body that is not valid JSON, or
                            // that lacks "message", reaches the catch and shows the same toast.
                            if (msg != null && msg.length() > 4) {
                                errorTV.setVisibility(View.VISIBLE);
                                errorTV.setText(msg);
                                UserFunctions.showFancyToast(context, msg, FancyToast.ERROR);
                            } else {
                                UserFunctions.showFancyToast(context, "Connection Error", FancyToast.ERROR);
                            }
                        } catch (Exception e) {
                            UserFunctions.showFancyToast(context, "Connection Error", FancyToast.ERROR);
                        }
                        Log.e("Error Code", "=" + anError.getErrorCode());
                        Log.e("Bosy", "=" + anError.getErrorBody());
                    }
                });

    }

    /**
     * Marks the session as logged in and confirmed in the local store. finishAffinity then closes
     * this activity and the ones below it in the task before the main activity starts.
     */
    private void logUserIn() {
        userLocalStore.setUserLoggedIn(true);
        userLocalStore.storeGeneralLock("confirmedLogin", true);
        userLocalStore.storeGeneralLock("active-phone", true);
        finishAffinity();
        UserFunctions.startMainActivity(ConfirmAccountActivity.this);
    }

    private void handleLoginSuccess(JSONObject response) {
        try {
            // Only access_token is required. The other fields fall back to defaults: expires_in to
            // "0", the rest to empty strings.
            String access_token = response.has("access_token") ? response.getString("access_token") : null;
            String expires_in = response.has("expires_in") ? response.getString("expires_in") : "0";
            String refresh_token = response.has("refresh_token") ? response.getString("refresh_token") : "";
            String token_type = response.has("token_type") ? response.getString("token_type") : "";
            if (access_token != null) {
                User newUser = new User();
                newUser.setToken(access_token);
                // Password and username come from the intent (the email is stored as the
                // username), not from the response.
                newUser.setPassword(password);
                newUser.setUsername(email);
                newUser.setExpiresIn(expires_in);
                newUser.setRefreshToken(refresh_token);
                newUser.setTokenType(token_type);

                userLocalStore.storeUserLogin(newUser);
                // The progress dialog stays up here; getUserName hides it once the profile reply
                // arrives, or its error path dismisses it.
                getUserName();
            } else {
                // The whole raw response is shown in the error toast.
                UserFunctions.showFancyToast(ConfirmAccountActivity.this, response.toString(), FancyToast.ERROR);
            }
        } catch (JSONException e) {
            showHideError(true);
        }
    }

    /**
     * Fetches the profile through getRequestWithHeaders, called only after storeUserLogin has
     * saved the new token. It maps the auth_user object into a User, saves it and completes the
     * login. Failures reveal the error view and go through UserFunctions.showError.
     */
    private void getUserName() {
        UserFunctions.getRequestWithHeaders("/api/v2/init", userLocalStore).getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("GGG student=", "=" + response);
                try {
                    // The message argument is unused when show is false, so null is passed.
                    showHideProgress(null, false);

                    // A missing auth_user object throws and ends in showHideError. Missing student
                    // fields instead take defaults: id 0, gender "Male" and empty strings
                    // elsewhere.
                    JSONObject studentObj = response.getJSONObject("auth_user");
                    User user = new User();
                    user.setFirstName(studentObj.has("student_first_name") ? studentObj.getString("student_first_name") : "");
                    user.setLastName(studentObj.has("student_last_name") ? studentObj.getString("student_last_name") : "");
                    // The name parts are joined with a space even when one is empty, so a missing
                    // last name leaves a trailing space before capitalize runs.
                    String name = user.getFirstName() + " " + user.getLastName();
                    name = UserFunctions.capitalize(name);
                    user.setName(name);
                    user.setEmail(studentObj.has("student_email") ? studentObj.getString("student_email") : "");
                    user.setId(studentObj.has("id") ? studentObj.getLong("id") : 0);
                    user.setCountryCode(studentObj.has("student_phone_code") ? studentObj.getString("student_phone_code") : "");
                    user.setPhone(studentObj.has("student_phone_number") ? studentObj.getString("student_phone_number") : "");
                    user.setIdNumber(studentObj.has("student_id_number") ? studentObj.getString("student_id_number") : "");
                    user.setGender(studentObj.has("student_gender") ? studentObj.getString("student_gender") : "Male");
                    user.setDob(studentObj.has("student_dob") ? studentObj.getString("student_dob") : "");
                    // A JSONException while reading the country is swallowed, so the user is still
                    // saved, just without a country.
                    try {
                        JSONObject countryObj = UserFunctions.getJsonObject(studentObj, "country");
                        if (countryObj != null) {
                            Country country = new Country();
                            country.setId(countryObj.has("id") ? countryObj.getInt("id") : 0);
                            country.setName(countryObj.has("name") ? countryObj.getString("name") : "");
                            user.setCountry(country);
                        }
                    } catch (JSONException je) {
                    }
                    userLocalStore.storeUserDetails(user);
                    logUserIn();
                } catch (JSONException e) {
                    showHideError(true);
                }
            }

            @Override
            public void onError(ANError anError) {
                showHideError(true);
                UserFunctions.showError(errorTV, context, anError);
                Log.e("User data", "=" + anError.getErrorCode());
                Log.e("Bosy", "=" + anError.getErrorBody());
            }

        });


    }


    @Override
    public void onClick(View view) {
        // The request is sent only when the code is non-empty and checkPhoneState returns true;
        // otherwise a toast asks for the permission.
        if (view.getId() == R.id.login) {
            if (validateEditTexts()) {
                MyPermissions myPermissions = new MyPermissions(this);
                if (myPermissions.checkPhoneState()) {
                    Map<String, String> params = new HashMap<>();
                    params.put("email", email);
                    params.put("password", password);
                    // The code is sent as typed; trimming is used only for the empty check.
                    params.put("code", code.getText().toString());
                    // Kept in a field so doLogin can post the same credentials.
                    payload = new JSONObject(params);
                    confirmCode(payload);
                } else {
                    UserFunctions.showFancyToast(context, "Grant phone state permission to continue", FancyToast.INFO);
                }
            }
        }
    }


}
