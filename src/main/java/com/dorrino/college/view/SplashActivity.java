/*
 * Splash screen that clears the "loaded" flag and waits two seconds on a background thread. It
 * then opens the login screen or the main screen, depending on the stored "confirmedLogin" flag.
 * It finishes itself as soon as it is paused, so the next screen replaces it.
 */
package com.dorrino.college.view;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrino.college.R;
import com.dorrino.college.common.UserFunctions;
import com.dorrino.college.common.UserLocalStore;

public class SplashActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        UserLocalStore userLocalStore = new UserLocalStore(this);
        userLocalStore.storeGeneralLock("loaded", false);
        loadApp();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing here removes the splash from the back stack once the next activity comes to
        // the front.
        finish();
    }

    private void loadApp() {
        // Wait two seconds, then open the login or main screen
        Thread timerThread = new Thread() {
            public void run() {
                try {
                    sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // The routing sits in finally, so it still runs if the sleep is interrupted.
                    UserLocalStore userLocalStore = new UserLocalStore(SplashActivity.this);
                    if (!userLocalStore.getGeneralLock("confirmedLogin")) {
                        UserFunctions.startLoginActivity(SplashActivity.this);
                    }else {
                        UserFunctions.startMainActivity(SplashActivity.this);
                    }
                }
            }
        };
        timerThread.start();
    }
}
