/*
 * Checks runtime permissions for one activity. When a permission is missing, a dialog explains
 * why, and this object is passed as its callback. callBack then makes the system request, using
 * the PermissionType value as the request code, so the answer arrives in that activity's
 * onRequestPermissionsResult. Each check returns true only when the permission is already held;
 * false means the dialog has been shown and the outcome comes later.
 */
package com.dorrino.college.view;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorrino.college.R;
import com.dorrino.college.common.UserFunctions;
import com.dorrino.college.enums.Constants;
import com.dorrino.college.enums.PermissionType;
import com.dorrino.college.model.PermissionCallback;

public class MyPermissions implements PermissionCallback {
    /**
     * The activity that the checks run against and that receives the permission results.
     */
    private Activity context;

    public MyPermissions(Activity context) {
        this.context = context;
    }

    /**
     * When write access is held, the read check runs next, but this still returns true whatever
     * that check finds; a missing read permission only brings up its own dialog.
     */
    public boolean checkWriteExternalStorage() {
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            UserFunctions.showRequestPermissionDialog(context, R.drawable.ic_doc_folder, "To send and receive files, allow " + Constants.APP_NAME.getValue() + " access to your device's media. ", this, PermissionType.WRITE_EXTERNAL_STORAGE);
            return false;
        } else {
            checkReadExternalStorage();
        }
        return true;
    }


    public boolean checkReadExternalStorage() {
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            UserFunctions.showRequestPermissionDialog(context, R.drawable.ic_doc_folder, "To send and receive files, allow " + Constants.APP_NAME.getValue() + " access to your device's media. ", this, PermissionType.READ_EXTERNAL_STORAGE);
            return false;
        }
        return true;
    }

    /**
     * Uses the phone icon and wording for identifying the device.
     */
    public boolean checkPhoneState() {
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            UserFunctions.showRequestPermissionDialog(context, R.drawable.phone_call, "To use this app, allow " + Constants.APP_NAME.getValue() + " to identify your phone. ", this, PermissionType.READ_PHONE_STATE);
            return false;
        }
        return true;
    }

    /**
     * Needed before a call can be placed, as from the account page's support row.
     */
    public boolean checkPhoneCalls() {
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            UserFunctions.showRequestPermissionDialog(context, R.drawable.phone_call, "To make phone call, allow " + Constants.APP_NAME.getValue() + " to access your phone call. ", this, PermissionType.CALL_PHONE);
            return false;
        }
        return true;
    }

    /**
     * Maps each type to one manifest permission and its request code. CAMERA is handled here even
     * though no check method above asks for it. Any other type does nothing, and exceptions from
     * the request are ignored.
     */
    @Override
    public void callBack(PermissionType type) {
        try {
            if (type == PermissionType.WRITE_EXTERNAL_STORAGE) {
                ActivityCompat.requestPermissions(context, new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PermissionType.WRITE_EXTERNAL_STORAGE.getValue());
            } else if (type == PermissionType.READ_EXTERNAL_STORAGE) {
                ActivityCompat.requestPermissions(context, new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE},
                        PermissionType.READ_EXTERNAL_STORAGE.getValue());
            } else if (type == PermissionType.CAMERA) {
                ActivityCompat.requestPermissions(context, new String[]{
                                Manifest.permission.CAMERA},
                        PermissionType.CAMERA.getValue());
            } else if (type == PermissionType.CALL_PHONE) {
                ActivityCompat.requestPermissions(context, new String[]{
                                Manifest.permission.CALL_PHONE},
                        PermissionType.CALL_PHONE.getValue());
            } else if (type == PermissionType.READ_PHONE_STATE) {
                ActivityCompat.requestPermissions(context, new String[]{
                                Manifest.permission.READ_PHONE_STATE},
                        PermissionType.READ_PHONE_STATE.getValue());
            }
        } catch (Exception e) {
        }
    }
}
