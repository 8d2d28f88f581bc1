/*
 * On task removal, deletes the "temp" folder under internal storage and resets the stored "loaded"
 * flag to false. It then stops itself, so the next launch starts without those leftovers.
 */
package com.dorrino.college.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dorrino.college.common.UserFunctions;
import com.dorrino.college.common.UserLocalStore;
import com.dorrino.college.model.Log;

import java.io.File;

public class ExitService extends Service {
    public ExitService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.e("REMOVED APP", "======EXITED !!!!");
        System.out.println("onTaskRemoved called");
        super.onTaskRemoved(rootIntent);

        UserFunctions.deleteRecursive(new File(getFilesDir(), "temp"));
        new UserLocalStore(getApplicationContext()).storeGeneralLock("loaded", false);
        //stop service
        this.stopSelf();
    }
}
