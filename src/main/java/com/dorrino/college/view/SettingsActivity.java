/*
 * Settings screen that reads stored preferences from UserLocalStore when it is created, shows
 * them, and writes each change back as soon as the user makes it. Values are kept as strings under
 * SettingsData keys: vibration as "On" or "Off", the ringtone as a URI plus its title, and country
 * and language as the chosen names. A ringtone pick returns through onActivityResult, and country
 * and language choices return through alertCallBack. Row taps are dispatched by view id in
 * onItemClick, while the checkbox itself uses onClick. The "edited" extra decides whether leaving
 * goes to the main screen or only finishes this one.
 */
package com.dorrino.college.view;

import android.app.Activity;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorrino.college.R;
import com.dorrino.college.common.FancyToast;
import com.dorrino.college.common.UserFunctions;
import com.dorrino.college.common.UserLocalStore;
import com.dorrino.college.enums.AlertType;
import com.dorrino.college.enums.SettingsData;
import com.dorrino.college.model.AlertDialogue;

public class SettingsActivity extends BaseActivity implements  View.OnClickListener, AlertDialogue {
    /**
     * Request code passed to the ringtone picker and checked again in onActivityResult to
     * recognise its result.
     */
    private final int SELECT_RINGTONE = 1;
    private UserLocalStore userLocalStore;
    private TextView ringtoneTV;
    private String ringtoneName;
    private String vibrateString;
    private TextView vibrateStatusTV;
    private CheckBox vibrateNotificationCB;
    private TextView countryTV;
    private TextView languageTV;
    private String countryName;
    private String language;
    private String currency;
    /**
     * Read from the launching intent's "edited" extra, and stays false when no extras were sent.
     */
    private boolean edited;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if(extras!=null)
            edited = extras.getBoolean("edited");

        setContentView(R.layout.activity_settings);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        UserFunctions.startMyUpDownActivity(this);


        userLocalStore = new UserLocalStore(this);

        ringtoneTV = findViewById(R.id.ringtone);
        ringtoneName =  userLocalStore.getGeneralLockString(SettingsData.NOTIFICATION_RINGTONE_NAME.getValue());
        // The stored ringtone name is shown only when it is longer than one character; otherwise
        // the layout's own text stays.
        if(ringtoneName.length()>1)
            ringtoneTV.setText(ringtoneName);

        vibrateNotificationCB = findViewById(R.id.vibrate_notification_check);
        vibrateNotificationCB.setOnClickListener(this);

        vibrateStatusTV = findViewById(R.id.vibrate_status);
        // The second argument is the fallback, so with nothing stored the status reads "On" and
        // the box starts checked.
        vibrateString =  userLocalStore.getGeneralLockString(SettingsData.VIBRATE_NOTIFICATION.getValue(), "On");
        // The comparison ignores case, and any other stored value leaves the box unchecked while
        // the raw stored text is still shown as the status.
        if(vibrateString.equalsIgnoreCase("On"))
            vibrateNotificationCB.setChecked(true);
        vibrateStatusTV.setText(vibrateString);


        countryTV = findViewById(R.id.country);
        // Country and language also fall back to fixed defaults. The countryName and language
        // fields are later passed to the select dialogs as the current choice.
        countryName =  userLocalStore.getGeneralLockString(SettingsData.COUNTRY.getValue(), "Kenya");
        countryTV.setText(countryName);

        languageTV = findViewById(R.id.language);
        language=  userLocalStore.getGeneralLockString(SettingsData.LANGUAGE.getValue(), "English");
        languageTV.setText(language);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle the Home/Up button like the back button
        if (item.getItemId() == android.R.id.home) {
            backFunction();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        backFunction();
    }

    /**
     * When the screen was opened with edited=true, leaving it starts the main activity instead of
     * finishing this one.
     */
    private void backFunction(){
        if(edited)
            UserFunctions.startMainActivity(this);
        else
            UserFunctions.finishMyUpDownActivity(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a successful result for SELECT_RINGTONE is handled, so a cancelled pick changes
        // nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == SELECT_RINGTONE) {
            try {
                Uri uri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (uri != null) {
                    // An exception from getRingtone or getTitle is thrown before anything is
                    // stored, so the previous URI and name remain.
                    Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
                    ringtoneName = ringtone.getTitle(this);
                    // Both the URI and its title are stored, so onCreate can show the title next
                    // time without resolving the URI.
                    userLocalStore.storeGeneralLockString(SettingsData.NOTIFICATION_RINGTONE_URI.getValue(), uri.toString());
                    userLocalStore.storeGeneralLockString(SettingsData.NOTIFICATION_RINGTONE_NAME.getValue(), ringtoneName);
                    ringtoneTV.setText(ringtoneName);

                } else {
                    userLocalStore.storeGeneralLockString(SettingsData.NOTIFICATION_RINGTONE_URI.getValue(), "");
                    userLocalStore.storeGeneralLockString(SettingsData.NOTIFICATION_RINGTONE_NAME.getValue(), "None");
                    ringtoneTV.setText("None");
                    // No ringtone has been selected, set to silent
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Dispatches taps on the settings rows by view id.
     */
    public void onItemClick(View v) {
        switch (v.getId()){
            case R.id.download_settings:
                UserFunctions.startDownloadSettingsActivity(this);
                break;
            case R.id.sound_notification:
                String ringtoneURI = userLocalStore.getGeneralLockString(SettingsData.NOTIFICATION_RINGTONE_URI.getValue());
                // A stored URI longer than five characters counts as a real selection and is
                // preselected in the picker. Shorter values open the picker with nothing
                // preselected.
                if(ringtoneURI.length()>5){
                    UserFunctions.selectRingTone(this, SELECT_RINGTONE, Uri.parse(ringtoneURI));
                }else {
                    UserFunctions.selectRingTone(this, SELECT_RINGTONE, null);
                }
                break;
            case R.id.rate_app:
                UserFunctions.rateApp(this);
                break;
            case R.id.vibrate_notification:
                // A row tap toggles the checkbox by hand and mirrors onClick: the stored value and
                // the status text follow the new checked state.
                if(vibrateNotificationCB.isChecked()){
                    vibrateNotificationCB.setChecked(false);
                    userLocalStore.storeGeneralLockString(SettingsData.VIBRATE_NOTIFICATION.getValue(), "Off");
                    vibrateStatusTV.setText("Off");
                }else{
                    vibrateNotificationCB.setChecked(true);
                    userLocalStore.storeGeneralLockString(SettingsData.VIBRATE_NOTIFICATION.getValue(), "On");
                    vibrateStatusTV.setText("On");
                }
                break;
            case R.id.about_team:
            case R.id.terms_of_service:
            case R.id.privacy_policy:
                // These three rows share one placeholder toast.
                UserFunctions.showFancyToast(this, "Coming soon", FancyToast.CONFUSING);
                break;
            case R.id.select_country:
                // The dialog reports the pick back through alertCallBack with the SELECT_COUNTRY
                // type. That type is how the result is told apart from the language dialog's
                // result.
                UserFunctions.showSelectDialog(this,"Select Country", getResources().getStringArray(R.array.countries), countryName, AlertType.SELECT_COUNTRY.getValue(), this);
                break;
            case R.id.select_language:
                UserFunctions.showSelectDialog(this,"Select Language", getResources().getStringArray(R.array.languages), language, AlertType.SELECT_LANGUAGE.getValue(), this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.vibrate_notification_check:
                if(vibrateNotificationCB.isChecked()) {
                    userLocalStore.storeGeneralLockString(SettingsData.VIBRATE_NOTIFICATION.getValue(), "On");
                    vibrateStatusTV.setText("On");
                } else{
                    userLocalStore.storeGeneralLockString(SettingsData.VIBRATE_NOTIFICATION.getValue(), "Off");
                    vibrateStatusTV.setText("Off");
                }
                break;
        }
    }

    @Override
    public void alertCallBack(int alertType) {

    }

    @Override
    public void alertCallBack(int alertType, String callBackString) {
        if(alertType==AlertType.SELECT_COUNTRY.getValue()){
            userLocalStore.storeGeneralLockString(SettingsData.COUNTRY.getValue(), callBackString);
            countryName = callBackString;
            countryTV.setText(callBackString);
        }else if(alertType==AlertType.SELECT_LANGUAGE.getValue()){
            userLocalStore.storeGeneralLockString(SettingsData.LANGUAGE.getValue(), callBackString);
            languageTV.setText(callBackString);
            language = callBackString;
        }

    }
}
