package com.dorrino.college.view;

import androidx.appcompat.app.AppCompatActivity;

/*
 * The base of the activities that keep the manifest's theme: AppTheme with its action bar, or
 * AppTheme_NoActionBar for MainActivity, which installs its own toolbar.
 */
public class BaseActivity extends AppCompatActivity {
}
