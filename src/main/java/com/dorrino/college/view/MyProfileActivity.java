package com.dorrino.college.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dorrino.college.R;
import com.dorrino.college.common.FancyToast;
import com.dorrino.college.common.UserFunctions;
import com.dorrino.college.common.UserLocalStore;
import com.dorrino.college.enums.Constants;
import com.dorrino.college.model.Log;
import com.dorrino.college.model.User;

public class MyProfileActivity extends BaseActivity implements View.OnClickListener {
    private TextView userNameTV, emailTv, phoneTv;
    private UserLocalStore userLocalStore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        UserFunctions.startMyUpDownActivity(this);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        userLocalStore = new UserLocalStore(this);
        userNameTV = findViewById(R.id.username);
        emailTv = findViewById(R.id.email);
        phoneTv = findViewById(R.id.phone_number);

        findViewById(R.id.edit_email).setOnClickListener(this);
        findViewById(R.id.edit_phone).setOnClickListener(this);
        findViewById(R.id.edit_password).setOnClickListener(this);

        showProfile();
    }

    private void showProfile() {
        User user = userLocalStore.getLoggedInUser();
        userNameTV.setText(user.getName());
        emailTv.setText(user.getEmail());
        phoneTv.setText(user.getCountryCode() + user.getPhone());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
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

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edit_email:
                UserFunctions.startUpdateProfileActivity(this, "email");
                break;
            case R.id.edit_phone:
                UserFunctions.startUpdateProfileActivity(this, "phone");
                break;
            case R.id.edit_password:
                UserFunctions.startUpdateProfileActivity(this, "password");
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.EDIT_DIALOGUE_REQUEST_CODE.getIntValue() && resultCode == RESULT_OK) {
            String propertyName = data != null ? data.getStringExtra("propertyName") : null;
            Log.e("Updated==", "=" + propertyName);
            showProfile();
            UserFunctions.showFancyToast(this, propertyName + " updated successfully", FancyToast.SUCCESS);
        }
    }
}
