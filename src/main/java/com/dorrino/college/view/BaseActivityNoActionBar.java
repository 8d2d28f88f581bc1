/*
 * Picks a theme for screens without an action bar before their content is built. The stored theme
 * value and the night-mode flag choose between the night and normal no-action-bar styles. On
 * Lollipop or newer the status bar is also tinted with the primary dark colour.
 */
package com.dorrino.college.view;

import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrino.college.R;
import com.dorrino.college.common.UserLocalStore;
import com.dorrino.college.enums.MyThemes;
import com.dorrino.college.enums.SettingsData;

public class BaseActivityNoActionBar extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate but before a subclass calls setContentView, since
        // setTheme only affects views inflated afterwards.
        updateTheme();
    }

    public void updateTheme(){
        UserLocalStore userLocalStore = new UserLocalStore(this);

        // Only theme values at or below NORMAL get these styles and the status bar tint; higher
        // values leave the activity's theme untouched.
        if (userLocalStore.getTheme(getApplicationContext()) <= MyThemes.NORMAL.getValue()) {
            if (userLocalStore.getGeneralLock(SettingsData.NIGHT_MODE.getValue())) {
                setTheme(R.style.AppTheme_NoActionBar_Night);
            }else {
                setTheme(R.style.AppTheme_NoActionBar);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // Clearing translucent status and enabling system bar backgrounds is what lets
                // setStatusBarColor take effect.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            }
        }

    }
}
