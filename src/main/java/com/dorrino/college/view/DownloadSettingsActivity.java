/*
 * Shows three download switches (automatic, Wi-Fi and quality) whose states are read from
 * UserLocalStore when the screen is created and written back under the matching SettingsData key
 * as soon as one is toggled. Back navigation from the action bar home button and from the system
 * back key both go through backFunction, which pairs with the startMyUpDownActivity call made in
 * onCreate.
 */
package com.dorrino.college.view;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.dorrino.college.R;
import com.dorrino.college.common.UserFunctions;
import com.dorrino.college.common.UserLocalStore;
import com.dorrino.college.enums.SettingsData;

public class DownloadSettingsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private UserLocalStore userLocalStore;

    private SwitchCompat automatic, wifi, quality;
    private TextView availableSpace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_settings);

        getSupportActionBar().setHomeButtonEnabled(true);//for back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//for back button

        UserFunctions.startMyUpDownActivity(this);


        userLocalStore = new UserLocalStore(DownloadSettingsActivity.this);

        automatic = findViewById(R.id.toggle_automatic_download);
        // Automatic and quality default to true when nothing is stored yet, while the Wi-Fi switch
        // uses the one-argument getter, so its default is whatever UserLocalStore returns.
        automatic.setChecked(userLocalStore.getGeneralLock(SettingsData.AUTOMATIC_DOWNLOAD.getValue(), true));
        // The listener is attached after setChecked, so restoring the saved state does not call
        // onCheckedChanged and write the same value back.
        automatic.setOnCheckedChangeListener(this);

        wifi = findViewById(R.id.toggle_wifi_download);
        wifi.setChecked(userLocalStore.getGeneralLock(SettingsData.WIFI_DOWNLOAD.getValue()));
        wifi.setOnCheckedChangeListener(this);

        quality = findViewById(R.id.toggle_hd_download);
        quality.setChecked(userLocalStore.getGeneralLock(SettingsData.QUALITY_DOWNLOAD.getValue(), true));
        quality.setOnCheckedChangeListener(this);

        availableSpace = findViewById(R.id.available_space);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            backFunction();
        }
        // Falls through to super for every item, including home after backFunction has run.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the screen closes only through
        // UserFunctions.finishMyUpDownActivity.
        backFunction();
    }

    private void backFunction() {
        UserFunctions.finishMyUpDownActivity(this);
    }


    /**
     * The switch that fired is found by view id, and its new value is stored immediately, so
     * leaving the screen needs no separate save step; ids other than the three toggles are
     * ignored.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.toggle_automatic_download:
                userLocalStore.storeGeneralLock(SettingsData.AUTOMATIC_DOWNLOAD.getValue(), isChecked);
                break;
            case R.id.toggle_wifi_download:
                userLocalStore.storeGeneralLock(SettingsData.WIFI_DOWNLOAD.getValue(), isChecked);
                break;
            case R.id.toggle_hd_download:
                userLocalStore.storeGeneralLock(SettingsData.QUALITY_DOWNLOAD.getValue(), isChecked);
                break;
        }
    }
}
