/*
 * Unbound background service: onBind returns null, so it can only be started. When the user
 * removes the app's task, it deletes the app-specific external Downloads directory and stops
 * itself. onCreate keeps the application context in ctx, and each start command shows a toast.
 */
package com.dorrino.college.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.widget.Toast;

import com.dorrino.college.common.UserFunctions;
import com.dorrino.college.model.Log;

public class DownloadService extends Service {
    private Context ctx;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.e("REMOVED APP", "======EXITED !!!!");
        System.out.println("onTaskRemoved called");
        super.onTaskRemoved(rootIntent);

        // getExternalFilesDir scopes the deletion to this app's own external Downloads folder and
        // the files downloaded there.
        UserFunctions.deleteRecursive(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS));
        //stop service
        this.stopSelf();
    }

    @Override
    public void onCreate() {
        Log.e("SERVICE STARTED", "SERVICE STARTTED NOW ..!");
        super.onCreate();
        try {
            ctx = this.getApplicationContext();
        } catch (Exception e) {
            Log.e("EROOROO", "ERORORO ONCREATE: " + e.getMessage());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
// Let it continue running until it is stopped.
        Toast.makeText(this, " MyService Started", Toast.LENGTH_LONG).show();
        // START_STICKY asks the system to recreate the service after it is killed, without
        // redelivering the last intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.e("SERVICE DESTROYED", "SERVICE IS KILLED NOW ..!");
        super.onDestroy();
    }
}
