/*
 * Drives the account-related screens under Robolectric and checks both what they show and what the
 * backend's store holds afterwards. Most tests start from Main, logged in through logIn or not,
 * and reach a screen by real taps, following each start with next. Profile edits go through a
 * fixed sequence: edit taps a row and captures the for-result intent in the editing field, save
 * taps save and waits for the screen to finish, and back hands its result to My profile. back must
 * follow the edit of the same screen. Tests that check outgoing intents call forgetStarted first
 * so earlier starts are not read.
 */
package com.dorrino.college;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.InputType;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrino.college.view.AboutActivity;
import com.dorrino.college.view.DownloadSettingsActivity;
import com.dorrino.college.view.ExitActivity;
import com.dorrino.college.view.HelpActivity;
import com.dorrino.college.view.LoginActivity;
import com.dorrino.college.view.MainActivity;
import com.dorrino.college.view.MyAccountFragment;
import com.dorrino.college.view.MyProfileActivity;
import com.dorrino.college.view.RegisterActivity;
import com.dorrino.college.view.SettingsActivity;
import com.dorrino.college.view.UpdateProfileActivity;
import com.dorrino.college.view.ZoomsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Calendar;

import backend.Store;

/** My Account, profile, Zoom classes, settings, about, help, calls and exit (issue 12). */
public class AccountTest extends JobHarness {

    /** Main's My Account tab, opened by a tap on its bottom-navigation item. */
    private View account(MainActivity main) {
        // settle lets the tab's fragment transaction run; the tab is then found by type among
        // Main's fragments, and the test fails if none is attached.
        main.findViewById(R.id.action_my_account).performClick();
        settle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyAccountFragment) return f.getView();
        }
        throw new AssertionError("no My Account tab");
    }

    private static boolean shown(View view, int id) {
        // Only VISIBLE counts; GONE or INVISIBLE is false, and a view hidden by its parent still
        // counts as shown.
        return view.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void loggedOutAccountOffersLoginAndRegisterAndAsksToLogInFirst() {
        MainActivity main = start(MainActivity.class);
        settle();
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // Logged out, the toolbar offers Login and hides Logout.
        assertTrue("Login in Main's menu", menu.findItem(R.id.action_login).isVisible());
        assertFalse("Logout in Main's menu", menu.findItem(R.id.action_logout).isVisible());
        View account = account(main);
        assertTrue(shown(account, R.id.login) && shown(account, R.id.register));
        assertFalse(shown(account, R.id.login_parent) || shown(account, R.id.logout_parent));
        TextView error = account.findViewById(R.id.login_error);
        // Each of the three rows writes its own message into the same error view, so each
        // assertion has to follow its own tap.
        account.findViewById(R.id.my_orders).performClick();
        assertEquals(main.getString(R.string.orders_login_error), error.getText().toString());
        account.findViewById(R.id.my_subscriptions).performClick();
        assertEquals(main.getString(R.string.subscriptions_login_error), error.getText().toString());
        account.findViewById(R.id.my_zoom).performClick();
        assertEquals(main.getString(R.string.zoom_login_error), error.getText().toString());
        assertTrue(shown(account, R.id.login_error));
        // The Login and Register buttons each start their screen; next checks the class of the one
        // started.
        account.findViewById(R.id.login).performClick();
        next(LoginActivity.class);
        account.findViewById(R.id.register).performClick();
        next(RegisterActivity.class);
    }

    @Test
    public void loggedInAccountShowsTheStudentAndLogout() {
        MainActivity main = logIn();
        settle();
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        assertTrue("Logout in Main's menu", menu.findItem(R.id.action_logout).isVisible());
        // Logged in, the two menu items swap.
        assertFalse("Login in Main's menu", menu.findItem(R.id.action_login).isVisible());
        View account = account(main);
        String shown = texts(account);
        // Name, dialling code joined directly to the number, then email, each on its own line in
        // texts' output.
        assertTrue(shown, shown.contains("Jane Wanjiru\n254712345678\n" + EMAIL + "\n"));
        assertTrue(shown(account, R.id.logout_parent));
        assertFalse(shown(account, R.id.not_login_parent));
    }

    /**
     * Set by edit and read by back, so only one edit can be open at a time.
     */
    private ShadowActivity.IntentForResult editing;

    /** Opens a row of My profile, which starts UpdateProfileActivity for a result, and returns that screen. */
    private UpdateProfileActivity edit(MyProfileActivity profile, int row) {
        // Clears earlier starts so the for-result start read next is the one from this row.
        forgetStarted();
        profile.findViewById(row).performClick();
        editing = shadowOf(profile).getNextStartedActivityForResult();
        return start(UpdateProfileActivity.class, editing.intent);
    }

    private void save(UpdateProfileActivity update) {
        update.findViewById(R.id.save).performClick();
        // The save finishes only after the backend answers, so this waits instead of checking at
        // once.
        waitFor("the edit screen to close", update::isFinishing);
    }

    /** Hands the edit screen's result back to My profile, as the system does once it has finished. */
    private void back(MyProfileActivity profile, UpdateProfileActivity update) {
        assertTrue(update.isFinishing());
        // Robolectric does not deliver results by itself; the original intent identifies which
        // request this answers.
        shadowOf(profile).receiveResult(editing.intent, shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());
    }

    /** My Account as the student sees it again: Home, then the My Account tab. */
    private String accountAgain(MainActivity main) {
        // Leaving for Home and coming back rebuilds the tab, so it shows values read anew after
        // the edits.
        main.findViewById(R.id.action_home).performClick();
        settle();
        return texts(account(main));
    }

    @Test
    public void profileChangesEmailPhoneAndPasswordAtTheBackend() {
        MainActivity main = logIn();
        account(main).findViewById(R.id.login_parent).performClick();
        MyProfileActivity profile = next(MyProfileActivity.class);
        UpdateProfileActivity update = edit(profile, R.id.edit_email);
        // The email field takes email input, checked before anything is typed.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                ((EditText) update.findViewById(R.id.edit_value)).getInputType());
        type(update, R.id.edit_value, "jane.w@student.example");
        save(update);
        back(profile, update);
        update = edit(profile, R.id.edit_phone);
        type(update, R.id.phone_number, "722333444");
        save(update);
        back(profile, update);
        update = edit(profile, R.id.edit_password);
        type(update, R.id.current_password, PASSWORD);
        type(update, R.id.new_password, "newpass77");
        type(update, R.id.confirm_new_password, "newpass77");
        save(update);
        back(profile, update);
        // The store's first account is the logged-in one, so the three edits must have landed
        // there.
        Store.Account jane = backend.store.accounts.get(0);
        // The dialling code stays 254 since only the number was typed; the password is stored as
        // typed.
        assertEquals("jane.w@student.example 254 722333444 newpass77",
                jane.email + " " + jane.phoneCode + " " + jane.phoneNumber + " " + jane.password);
        assertEquals("jane.w@student.example 254722333444", ((TextView) profile.findViewById(R.id.email)).getText() + " "
                + ((TextView) profile.findViewById(R.id.phone_number)).getText());
        String shown = accountAgain(main);
        assertTrue(shown, shown.contains("254722333444\njane.w@student.example\n"));
        forgetStarted();
        // Logging in with the new email and password shows the backend accepts them.
        logIn("jane.w@student.example", "newpass77");
    }

    @Test
    public void emailAndPhoneEditsRefuseShortOrTakenValuesAndBackKeepsTheSavedOnes() {
        MainActivity main = logIn();
        MyProfileActivity profile = start(MyProfileActivity.class);
        UpdateProfileActivity update = edit(profile, R.id.edit_email);
        // A short address is refused on the device with a toast, before any request; an address
        // belonging to another account is refused by the server instead.
        type(update, R.id.edit_value, "jane@x");
        update.findViewById(R.id.save).performClick();
        assertEquals("Enter valid email", toast());
        type(update, R.id.edit_value, "brian@student.example");
        refused(update, "The email is already taken");
        // Back closes without saving; its result still goes to My profile.
        update.onBackPressed();
        back(profile, update);
        update = edit(profile, R.id.edit_phone);
        // Four digits are refused on the device; the nine-digit number belongs to another account
        // and is refused by the server.
        type(update, R.id.phone_number, "7223");
        update.findViewById(R.id.save).performClick();
        assertEquals("Enter valid phone number", toast());
        type(update, R.id.phone_number, "722000111");
        refused(update, "The phone number is already taken");
        update.onBackPressed();
        back(profile, update);
        Store.Account jane = backend.store.accounts.get(0);
        // After both refusals the store still holds the original email and number.
        assertEquals(EMAIL + " 712345678", jane.email + " " + jane.phoneNumber);
        String shown = accountAgain(main);
        assertTrue(shown, shown.contains("254712345678\n" + EMAIL + "\n"));
    }

    /** Saves, and waits for the server's refusal to show. */
    private void refused(UpdateProfileActivity update, String message) {
        update.findViewById(R.id.save).performClick();
        TextView error = update.findViewById(R.id.error);
        // Waits for both visibility and the exact text, since the refusal arrives asynchronously.
        waitFor(message, () -> error.getVisibility() == View.VISIBLE && error.getText().toString().equals(message));
    }

    @Test
    public void passwordEditRefusesShortMismatchedOrWrongPasswords() {
        logIn();
        MyProfileActivity profile = start(MyProfileActivity.class);
        UpdateProfileActivity update = edit(profile, R.id.edit_password);
        // The device checks run in order: current password length (5 here), then new password
        // length, then confirmation match; only a form passing all three reaches the server, which
        // rejects the wrong current password.
        type(update, R.id.current_password, "12345");
        update.findViewById(R.id.save).performClick();
        assertEquals("Enter valid password, minimum length of 6", toast());
        type(update, R.id.current_password, "wrongpass");
        type(update, R.id.new_password, "new12");
        update.findViewById(R.id.save).performClick();
        assertEquals("Enter valid new password, minimum length of 6", toast());
        type(update, R.id.new_password, "newpass77");
        type(update, R.id.confirm_new_password, "newpass78");
        update.findViewById(R.id.save).performClick();
        assertEquals("New password and confirmation do not match!", toast());
        type(update, R.id.confirm_new_password, "newpass77");
        refused(update, "The current password is wrong");
        type(update, R.id.current_password, PASSWORD);
        // Trailing spaces on the new password; the assertion trims the stored value, so it holds
        // whether or not the app trims.
        type(update, R.id.new_password, "newpass77 ");
        type(update, R.id.confirm_new_password, "newpass77 ");
        save(update);
        assertEquals("newpass77", backend.store.accounts.get(0).password.trim());
    }

    @Test
    public void offlineZoomsContactsAndProfileEditsShowTheirErrors() {
        logIn();
        // Offline after logging in, each screen shows its error view, and the edit screen's save
        // reports no connection in its error text.
        goOffline();
        ZoomsActivity zooms = start(ZoomsActivity.class);
        assertTrue(shown(zooms.getWindow().getDecorView(), R.id.error));
        HelpActivity help = start(HelpActivity.class);
        assertTrue(shown(help.getWindow().getDecorView(), R.id.error));
        UpdateProfileActivity update = edit(start(MyProfileActivity.class), R.id.edit_email);
        update.findViewById(R.id.save).performClick();
        assertEquals("No internet connection", ((TextView) update.findViewById(R.id.error)).getText().toString());
        assertTrue(shown(update.getWindow().getDecorView(), R.id.error));
    }

    @Test
    public void zoomClassesListLessonTimeMeetingPasscodeAndLink() {
        account(logIn()).findViewById(R.id.my_zoom).performClick();
        ZoomsActivity zooms = next(ZoomsActivity.class);
        // The list loads from the backend, so the test waits for one title before checking the
        // others: lesson, time, meeting number, passcode and link.
        waitFor("the zoom classes", () -> texts(zooms).contains("Business Law questions"));
        String shown = texts(zooms);
        for (String value : new String[]{"Financial Accounting revision", "2025-06-02 18:00", "812 3456 7890", "acc123",
                "https://zoom.example/j/81234567890"}) {
            assertTrue(value + " in " + shown, shown.contains(value));
        }
    }

    @Test
    public void settingsKeepRingtoneVibrateCountryAndLanguage() {
        Uri tone = Uri.parse("content://media/internal/audio/media/27");
        // Registers media info for the tone's URI, 1000 ms long with no preparation delay, so the
        // shadow media player accepts that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MainActivity main = start(MainActivity.class);
        settle();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = next(SettingsActivity.class);
        settings.findViewById(R.id.sound_notification).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        // The picked URI comes back as the ringtone picker would return it.
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        settings.findViewById(R.id.vibrate_notification).performClick();
        choose(settings, R.id.select_country, "Uganda");
        choose(settings, R.id.select_language, "Swahili");
        // A new SettingsActivity reads the stored values, so this checks they were saved, not just
        // shown on the open screen.
        String shown = texts(start(SettingsActivity.class));
        assertTrue(shown, shown.contains("sound\n27\nVibrate\nOff\nGeneral\nCountry\nUganda\nLanguage\nSwahili\n"));
        // The row tap turned vibrate off; the checkbox turns it back on.
        settings.findViewById(R.id.vibrate_notification_check).performClick();
        assertEquals("On", ((TextView) settings.findViewById(R.id.vibrate_status)).getText().toString());
        assertTrue(texts(start(SettingsActivity.class)).contains("Vibrate\nOn\n"));
        forgetStarted();
        settings.findViewById(R.id.rate_app).performClick();
        // nextStarted unwraps a chooser, so this passes whether or not the rating link went
        // through one.
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.dorrino.college", nextStarted());
        settings.findViewById(R.id.download_settings).performClick();
        next(DownloadSettingsActivity.class);
    }

    /** Picks a value in a settings picker and checks the row shows it whole. */
    private void choose(SettingsActivity settings, int row, String value) {
        settings.findViewById(row).performClick();
        settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // The list position is the value's index in the resource array, which assumes every item
        // has a child view in the list.
        int position = java.util.Arrays.asList(settings.getResources().getStringArray(
                row == R.id.select_country ? R.array.countries : R.array.languages)).indexOf(value);
        list.performItemClick(list.getChildAt(position), position, position);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // laid out again to fit the new value, as only a change made on the main thread is
        TextView shown = settings.findViewById(row == R.id.select_country ? R.id.country : R.id.language);
        // The width must equal the measured width of the whole value, cut to int, so a truncated
        // or ellipsized row fails.
        waitFor(value + " to show whole", () -> value.contentEquals(shown.getText())
                && shown.getWidth() == (int) shown.getPaint().measureText(value));
    }

    @Test
    public void aboutShowsTheCopyrightLine() {
        account(start(MainActivity.class)).findViewById(R.id.about_us).performClick();
        AboutActivity about = next(AboutActivity.class);
        String shown = texts(about);
        // The end year is taken from the clock, so the line must follow the current year.
        assertTrue(shown, shown.contains("Copyright © 2018-" + Calendar.getInstance().get(Calendar.YEAR) + ".\n"));
    }

    private String nextStarted() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        // A chooser wraps the real intent in EXTRA_INTENT; its action and data are what get
        // compared.
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        return intent.getAction() + " " + intent.getData();
    }

    @Test
    public void helpRowsFireTheirIntentsAndOfficesAreCalled() {
        account(start(MainActivity.class)).findViewById(R.id.help).performClick();
        HelpActivity help = next(HelpActivity.class);
        // Each row's intent is read right after its tap, in order.
        help.findViewById(R.id.follow_fb).performClick();
        assertEquals(Intent.ACTION_VIEW + " http://www.facebook.com/sample.academy", nextStarted());
        help.findViewById(R.id.follow_youtube).performClick();
        assertEquals(Intent.ACTION_VIEW + " https://www.youtube.com/channel/CHANNEL_ID/videos", nextStarted());
        help.findViewById(R.id.email).performClick();
        assertEquals(Intent.ACTION_SENDTO + " mailto:contact%40mail.example", nextStarted());
        help.findViewById(R.id.website).performClick();
        assertEquals(Intent.ACTION_VIEW + " http://www.college.example", nextStarted());

        waitFor("the offices", () -> texts(help).contains("Nairobi office\nMoi Avenue, Nairobi\n"));
        // Granted before the office taps so the call starts at once instead of asking.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        RecyclerView offices = help.findViewById(R.id.dynamic_list);
        // Scrolling and settling make sure the row's view holder exists before it is looked up.
        offices.scrollToPosition(1);
        settle();
        assertTrue(texts(offices).contains("Mombasa office\nNkrumah Road, Mombasa\n0711666777\n"));
        // An office with one number is called directly.
        offices.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(Intent.ACTION_CALL + " tel:0711666777", nextStarted());
        offices.scrollToPosition(0);
        settle();
        // An office with two numbers opens a dialog listing them; the second is tapped and called.
        offices.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        ViewGroup numbers = ShadowDialog.getLatestDialog().findViewById(R.id.contacts);
        assertEquals("0700111222\n0733444555\n", texts(numbers));
        numbers.getChildAt(1).performClick();
        assertEquals(Intent.ACTION_CALL + " tel:0733444555", nextStarted());
    }

    @Test
    public void callSupportAsksForThePhonePermissionThenCalls() {
        MainActivity main = start(MainActivity.class);
        View account = account(main);
        forgetStarted();
        // The confirmation dialog's OK leads to a permission request, not a call.
        account.findViewById(R.id.call_support).performClick();
        clickInDialog(R.id.ok);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Drains every start made so far and fails if any of them was a call.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertFalse("called before the grant", Intent.ACTION_CALL.equals(started.getAction()));
        }
        grantRequested(main);
        account.findViewById(R.id.call_support).performClick();
        // After the grant the same tap calls straight away.
        assertEquals(Intent.ACTION_CALL + " tel:+10000000000", nextStarted());
    }

    @Test
    public void backOnMainAsksAndYesLeavesTheApp() {
        MainActivity main = start(MainActivity.class);
        settle();
        // Back opens a confirmation dialog instead of closing Main.
        main.onBackPressed();
        settle();
        String asked = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(asked, asked.contains("Are you sure you want to exit this app ?"));
        clickInDialog(R.id.confirm_button);
        assertTrue(main.isFinishing());
        // Confirming finishes Main and starts ExitActivity, which finishes itself at once.
        assertTrue(next(ExitActivity.class).isFinishing());
    }
}
