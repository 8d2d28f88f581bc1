/*
 * Asks the server whether this device's IMEI is still accepted for the logged-in user and calls
 * UserFunctions.clearDownloads when it is not. Nothing happens unless the active-phone general
 * lock flag is set; with no logged-in user UserFunctions.clearImeiDownloads runs and no request is
 * sent. The method returns at once without waiting for the server's answer, so results surface
 * only as side effects.
 */
package com.dorrino.college.data;

import android.content.Context;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.dorrino.college.common.UserFunctions;
import com.dorrino.college.common.UserLocalStore;
import com.dorrino.college.model.Log;

public class ImeiRepository {
    private UserLocalStore userLocalStore;
    private Context context;
    public ImeiRepository(Context context){
        userLocalStore = new UserLocalStore(context);
        this.context=context;
    }
    /**
     * Returns true in every case, whether or not a request was sent.
     */
    public boolean getImei(){
        if (userLocalStore.getGeneralLock("active-phone")) {
            // A user id below 1 is treated as no logged-in user.
            if (userLocalStore.getLoggedInUserId() < 1) {
                UserFunctions.clearImeiDownloads(context);
            } else {
                UserFunctions.getRequestWithHeaders("/api/v2/xdjnnsj-imei/" + userLocalStore.getLoggedInUserId() + "?imei=" + UserFunctions.getDeviceIMEI(context), userLocalStore)
                        .getAsString(new StringRequestListener() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    Log.e("RESULTS IMEI=", "=" + response);
                                    // Only a body of exactly 1, ignoring case, counts as accepted;
                                    // any other body, including an empty one, clears downloads.
                                    if (!response.equalsIgnoreCase("1")) {
                                        UserFunctions.clearDownloads(context);
                                    }
                                    else{
                                        // An accepted check leaves downloads intact and records
                                        // when it happened.
                                        userLocalStore.storeGeneralLockString("last-imei-date",UserFunctions.getCurrentDate());
                                    }
                                } catch (Exception e) {
                                }
                            }
                            @Override
                            public void onError(ANError error) {
                                // A failed request changes nothing: downloads stay and the last
                                // check date is not updated.
                                Log.e("Bosy", "=" + error.getErrorBody());
                            }
                        });
            }
        }
        return true;
    }
}
