/*
 * Lets the logged-in user change one account property (email, phone number or password), chosen by
 * the "propertyName" extra in the launching intent. onCreate binds the views, loads the stored
 * user and calls switchProperty, which shows and prefills only the inputs for that property and
 * sets the title label. The save button checks connectivity and then calls saveData, which
 * validates the inputs, builds a JSON body and posts it to the matching endpoint. A successful
 * response sets the success flag and calls backFunction, which saves a new email or phone locally
 * and returns RESULT_OK; every other exit returns RESULT_CANCELED.
 */
package com.dorrino.college.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.textfield.TextInputEditText;
import com.hbb20.CountryCodePicker;
import com.dorrino.college.R;
import com.dorrino.college.common.FancyToast;
import com.dorrino.college.common.NetworkConnection;
import com.dorrino.college.common.UserFunctions;
import com.dorrino.college.common.UserLocalStore;
import com.dorrino.college.model.Log;
import com.dorrino.college.model.User;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdateProfileActivity extends BaseActivity implements View.OnClickListener {
    /**
     * propertyName is the raw key from the intent ("email", "phone" or "password");
     * propertyDisplayName is the label shown in the title and progress message and returned to the
     * caller.
     */
    private String propertyName, propertyDisplayName;
    private Context context;
    private JSONObject payload;
    private TextInputEditText neePasswordET, confirmNewPasswordET,
            currentPassET, phoneET, editValueET;
    private Button sendButton;
    private UserLocalStore userLocalStore;
    private User user;
    private TextView titleTv;
    private CountryCodePicker countryCode;
    /**
     * Set to true only by a successful server response; backFunction reads it to decide whether to
     * persist the new value and which result code to return.
     */
    private boolean success = false;
    private TextView errorTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // switchProperty needs this to be non-null, because switching on a null String throws
            // a NullPointerException.
            propertyName = extras.getString("propertyName");
        }

        setContentView(R.layout.activity_update_edittext);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        UserFunctions.startMyUpDownActivity(this);
        sendButton = findViewById(R.id.save);
        sendButton.setOnClickListener(this);
        errorTv = findViewById(R.id.error);
        titleTv = findViewById(R.id.edit_title);

        editValueET = findViewById(R.id.edit_value);
        neePasswordET = findViewById(R.id.new_password);
        confirmNewPasswordET = findViewById(R.id.confirm_new_password);
        currentPassET = findViewById(R.id.current_password);
        countryCode = findViewById(R.id.country_code);
        phoneET = findViewById(R.id.phone_number);

        userLocalStore = new UserLocalStore(this);
        user = userLocalStore.getLoggedInUser();

        // Must run after the views and the user are loaded, since it prefills fields from user and
        // sets the display name read on the next line.
        switchProperty();
        titleTv.setText(propertyDisplayName);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            backFunction();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        backFunction();

    }

    /**
     * The switch is case-sensitive, unlike the equalsIgnoreCase checks elsewhere; a key matching
     * no case leaves propertyDisplayName null and the generic "other" input visible. Phone hides
     * the generic input and shows the phone group; password shows the password group.
     */
    public void switchProperty() {
        switch (propertyName) {
            case "email":
                propertyDisplayName = "Email";
                editValueET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                editValueET.setText(user.getEmail());
                break;
            case "phone":
                findViewById(R.id.other).setVisibility(View.GONE);
                findViewById(R.id.phone_parent).setVisibility(View.VISIBLE);
                propertyDisplayName = "Phone Number";
                phoneET.setText(user.getPhone());
                // The picker is preselected from the stored country code, so an unchanged save
                // sends the same code back.
                countryCode.setFullNumber(user.getCountryCode());
                break;
            case "password":
                propertyDisplayName = "Current Password";
                findViewById(R.id.password_parent).setVisibility(View.VISIBLE);
                findViewById(R.id.other).setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.save) {
            // Connectivity is checked before any validation, so an offline tap only shows the
            // error text and sends nothing.
            if (!NetworkConnection.isConnectionAvailable(context)) {
                errorTv.setText("No internet connection");
                showHideError(true);
            } else {
                saveData();
            }
        }
    }

    /**
     * Shared by the up button, back press and the success callback. The new values are read back
     * from the input fields at exit. Email is stored under the key propertyName itself, phone
     * under "phone" and "countryCode", and a password change stores nothing locally.
     */
    private void backFunction() {
        final Intent intent = new Intent();
        intent.putExtra("propertyName", propertyDisplayName);
        if (success && propertyName.equalsIgnoreCase("email")) {
            userLocalStore.storeGeneralLockString(propertyName, editValueET.getText().toString());
        } else if (success && propertyName.equalsIgnoreCase("phone")) {
            userLocalStore.storeGeneralLockString("phone", phoneET.getText().toString());
            userLocalStore.storeGeneralLockString("countryCode", countryCode.getSelectedCountryCode());
        }
        if (success) {
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED, intent);
        }
        finish();
    }

    /**
     * Showing the error also dismisses any progress dialog, so an error can replace a running
     * spinner.
     */
    private void showHideError(boolean show) {
        if (show) {
            errorTv.setVisibility(View.VISIBLE);
            UserFunctions.cancelCustomProgressDialog();
        } else {
            errorTv.setVisibility(View.GONE);
        }
    }

    private void showHideProgress(boolean show, String msg) {
        if (show) {
            errorTv.setVisibility(View.GONE);
            UserFunctions.showCustomProgressDialog(this, msg, false);
        } else {
            UserFunctions.cancelCustomProgressDialog();
            // After the dialog closes, connectivity is checked again; if it is lost, errorTv is
            // shown with whatever text it last held.
            if (!NetworkConnection.isConnectionAvailable(context)) {
                showHideError(true);
            }
        }
    }

    /**
     * Each branch returns at its first failed check with a field error and toast, so no request is
     * sent. For example, phone "71234567" has 8 digits and fails the minimum-length check of 9.
     */
    private void saveData() {
        Map<String, String> params = new HashMap<>();
        // Stays a single space only when propertyName matches none of the three branches.
        String api = " ";
        if (propertyName.equalsIgnoreCase("email")) {
            if (!UserFunctions.isValidEmail(editValueET.getText().toString())) {
                editValueET.setError("Enter valid email");
                UserFunctions.showFancyToast(this, "Enter valid email", FancyToast.ERROR);
                return;
            }
            params.put("email", editValueET.getText().toString());
            api = "/api/v2/change-email";

        } else if (propertyName.equalsIgnoreCase("phone")) {
            if (phoneET.getText().toString().length() < 9) {
                UserFunctions.showFancyToast(this, "Enter valid phone number", FancyToast.ERROR);
                return;
            }
            params.put("phone_number", phoneET.getText().toString());
            params.put("phone_code", countryCode.getSelectedCountryCode());
            api = "/api/v2/change-phone";
        } else if (propertyName.equalsIgnoreCase("password")) {
            // Current, new and confirmation passwords each need at least 6 characters, checked in
            // that order; then the confirmation must equal the new password. Only current and new
            // are sent.
            if (currentPassET.getText().toString().length() < 6) {
                currentPassET.setError("Enter valid password, minimum length of 6");
                UserFunctions.showFancyToast(this, "Enter valid password, minimum length of 6", FancyToast.ERROR);
                return;
            }

            if (neePasswordET.getText().toString().length() < 6) {
                neePasswordET.setError("Enter valid new password, minimum length of 6");
                UserFunctions.showFancyToast(this, "Enter valid new password, minimum length of 6", FancyToast.ERROR);
                return;
            }
            if (confirmNewPasswordET.getText().toString().length() < 6) {
                confirmNewPasswordET.setError("Enter valid new password, minimum length of 6");
                UserFunctions.showFancyToast(this, "Enter valid new password, minimum length of 6", FancyToast.ERROR);
                return;
            }
            if (!confirmNewPasswordET.getText().toString().equals(neePasswordET.getText().toString())) {
                errorTv.setText("New password and confirmation do not match!");
                confirmNewPasswordET.setError("New password and confirmation do not match!");
                UserFunctions.showFancyToast(this, "New password and confirmation do not match!", FancyToast.ERROR);
                return;
            }
            params.put("password", currentPassET.getText().toString());
            params.put("new_password", neePasswordET.getText().toString());
            api = "/api/v2/change-password";
        }
        payload = new JSONObject(params);
        showHideProgress(true, "Updating " + propertyDisplayName + "...");
        UserFunctions.postRequestWithHeaders(api, payload, userLocalStore)
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject result) {
                        Log.e("Data==", "==" + result);
                        showHideProgress(false, null);
                        // Set before backFunction so that the exit persists the value and returns
                        // RESULT_OK.
                        success = true;
                        backFunction();
                    }

                    @Override
                    public void onError(ANError anError) {
                        // On error the screen stays open with the message in errorTv, and success
                        // stays false, so leaving later returns RESULT_CANCELED.
                        showHideError(true);
                        UserFunctions.showError(errorTv, context, anError);
                        Log.e("Body", "=" + anError.getErrorBody());
                    }
                });

    }
}
