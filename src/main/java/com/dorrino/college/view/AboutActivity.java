package com.dorrino.college.view;

import android.os.Bundle;
import android.view.MenuItem;

import com.dorrino.college.R;
import com.dorrino.college.common.UserFunctions;

public class AboutActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        UserFunctions.startMyUpDownActivity(this);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.about_modern_container, new AboutModernFragment())
                    .replace(R.id.about_app_container, new AboutAppFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            backfunction();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        backfunction();
    }

    private void backfunction() {
        UserFunctions.finishMyUpDownActivity(this);
    }
}
