/*
 * Collects a new student's name, email, phone with a picked country code and password, and posts
 * them as JSON to the server's register endpoint. A tap on the register row runs onClick, which
 * validates the fields, requires the phone-state permission, builds the payload and calls
 * doRegister. doRegister shows a progress dialog and sends the request; its listener either opens
 * the account-confirmation screen or shows the error. The isloading flag, set and cleared through
 * showHideProgress and showHideError, keeps a second tap from posting while a request is open.
 * When the permission is granted later, onRequestPermissionsResult replays the tap.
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
import com.hbb20.CountryCodePicker;
import com.dorrino.college.R;
import com.dorrino.college.common.FancyToast;
import com.dorrino.college.common.NetworkConnection;
import com.dorrino.college.common.UserFunctions;
import com.dorrino.college.common.UserLocalStore;
import com.dorrino.college.enums.PermissionType;
import com.dorrino.college.model.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText firstName, lastName, email, phone, password;
    private CountryCodePicker countryCode;
    private TextView errorTV;
    private LinearLayout register;
    private Activity context;
    private UserLocalStore userLocalStore;
    /**
     * True from the moment doRegister shows its progress until showHideProgress(…, false) or
     * showHideError runs; onClick ignores taps while it is set.
     */
    private boolean isloading;
    /**
     * Filled by onClick just before doRegister, which sends whatever this holds, so the two calls
     * must stay in that order.
     */
    private JSONObject payload;
    /**
     * Only the path; UserFunctions.appendHost combines it with the local store to give the full
     * URL at each request.
     */
    private String REGISTER_ENDPOINT = "/api/v2/register";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Kept so the anonymous request listener can start screens and show toasts from this
        // activity.
        context = this;
        userLocalStore = new UserLocalStore(this);

        firstName = findViewById(R.id.first_name);
        lastName = findViewById(R.id.last_name);
        email = findViewById(R.id.email);
        countryCode = findViewById(R.id.country_code);
        phone = findViewById(R.id.phone_number);
        password = findViewById(R.id.password);
        errorTV = findViewById(R.id.error);

        register = findViewById(R.id.register);
        register.setOnClickListener(this);

        // The Up arrow arrives as android.R.id.home in onOptionsItemSelected, which closes the
        // screen.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            backFunction();
        }
        return super.onOptionsItemSelected(item);
    }

    private void backFunction() {
        UserFunctions.finishMyLeftRightActivity(this);
    }

    /**
     * Checks every field rather than stopping at the first failure, so each bad field gets its own
     * error marker in one pass. Names, email and phone are trimmed, so spaces alone count as
     * empty; the password is not trimmed and needs 6 or more characters, so "abc12" fails and
     * "abc123" passes.
     */
    private boolean validateEditTexts() {
        boolean flag = true;

        if (firstName.getText().toString().trim().equals("")) {
            firstName.setError("Please provide your first name");
            flag = false;
        }
        if (lastName.getText().toString().trim().equals("")) {
            lastName.setError("Please provide your last name");
            flag = false;
        }
        if (email.getText().toString().trim().equals("")) {
            email.setError("Please provide your email");
            flag = false;
        }
        if (phone.getText().toString().trim().equals("")) {
            phone.setError("Please provide your phone number");
            flag = false;
        }
        if (password.getText().toString().length() < 6) {
            password.setError("Enter valid password, minimum length of 6");
            flag = false;
        }

        return flag;
    }

    private void showHideError(boolean show) {
        // Cleared whether showing or hiding, so after an error the register tap works again.
        isloading = false;
        if (show) {
            errorTV.setVisibility(View.VISIBLE);
            UserFunctions.cancelCustomProgressDialog();
        } else {
            errorTV.setVisibility(View.GONE);
        }
    }

    private void showHideProgress(String message, boolean show) {
        // Hiding also clears the flag, so a finished request makes the tap work again even when
        // online.
        isloading = show;
        if (show) {
            UserFunctions.showCustomProgressDialog(this, message, false);
            errorTV.setVisibility(View.GONE);
        } else {
            UserFunctions.cancelCustomProgressDialog();
            // When the connection has gone, the error view is shown, which cancels the dialog
            // again and clears isloading.
            if (!NetworkConnection.isConnectionAvailable(this)) {
                showHideError(true);
            }
        }
    }

    private void doRegister() {
        String url = UserFunctions.appendHost(userLocalStore, REGISTER_ENDPOINT);
        // Shown before the post so isloading is already true if the user taps again while the
        // request runs.
        showHideProgress("Creating account...", true);
        // Asynchronous: the listener methods run later, once the server answers or the request
        // fails.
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
                        Log.e("Register==", "=" + response);
                        showHideProgress(null, false);
                        String message = UserFunctions.getStringFromJson(response, "message");
                        // The server's message is used only when it is longer than 4 characters; a
                        // two-letter "OK" falls back to the fixed success text.
                        UserFunctions.showFancyToast(context, message.length() > 4 ? message : "Account created successfully", FancyToast.SUCCESS);
                        // Email and phone are read from the fields again, trimmed as in the
                        // payload, and handed to the confirmation screen with the untrimmed
                        // password.
                        UserFunctions.startConfirmAccountActivity(context, password.getText().toString(),
                                email.getText().toString().trim(), phone.getText().toString().trim());
                    }

                    @Override
                    public void onError(ANError error) {
                        // Clears isloading and dismisses the dialog before showError fills the
                        // error view from the failure.
                        showHideError(true);
                        UserFunctions.showError(errorTV, context, error);
                        Log.e("Error Code", "=" + error.getErrorCode());
                        Log.e("Body", "=" + error.getErrorBody());
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // The conditions short-circuit, so validation and its error markers run only for the
        // register row when no request is open.
        if (v.getId() == R.id.register && !isloading && validateEditTexts()) {
            MyPermissions permissions = new MyPermissions(this);
            // Checked on every tap; without the permission only a toast appears, and a later grant
            // comes back through onRequestPermissionsResult.
            if (permissions.checkPhoneState()) {
                Map<String, String> payloadMap = new HashMap<>();
                payloadMap.put("first_name", firstName.getText().toString().trim());
                payloadMap.put("last_name", lastName.getText().toString().trim());
                payloadMap.put("email", email.getText().toString().trim());
                // Only the picker's dialling code; the number itself goes separately under
                // phone_number.
                payloadMap.put("phone_code", countryCode.getSelectedCountryCode());
                payloadMap.put("phone_number", phone.getText().toString().trim());
                payloadMap.put("password", password.getText().toString());
                payloadMap.put("account_imei", UserFunctions.getDeviceIMEI(context));
                // The JSON object is built from the map's entries, so key order in the body
                // follows the HashMap's iteration, not the order of the put calls.
                payload = new JSONObject(payloadMap);
                doRegister();
            } else {
                UserFunctions.showFancyToast(context, "Grant phone state permission to continue", FancyToast.INFO);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Acts only for the phone-state request code with a first result of granted; an empty
        // result array, as when the request is cancelled, is ignored. performClick then replays
        // the tap through onClick, so validation runs again on the current field values.
        if (requestCode == PermissionType.READ_PHONE_STATE.getValue() && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            register.performClick();
        }
    }
}
