package com.dorrino.college;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import com.androidnetworking.AndroidNetworking;

/**
 * The app's start: initialises the networking library, and gives WorkManager its configuration on
 * demand, as the library manifests' start-up initializers would.
 */
public class App extends Application implements Configuration.Provider {
    @Override
    public void onCreate() {
        super.onCreate();
        AndroidNetworking.initialize(getApplicationContext());
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
