/*
 * Drives the app's sign-in flows end to end against the harness's backend: each test starts
 * screens, types and clicks as a student does, then checks the backend's account records, the
 * saved preferences and the screen the app opens next. The private helpers build on the harness.
 * They read the login state, pick seeded accounts by position, collect the texts of the dialogs
 * still showing, move the main looper past the app's delayed posts, and format past dates the way
 * the app stores its check dates. Tests call forgetStarted before an action so that next() reads
 * only the screen that action opens.
 */
package com.dorrino.college;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.work.WorkManager;
import androidx.work.testing.TestDriver;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.dorrino.college.common.UserLocalStore;
import com.dorrino.college.model.CreateDB;
import com.dorrino.college.model.Section;
import com.dorrino.college.model.Unit;
import com.dorrino.college.view.ConfirmAccountActivity;
import com.dorrino.college.view.ExitActivity;
import com.dorrino.college.view.LoginActivity;
import com.dorrino.college.view.MainActivity;
import com.dorrino.college.view.MyAccountFragment;
import com.dorrino.college.view.RegisterActivity;
import com.dorrino.college.view.SplashActivity;
import com.dorrino.college.view.ViewSectionActivity;
import com.dorrino.college.view.ViewUnitActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import backend.Store.Account;

/** Jobs of issue 8: launch, log in, switch device, forgot password, register, log out, the start-up checks. */
public class SignInTest extends JobHarness {

    /**
     * Builds a new UserLocalStore on every call instead of keeping one, so each poll inside
     * waitFor asks the store again.
     */
    private boolean loggedIn() {
        return new UserLocalStore(app).isUserLoggedIn();
    }

    /**
     * Accounts are picked by their position in the backend's seed list. Index 0 is the account
     * whose credentials are EMAIL and PASSWORD, as anotherDeviceTakesTheAccount shows. Index 1
     * logs in by phone number, and index 2 is the account that registration appends.
     */
    private Account jane() {
        return backend.store.accounts.get(0);
    }

    /** The texts of the dialogs showing now. */
    private static String dialogTexts() {
        StringBuilder out = new StringBuilder();
        // getShownDialogs lists every dialog shown during the test, dismissed ones included.
        // Without the isShowing filter, text from earlier dialogs would match the assertions.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) out.append(texts(dialog.getWindow().getDecorView()));
        }
        return out.toString();
    }

    /**
     * Acts on the most recent dialog only. The caller must first open the dialog that holds this
     * id, or the cast or setText fails.
     */
    private static void typeInDialog(int id, String text) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(id)).setText(text);
    }

    /** Runs what the app posted for later (its 1.3 s waits before the next dialog or screen). */
    private static void later() {
        // Two seconds covers the app's 1.3 s delays. idleFor advances the looper's clock and runs
        // the posted tasks without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static String daysAgo(int days) {
        // The long literal keeps the product from overflowing int. For example, 61 days is
        // 5,270,400,000 ms, above int's limit of 2,147,483,647. daysAgo(0) is today's date in the
        // same yyyy-MM-dd form.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - days * 86_400_000L));
    }

    /** Logs in and waits for Home's courses from the backend. */
    private MainActivity logInToHome() {
        // Removing the date first gives the wait below its meaning. The preference reappears only
        // when the app writes it after this login, so a value left by an earlier login cannot end
        // the wait early.
        prefs().edit().remove("last-online-date").commit();
        MainActivity main = logIn();
        waitFor("Home's courses", () -> prefs().contains("last-online-date"));
        return main;
    }

    private View myAccount(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_my_account);
        // Selecting the item only asks for the tab. settle lets the fragment transaction run
        // before the fragments are searched.
        settle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyAccountFragment) return f.getView();
        }
        throw new AssertionError("no My Account tab");
    }

    /** Another device logs in to Jane's account and takes it, as the app does after YES on "Switch Account Device". */
    private void anotherDeviceTakesTheAccount() throws Exception {
        // Logs in straight to the backend, bypassing the app, with a different device id and
        // reset_imei set. The asserts confirm that the backend moved the account's binding to the
        // new id.
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + "/api/v2/login").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        // The JSON is built by concatenation, which works only while EMAIL and PASSWORD hold no
        // quote or backslash.
        c.getOutputStream().write(("{\"username\":\"" + EMAIL + "\",\"password\":\"" + PASSWORD
                + "\",\"account_imei\":\"second-device\",\"reset_imei\":\"1\"}").getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
        assertEquals("second-device", jane().imei);
    }

    /** Opens section 1 and unit 1 (their lists come from the backend) and keeps a paid part as a download. */
    private File keepPaidDownload() throws Exception {
        // Only the server id is set. The screen fetches the units, and the wait polls the local
        // database until they are stored there.
        Section section = new Section();
        section.setServerId(1);
        start(ViewSectionActivity.class, new Intent(app, ViewSectionActivity.class).putExtra("section", section));
        CreateDB db = new CreateDB(app);
        waitFor("the section's units", () -> !db.getSectionUnits(1, new ArrayList<>(), new ArrayList<>()).isEmpty());
        Unit unit = new Unit();
        unit.setServerId(1);
        start(ViewUnitActivity.class, new Intent(app, ViewUnitActivity.class).putExtra("unit", unit));
        waitFor("the unit's class parts", () -> !db.getClassParts(1).isEmpty());
        // A real 64-byte file is written so a later assertion can see whether the clearing step
        // deletes it from disk.
        File video = new File(app.getFilesDir(), "kept3.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[64]);
        }
        db.updateLessonFileStatus(3, 2, video.getPath()); // as DownloadReceiver does for a kept download
        // Exactly one recorded download confirms the status update took hold before the caller
        // relies on it.
        assertEquals(1, db.getDownloads().size());
        return video;
    }

    // ---- job 1: launch ----

    @Test
    public void launchOpensLoginUntilALoginIsConfirmedThenMain() {
        // With no saved login, Splash opens Login. After logIn, forgetStarted drops the screens
        // recorded during the login, so the second Splash's choice, Main, is the one that next()
        // reads.
        start(SplashActivity.class);
        next(LoginActivity.class);
        logIn();
        forgetStarted();
        start(SplashActivity.class);
        next(MainActivity.class);
    }

    // ---- job 2: log in ----

    @Test
    public void logInWithEmailFillsTheProfileShownInMyAccount() {
        MainActivity main = logIn();
        assertTrue(loggedIn());
        // Login binds the account to this emulated device. The backend records DEVICE, the
        // ANDROID_ID the harness set, as the account's imei.
        assertEquals(DEVICE, jane().imei);
        assertFalse("the password is kept", prefs().contains("password"));
        assertEquals(110, prefs().getInt("country_id", 0));
        String account = texts(myAccount(main));
        assertTrue(account, account.contains("Jane Wanjiru"));
        assertTrue(account, account.contains("254712345678"));
        assertTrue(account, account.contains(EMAIL));
    }

    @Test
    public void logInRefusesEmptyFieldsAndShowsTheBackendsMessageForAWrongPassword() {
        LoginActivity login = start(LoginActivity.class);
        // With both fields empty the click only sets field errors. The null permission request
        // shows that validation runs before the phone-state permission is asked for.
        login.findViewById(R.id.login).performClick();
        assertEquals("Please provide your username", ((EditText) login.findViewById(R.id.username)).getError().toString());
        assertEquals("Please provide your password", ((EditText) login.findViewById(R.id.password)).getError().toString());
        assertNull(shadowOf(login).getLastRequestedPermission());

        // Granting the permission up front skips the explanation dialog and the system request, so
        // the click goes straight to the backend.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        type(login, R.id.username, EMAIL);
        type(login, R.id.password, "wrong-one");
        login.findViewById(R.id.login).performClick();
        TextView error = login.findViewById(R.id.error);
        // The wait needs both visibility and non-empty text, so an error view that is shown but
        // not yet filled does not end it.
        waitFor("the error", () -> error.getVisibility() == View.VISIBLE && error.getText().length() > 0);
        assertEquals("Invalid username or password", error.getText().toString());
        assertFalse(loggedIn());
    }

    // ---- job 3: a second device ----

    @Test
    public void logInOnASecondDeviceOffersTheSwitchAndYesMovesTheAccountHere() {
        // The second account is seeded bound to another device, so a login from DEVICE is refused
        // until the switch is confirmed.
        Account brian = backend.store.accounts.get(1);
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.username, "0722000111");
        type(login, R.id.password, "brian456");
        login.findViewById(R.id.login).performClick();
        // The permission is not granted here, so the app first shows its explanation dialog. Its
        // OK leads to the system request, which grantRequested answers.
        clickInDialog(R.id.ok);
        grantRequested(login);
        TextView error = login.findViewById(R.id.error);
        waitFor("the refusal", () -> error.getText().toString().equals("Invalid registered phone for this account"));
        // The refusal leaves the binding unchanged and nobody logged in. Only the confirm button
        // of the switch dialog moves the account to this device.
        assertTrue(dialogTexts().contains("Switch Account Device"));
        assertEquals("other-device-22", brian.imei);
        assertFalse(loggedIn());

        clickInDialog(R.id.confirm_button);
        next(MainActivity.class);
        assertEquals(DEVICE, brian.imei);
        assertTrue(loggedIn());
    }

    // ---- job 4: forgot password ----

    @Test
    public void forgotPasswordSendsACodeAndTheNewPasswordLogsIn() {
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.forgot_pass).performClick();
        typeInDialog(R.id.username, "0712345678");
        clickInDialog(R.id.send_code);
        waitFor("the code sent", () -> toast().startsWith("A password reset code was sent"));
        // Runs the app's delayed step, which opens the reset dialog. The next assertion shows that
        // dialog comes prefilled with the number typed before.
        later();
        assertEquals("0712345678", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.username)).getText().toString());
        typeInDialog(R.id.reset_code, "not-the-code");
        typeInDialog(R.id.password, "newpass77");
        clickInDialog(R.id.send);
        TextView error = login.findViewById(R.id.error);
        waitFor("the refusal", () -> error.getText().toString().equals("Invalid reset code"));

        login.findViewById(R.id.forgot_pass).performClick();
        // The second round skips sending a code and goes straight to code entry, this time by
        // email, using the code the backend stored for the account.
        clickInDialog(R.id.enter_reset_code);
        typeInDialog(R.id.username, EMAIL);
        typeInDialog(R.id.reset_code, jane().resetCode);
        typeInDialog(R.id.password, "newpass77");
        clickInDialog(R.id.send);
        waitFor("the reset", () -> toast().equals("Password reset successful"));
        // Clearing the records before later() leaves next() to find the Login screen the app opens
        // after its delay. The old Login finishing confirms it was replaced.
        forgetStarted();
        later();
        next(LoginActivity.class);
        assertTrue(login.isFinishing());
        // Logging in by phone number with the new password shows the reset changed the credentials
        // the backend checks.
        logIn("0712345678", "newpass77");
    }

    // ---- job 5: register and confirm ----

    @Test
    public void registerThenConfirmTheCodeLogsTheNewStudentInOnMain() {
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.register).performClick();
        RegisterActivity register = next(RegisterActivity.class);
        type(register, R.id.first_name, "Amina");
        type(register, R.id.last_name, "Said");
        type(register, R.id.email, "amina@student.example");
        type(register, R.id.phone_number, "733444555");
        type(register, R.id.password, "amina789");
        register.findViewById(R.id.register).performClick();
        clickInDialog(R.id.ok);
        grantRequested(register);
        ConfirmAccountActivity confirm = next(ConfirmAccountActivity.class);
        // Registration binds the new account to DEVICE at once, before it is confirmed.
        Account amina = backend.store.accounts.get(2);
        assertEquals(DEVICE, amina.imei);

        confirm.findViewById(R.id.login).performClick();
        assertEquals("Please provide your verification code", ((EditText) confirm.findViewById(R.id.code)).getError().toString());
        type(confirm, R.id.code, amina.confirmationCode);
        // Setting the country on the backend record before confirming makes the confirmation carry
        // it, which the later country_id assertion relies on.
        amina.countryId = 110;
        amina.countryName = "Kenya";
        confirm.findViewById(R.id.login).performClick();
        MainActivity main = next(MainActivity.class);
        assertTrue(amina.confirmed);
        assertEquals(110, prefs().getInt("country_id", 0));
        assertTrue(texts(myAccount(main)).contains("Amina Said"));
        // Main's first start after confirmation sends the device check for the new account's id.
        // The test waits until the backend has served that exact request.
        waitFor("the device check at Main's first start", () -> backend.served.contains("GET /xdjnnsj-imei/" + amina.id));

        // A fresh Splash now finds the saved login and goes straight to Main.
        forgetStarted();
        start(SplashActivity.class);
        next(MainActivity.class);
    }

    // ---- job 6: log out ----

    @Test
    public void logOutFromTheMenuAndFromMyAccountEndsTheSessionAndMainOffersLogin() {
        MainActivity main = logInToHome();
        forgetStarted();
        // Logging out from the menu empties the backend's tokens and removes the username
        // preference. The app then reopens Splash, which leads to Main.
        shadowOf(main).clickMenuItem(R.id.action_logout);
        waitFor("the logout", () -> !loggedIn());
        assertTrue(backend.store.tokens.isEmpty());
        assertFalse("the username is kept", prefs().contains("username"));
        next(SplashActivity.class);
        main = next(MainActivity.class);
        // settle lets Main build its menu before the visibility of the Login and Logout items is
        // checked.
        settle();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_login).isVisible());
        assertFalse(toolbar.getMenu().findItem(R.id.action_logout).isVisible());

        main = logInToHome();
        forgetStarted();
        myAccount(main).findViewById(R.id.logout).performClick();
        waitFor("the logout", () -> !loggedIn());
        assertTrue(backend.store.tokens.isEmpty());
        // Reads the first recorded start directly, without waiting, because logout has already
        // finished by the time the wait above ends.
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- job 7: the checks at Main's start ----

    @Test
    public void deviceCheckAtMainsStartLogsOutADeviceTheBackendNoLongerBinds() throws Exception {
        logInToHome();
        // without the phone permission the system refuses the phone's id, and the app sends ANDROID_ID instead
        shadowOf(app).denyPermissions(android.Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        // Removing the date and starting Main again repeats Home's fetch and the device check. A
        // count of exactly two means this start's check arrived, the first one coming from the
        // login's Main.
        prefs().edit().remove("last-online-date").commit();
        start(MainActivity.class);
        String check = "GET /xdjnnsj-imei/" + jane().id;
        waitFor("Home's courses and the device check", () -> prefs().contains("last-online-date")
                && backend.served.stream().filter(check::equals).count() == 2);
        settle();
        assertTrue(loggedIn());

        // Once the account is bound elsewhere, Main's start-up check ends the session and opens
        // Login.
        anotherDeviceTakesTheAccount();
        forgetStarted();
        start(MainActivity.class);
        next(LoginActivity.class);
        assertFalse(loggedIn());
    }

    @Test
    public void periodicDeviceCheckKeepsTheBoundDeviceAndLogsOutOneNoLongerBound() throws Exception {
        logInToHome();
        forgetStarted();
        // The periodic worker is found by its unique work name. Its id lets the TestDriver release
        // its constraints and period delay by hand.
        UUID work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("IMEI_CHECK").get().get(0).getId();
        TestDriver driver = WorkManagerTestInitHelper.getTestDriver(app);
        // A date three days back makes the worker run its check. A successful check writes today's
        // date, which the wait watches for.
        prefs().edit().putString("last-imei-date", daysAgo(3)).commit();
        driver.setAllConstraintsMet(work);
        waitFor("the check", () -> prefs().getString("last-imei-date", "").equals(daysAgo(0)));
        assertTrue(loggedIn());

        anotherDeviceTakesTheAccount();
        // Periodic work runs once per period, so the period delay must be marked met before the
        // constraints let it run a second time.
        driver.setPeriodDelayMet(work);
        driver.setAllConstraintsMet(work);
        next(LoginActivity.class);
        assertFalse(loggedIn());
    }

    @Test
    public void sixtyDaysWithoutADeviceCheckOrOnlineClearTheDownloadsAndLogOut() throws Exception {
        logInToHome();
        // When the last device check is 61 days old, Main's start ends the session and saves
        // active-phone as false. The default of true in getBoolean makes a missing key fail the
        // assertion.
        prefs().edit().putString("last-imei-date", daysAgo(61)).commit();
        forgetStarted();
        start(MainActivity.class);
        next(LoginActivity.class);
        assertFalse(loggedIn());
        assertFalse(prefs().getBoolean("active-phone", true));

        logInToHome();
        File video = keepPaidDownload();
        goOffline();
        // Offline with a last online date 61 days back, the start also clears the downloads: the
        // file, the database rows, and a toast announcing it.
        prefs().edit().putString("last-online-date", daysAgo(61)).commit();
        forgetStarted();
        start(MainActivity.class);
        next(LoginActivity.class);
        assertFalse(loggedIn());
        assertFalse(video.exists());
        assertTrue(new CreateDB(app).getDownloads().isEmpty());
        assertEquals("Clearing Offline Downloads!", toast());
    }

    @Test
    public void aWeekWithoutADeviceCheckWhileOfflineShowsInternetAccessWhoseOkLeaves() {
        logInToHome();
        // The check is eight days old while online: no dialog shows, and the app checks at once,
        // moving the date to today.
        prefs().edit().putString("last-imei-date", daysAgo(8)).commit();
        start(MainActivity.class);
        assertFalse(dialogTexts().contains("Internet Access"));
        waitFor("the device check", () -> prefs().getString("last-imei-date", "").equals(daysAgo(0)));

        prefs().edit().putString("last-imei-date", daysAgo(8)).commit();
        // The same age while offline shows Internet Access at once. Its button opens ExitActivity
        // and finishes Main.
        goOffline();
        MainActivity main = start(MainActivity.class);
        assertTrue(dialogTexts().contains("Internet Access"));
        forgetStarted();
        clickInDialog(R.id.confirm_button);
        next(ExitActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void aNewerAppVersionFromTheBackendShowsTheUpdateDialog() {
        // Seeding a newer version makes the login save it, and the next start of Main shows the
        // update dialog naming that version.
        backend.store.seed.addProperty("app_version", "2.0");
        logIn();
        waitFor("the app version", () -> "2.0".equals(prefs().getString("app_version", "")));
        start(MainActivity.class);
        assertTrue(dialogTexts().contains("Please update to version 2.0"));
    }
}
