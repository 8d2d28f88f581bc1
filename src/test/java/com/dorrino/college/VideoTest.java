/*
 * Drives the app under Robolectric against the local backend to check playing lesson parts,
 * keeping them offline and using the Downloads tab. Each test logs in and may record a paid order
 * straight in the backend through paidFor. It then opens a class from the Search tab and reads
 * which file path the player's VideoView was given. Streamed parts land in files/temp/<id>.mp4,
 * and a kept part is a Download row whose status is 2. External storage is reported mounted before
 * every test, and waitFor and settle let background work finish before each assertion.
 */
package com.dorrino.college;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrino.college.common.UserLocalStore;
import com.dorrino.college.enums.Constants;
import com.dorrino.college.model.CartItem;
import com.dorrino.college.model.CreateDB;
import com.dorrino.college.model.Download;
import com.dorrino.college.view.DownloadFragment;
import com.dorrino.college.view.DownloadSettingsActivity;
import com.dorrino.college.view.LoginActivity;
import com.dorrino.college.view.MainActivity;
import com.dorrino.college.view.SearchFragment;
import com.dorrino.college.view.VideoPlayerActivity;
import com.dorrino.college.view.ViewCartActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.potyvideo.library.AndExoPlayerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Lesson videos: playing class parts, keeping them offline, and the Downloads tab. */
public class VideoTest extends JobHarness {
    /**
     * Milliseconds in one day, used to turn an expiry timestamp into whole days and to push an
     * expiry one day into the past.
     */
    private static final long DAY = 86_400_000L;

    @Before
    public void storageMounted() {
        // Runs before every test, so any storage-state check the app makes sees mounted storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void freePartPlays() {
        VideoPlayerActivity player = openClass(logIn(), "What accounting is");
        // Streaming finishes in the background, so the test polls until the player holds the temp
        // copy of part 1.
        waitFor("part 1 to play", () -> temp(1).getPath().equals(playing(player)));
        assertEquals(6144, temp(1).length());
        // sent scans every broadcast the app has sent so far, so both a progress and a ready
        // broadcast must have gone out during streaming.
        assertTrue(sent(Constants.DOWNLOAD_PROGRESS) && sent(Constants.STREAM_READY));
        settle();
        // streaming keeps nothing, and a free part is no reason to keep one
        assertTrue(new CreateDB(app).getDownloads().isEmpty());
        // On a free part, download is refused with a toast instead of keeping the file.
        player.findViewById(R.id.download).performClick();
        assertEquals("Please buy this video to download!", toast());

        // opened for a class with no part here, the player shows none until a part is tapped
        leave(player);
        // A copy of the first intent with only classId changed; 999 matches no class here.
        VideoPlayerActivity none = start(VideoPlayerActivity.class, new Intent(player.getIntent()).putExtra("classId", 999));
        tapPart(none, "What accounting is, part 2");
        waitFor("part 2 to play", () -> temp(2).getPath().equals(playing(none)));
    }

    @Test
    public void lockedPartOffersItsLessonInTheCart() {
        VideoPlayerActivity player = openClass(logIn(), "Double entry");
        settle();
        assertEquals(View.VISIBLE, player.findViewById(R.id.buy_video).getVisibility());
        assertEquals("KSH.300", ((TextView) player.findViewById(R.id.price)).getText().toString());
        // For a locked part the player view is disabled and no NEW_DOWNLOAD broadcast goes out, so
        // nothing is fetched.
        assertFalse(player.findViewById(R.id.andExoPlayerView).isEnabled());
        assertFalse(sent(Constants.NEW_DOWNLOAD));
        player.findViewById(R.id.buy_video).performClick();
        // The cart gets the part's lesson rather than the part: type 2 is what the backend names a
        // lesson in order items, and the id is 1.
        CartItem item = new UserLocalStore(app).getCartItems().get(0);
        assertEquals(1, item.getId());
        assertEquals(2, item.getType());
        clickInDialog(R.id.confirm_button);
        next(ViewCartActivity.class);
    }

    @Test
    public void partOfSubscribedSectionPlays() throws IOException {
        // Records a paid order for type 3, id 1. The backend rejects an order with 422 unless the
        // amount equals the sum of the seeded prices, so 3000 must match that total.
        paidFor(3, 1, 3000);
        VideoPlayerActivity player = openClass(subscribed(), "Double entry");
        waitFor("part 3 to play", () -> temp(3).getPath().equals(playing(player)));
        assertEquals(8192, temp(3).length());
    }

    @Test
    public void keptPartPlaysOffline() throws IOException {
        // Type 2 is a lesson, so here lesson 1 is paid for at 300.
        paidFor(2, 1, 300);
        MainActivity main = subscribed();
        File kept = keep(openClass(main, "Double entry"), 3);
        // Kept files lie directly in the app's files directory, not under temp.
        assertEquals(app.getFilesDir(), kept.getParentFile());
        assertEquals(8192, kept.length());
        // Integer division gives whole days, so an expiry 182.6 days away counts as 182. The range
        // 180 to 184 allows for month lengths and timing, putting expiry about six months ahead.
        long days = (kept(3).getExpiryDate() - System.currentTimeMillis()) / DAY;
        assertTrue(days + " days", days >= 180 && days <= 184);

        // With the network gone, the kept file plays, which shows nothing is streamed for it.
        goOffline();
        VideoPlayerActivity again = openClass(main, "Double entry");
        assertEquals(kept.getPath(), playing(again));
        // A part that is already kept is not fetched a second time; a toast says so.
        again.findViewById(R.id.download).performClick();
        assertEquals("This video is already downloaded", toast());
    }

    @Test
    public void downloadsTabListsFiltersOpensAndDeletes() throws IOException {
        // A paid order for unit 1 at 1200, with both classes kept below.
        paidFor(1, 1, 1200);
        VideoPlayerActivity player = openClass(subscribed(), "What accounting is");
        File first = keep(player, 1);
        tapPart(player, "Double entry");
        File second = keep(player, 3);

        MainActivity main = start(MainActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_bookmarks);
        settle();
        View list = tab(main, DownloadFragment.class);
        assertTrue(texts(list).contains("What accounting is, part 1") && texts(list).contains("Double entry"));

        // The search box filters the Downloads list, so part 1's row drops out.
        search(main, "double");
        assertFalse(texts(list).contains("What accounting is, part 1"));
        // Climbs from the matched title to the row that is the RecyclerView's direct child, so the
        // delete button found belongs to that row.
        View row = find(list, "Double entry");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        click(row.findViewById(R.id.delete));
        clickInDialog(R.id.confirm_button);
        // Deleting a row removes only that row's file, and the other kept file stays.
        assertFalse(second.exists());
        assertTrue(first.exists());
        assertFalse(texts(list).contains("Double entry"));

        forgetStarted();
        click(find(list, "What accounting is, part 1"));
        VideoPlayerActivity again = next(VideoPlayerActivity.class);
        assertEquals(first.getPath(), playing(again));

        click(list.findViewById(R.id.download_settings));
        DownloadSettingsActivity settings = next(DownloadSettingsActivity.class);
        int[] switches = {R.id.toggle_automatic_download, R.id.toggle_wifi_download, R.id.toggle_hd_download};
        // Each switch is toggled once; a freshly started settings screen must then show the same
        // states, so the choices are stored.
        for (int id : switches) settings.findViewById(id).performClick();
        DownloadSettingsActivity reopened = start(DownloadSettingsActivity.class);
        for (int id : switches) {
            assertEquals(((CompoundButton) settings.findViewById(id)).isChecked(),
                    ((CompoundButton) reopened.findViewById(id)).isChecked());
        }
        // One toggle leaves automatic download off, so it starts switched on.
        assertFalse(((CompoundButton) reopened.findViewById(R.id.toggle_automatic_download)).isChecked());
    }

    @Test
    public void playerListSwitchesThePart() {
        VideoPlayerActivity player = openClass(logIn(), "What accounting is");
        waitFor("part 1 to play", () -> temp(1).getPath().equals(playing(player)));
        tapPart(player, "What accounting is, part 2");
        waitFor("part 2 to play", () -> temp(2).getPath().equals(playing(player)));
        assertEquals("What accounting is, part 2", ((TextView) player.findViewById(R.id.class_title)).getText().toString());
        // Moving to another part deletes the previous part's temp file.
        assertFalse(temp(1).exists());
    }

    @Test
    public void playingNeedsNetworkThenLogin() {
        MainActivity main = logIn();
        openClass(main, "What accounting is");
        // Logs out through the menu, then opens a class offline while logged out: it gets a
        // no-connection toast, nothing to play, and a login prompt on download.
        shadowOf(main).clickMenuItem(R.id.action_logout);
        waitFor("the log out", () -> !new UserLocalStore(app).isUserLoggedIn());
        MainActivity loggedOut = start(MainActivity.class);
        goOffline();
        VideoPlayerActivity player = openClass(loggedOut, "What accounting is");
        assertEquals("No Internet Connection!", toast());
        assertNull(playing(player));
        player.findViewById(R.id.download).performClick();
        assertEquals("Please login to download the video!", toast());

        goOnline();
        // Once the network is back, the app sends the user to the login screen.
        next(LoginActivity.class);
    }

    @Test
    public void keepAskedOfflineStartsWhenTheNetworkReturns() throws IOException {
        paidFor(2, 1, 300);
        MainActivity main = subscribed();
        // While offline, the download request is acknowledged with a toast, but no kept row exists
        // until the network returns.
        keepOffline(main);
        assertEquals("Video download started", toast());
        assertNull(kept(3));
        goOnline();
        waitFor("part 3 to be kept", () -> kept(3) != null);
        assertEquals(8192, new File(kept(3).getLocalUrl()).length());
    }

    @Test
    public void keepAskedOfflineAndLeftIsDroppedAndCanBeAskedAgain() throws IOException {
        paidFor(2, 1, 300);
        MainActivity main = subscribed();
        // Leaving the player before the network returns drops the queued request, so no Download
        // row is left, and a later request on the same part still succeeds.
        leave(keepOffline(main));
        assertTrue(new CreateDB(app).getDownloads().isEmpty());
        goOnline();
        keep(openClass(main, "Double entry"), 3);
    }

    @Test
    public void refusedDeviceLosesKeptPartsAndIsLoggedOut() throws IOException {
        paidFor(1, 1, 1200);
        VideoPlayerActivity player = openClass(subscribed(), "Double entry");
        File kept = keep(player, 3);
        // the student signs in on another phone, which the account is bound to from then on
        JsonObject other = new JsonObject();
        // Logging in with reset_imei "1" makes the backend bind the account to the new device id.
        // After that, video requests carrying this device's id get 400 imei_error.
        other.addProperty("username", EMAIL);
        other.addProperty("password", PASSWORD);
        other.addProperty("account_imei", "another-phone-77");
        other.addProperty("reset_imei", "1");
        call("/login", other, null);

        forgetStarted();
        // This part fetch sends the old device id. The app answers the refusal by logging out and
        // deleting every kept part.
        tapPart(player, "What accounting is, part 1");
        next(LoginActivity.class);
        assertFalse(new UserLocalStore(app).isUserLoggedIn());
        assertFalse(kept.exists());
        assertNull(kept(3));
    }

    @Test
    public void expiredDownloadIsRemovedAtStart() throws IOException {
        paidFor(2, 1, 300);
        File kept = keep(openClass(subscribed(), "Double entry"), 3);
        // six months on: the part's expiry date has passed
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("kce.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE lesson_parts SET file_date_expire = ? WHERE server_id = 3", new Object[]{System.currentTimeMillis() - DAY});
        db.close();
        // A new start of MainActivity must notice the expiry and remove both the file and its row.
        start(MainActivity.class);
        assertFalse(kept.exists());
        assertNull(kept(3));
    }

    // ---- helpers ----

    /** Pays for an item as the college would: an order posted to the backend, marked paid in its store. */
    private void paidFor(int type, int id, int amount) throws IOException {
        JsonObject login = new JsonObject();
        login.addProperty("username", EMAIL);
        login.addProperty("password", PASSWORD);
        login.addProperty("account_imei", DEVICE);
        // This login also binds the account to DEVICE, which the video requests later have to
        // match.
        String token = call("/login", login, null).get("access_token").getAsString();
        // Builds an order for exam 1 holding one item. The amount is added separately, and the
        // backend checks it against the item prices.
        JsonObject order = JsonParser.parseString("{\"exam_id\":1,\"order_items\":[{\"item_id\":" + id
                + ",\"item_type\":" + type + "}]}").getAsJsonObject();
        order.addProperty("amount", amount);
        call("/orders", order, token);
        // The backend leaves new orders PENDING. Marking the first stored order COMPLETED makes
        // its subscriptions and the video gate count it.
        backend.store.orders.get(0).status = "COMPLETED";
    }

    private JsonObject call(String path, JsonObject body, String token) throws IOException {
        // Paths are relative to /api/v2. Every call is a POST with a JSON body, and the bearer
        // header is sent only when a token is given.
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.url() + "/api/v2" + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        if (token != null) connection.setRequestProperty("Authorization", "Bearer " + token);
        connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // An error status makes getInputStream throw an IOException, so a rejected call fails the
        // test instead of returning a body.
        return JsonParser.parseReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Logs in and waits until the app has learnt the account's subscriptions. */
    private MainActivity subscribed() {
        MainActivity main = logIn();
        UserLocalStore store = new UserLocalStore(app);
        // The app has learnt the subscriptions once any of the section, unit or lesson id lists is
        // non-empty.
        waitFor("the subscriptions", () -> store.getSectionIds().size() + store.getUnitIds().size() + store.getLessonIds().size() > 0);
        return main;
    }

    /** Main's Search tab lists the catalogue the app stored; a tap on the class opens the player on it. */
    private VideoPlayerActivity openClass(MainActivity main, String classTitle) {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_browse);
        // The catalogue arrives in the background, so the test waits until the class title shows
        // in the Search tab.
        waitFor(classTitle + " in the catalogue", () -> find(tab(main, SearchFragment.class), classTitle) != null);
        forgetStarted();
        click(find(tab(main, SearchFragment.class), classTitle));
        return next(VideoPlayerActivity.class);
    }

    private void tapPart(VideoPlayerActivity player, String title) {
        click(find(player.findViewById(R.id.lesson_classes), title));
        settle();
    }

    /** Opens "Double entry" while offline and presses "download" on it. */
    private VideoPlayerActivity keepOffline(MainActivity main) {
        goOffline();
        VideoPlayerActivity player = openClass(main, "Double entry");
        player.findViewById(R.id.download).performClick();
        return player;
    }

    /** Presses "download" while the part streams and waits until the app keeps it. */
    private File keep(VideoPlayerActivity player, int partId) {
        player.findViewById(R.id.download).performClick();
        // Keeping runs in the background, so the test polls until a status-2 row for the part
        // exists.
        waitFor("part " + partId + " to be kept", () -> kept(partId) != null);
        settle();
        return new File(kept(partId).getLocalUrl());
    }

    private Download kept(int partId) {
        for (Download download : new CreateDB(app).getDownloads()) {
            // Only rows with download status 2 count as kept, so rows still in progress are
            // skipped.
            if (download.getServerId() == partId && download.getDownloadStatus() == 2) return download;
        }
        return null;
    }

    private File temp(int partId) {
        // The path where a streamed part is written, for example files/temp/3.mp4 for part 3.
        return new File(app.getFilesDir(), "temp/" + partId + ".mp4");
    }

    private boolean sent(Constants action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.getValue().equals(intent.getAction())) return true;
        }
        return false;
    }

    /** The file the player's video view was given. */
    private static String playing(VideoPlayerActivity player) {
        AndExoPlayerView view = player.findViewById(R.id.andExoPlayerView);
        // The first child of the AndExoPlayerView is read as a VideoView, and its shadow reports
        // the path it was given, or null if none.
        return shadowOf((VideoView) view.getChildAt(0)).getVideoPath();
    }

    /** Clicks the view, or the nearest of its parents that takes clicks. */
    private static void click(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        // Runs the main looper's posted work so the click's effects are visible before the caller
        // asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        // Searches depth first in child order and returns the first visible TextView whose text
        // matches exactly. Hidden views and all their children are skipped.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
