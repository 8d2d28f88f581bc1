/*
 * Walks the catalogue screens against the harness backend: Home's course list, a course's
 * sections, a section's units, a unit's lessons and classes, lesson notes, the Search tab and
 * Home's recently played classes. Tests log in, follow taps with next(), wait on list counts with
 * count(), and assert on row texts, colours, icons, highlighted search matches and the intents
 * that start the player. Several tests then go offline or log out to check that the screens fall
 * back to what they stored locally. Downloads are checked through Robolectric's content resolver:
 * saveNextTo() decides where the next MediaStore insert writes, and downloadAndOpen() reads that
 * insert back.
 */
package com.dorrino.college;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrino.college.common.UserLocalStore;
import com.dorrino.college.model.Lesson;
import com.dorrino.college.view.HomeFragment;
import com.dorrino.college.view.MainActivity;
import com.dorrino.college.view.SearchFragment;
import com.dorrino.college.view.SelectCourseActivity;
import com.dorrino.college.view.VideoPlayerActivity;
import com.dorrino.college.view.ViewCourseActivity;
import com.dorrino.college.view.ViewNotesActivity;
import com.dorrino.college.view.ViewSectionActivity;
import com.dorrino.college.view.ViewUnitActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import backend.Store;

/** Browsing the catalogue from Home down to a unit's lessons, notes, the Search tab and Home's recent classes. */
public class CatalogueTest extends JobHarness {

    /**
     * The two seeded courses show the icon matching their code. A course added to the backend seed
     * appears after a pull, and all three are kept in the local CreateDB store.
     */
    @Test
    public void homeStoresAndListsTheCoursesOnStartAndOnPull() {
        MainActivity main = logIn();
        RecyclerView courses = main.findViewById(R.id.courses);
        waitFor("the courses", () -> count(courses) == 2);
        assertEquals(R.drawable.cpa, icon(row(courses, 0)));
        assertEquals(R.drawable.cifa, icon(row(courses, 1)));

        JsonObject course = new JsonObject();
        course.addProperty("id", 3);
        course.addProperty("course_name", "Certified Secretaries");
        course.addProperty("course_code", "CS");
        backend.store.seed.getAsJsonArray("courses").add(course);
        pull(main.findViewById(R.id.swipeContainer));
        waitFor("the new course", () -> count(courses) == 3);
        assertTrue(texts(row(courses, 2)).contains("Certified Secretaries"));
        assertEquals(R.drawable.cs, icon(row(courses, 2)));
        assertEquals(3, new com.dorrino.college.model.CreateDB(app).getCourses().size());
    }

    @Test
    public void anOlderVersionsDatabaseGetsTheNewColumnsAndStoresTheCatalogue() {
        // Opening the database creates kce.db at the current schema. The test then rewrites it
        // into an older shape.
        new com.dorrino.college.model.CreateDB(app).getCourses();
        // the tables as they were before the columns that the upgrades add, at version 5
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("kce.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Each entry names a table followed by the columns dropped from its CREATE statement.
        String[][] added = {{"sections", "section_price", "section_price_id"}, {"units", "unit_sections", "unit_courses"},
                {"lessons", "lesson_order", "lesson_units"}, {"l_classes", "class_order", "file_parts"}};
        for (String[] table : added) {
            Cursor c = db.rawQuery("SELECT sql FROM sqlite_master WHERE name = ?", new String[]{table[0]});
            c.moveToFirst();
            String sql = c.getString(0);
            c.close();
            // Removes each listed column definition, with its leading comma and any size. For
            // example, ", section_price INTEGER" or a typed column with "(255)" both go.
            for (int i = 1; i < table.length; i++) sql = sql.replaceAll(",\\s*" + table[i] + " [A-Z]+(\\(\\d+\\))?", "");
            db.execSQL("DROP TABLE " + table[0]);
            db.execSQL(sql);
        }
        // Setting the version to 5 makes the next open of the database run its upgrade path, which
        // must add the columns back for the section's units to be stored and shown.
        db.setVersion(5);
        db.close();

        ViewSectionActivity section = openSection();
        assertTrue(texts(row(section.findViewById(R.id.dynamic_list), 0)).startsWith("1.\nFinancial Accounting\nKSH.1200\n"));
    }

    /**
     * Home still lists the two stored courses after logging out and after an offline pull.
     * Offline, the error view appears, but the list is kept.
     */
    @Test
    public void homeKeepsTheStoredCoursesLoggedOutAndOffline() {
        MainActivity main = logIn();
        waitFor("the courses", () -> count(main.findViewById(R.id.courses)) == 2);
        new UserLocalStore(app).setUserLoggedIn(false);

        // tab() gives the view of the Home fragment in the freshly started MainActivity.
        View home = tab(start(MainActivity.class), HomeFragment.class);
        settle();
        RecyclerView courses = home.findViewById(R.id.courses);
        assertEquals(2, count(courses));
        assertEquals(View.GONE, home.findViewById(R.id.error).getVisibility());

        goOffline();
        pull(home.findViewById(R.id.swipeContainer));
        settle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.error).getVisibility());
        assertEquals(2, count(courses));
    }

    /**
     * With section 1 paid through subscribe(), its price shows green and section 2's shows red.
     * Each course row opens a course screen titled with the course's name.
     */
    @Test
    public void selectCourseListsSectionsGreenWhenSubscribed() {
        subscribe(3, 1);
        MainActivity main = logIn();
        waitFor("the courses", () -> count(main.findViewById(R.id.courses)) == 2);
        forgetStarted();
        // Earlier started intents are cleared so that next() finds the select screen started by
        // the offline button.
        main.findViewById(R.id.offline).performClick();
        SelectCourseActivity select = next(SelectCourseActivity.class);
        RecyclerView courses = select.findViewById(R.id.dynamic_list);
        assertEquals(2, count(courses));
        row(courses, 1).performClick();
        assertEquals("Certified Investment and Financial Analysts", next(ViewCourseActivity.class).getSupportActionBar().getTitle());

        row(courses, 0).performClick();
        ViewCourseActivity course = next(ViewCourseActivity.class);
        RecyclerView sections = course.findViewById(R.id.dynamic_list);
        assertTrue(texts(row(sections, 0)).startsWith("1.\nCPA Foundation\nKSH.3000\n"));
        assertTrue(texts(row(sections, 1)).startsWith("2.\nCPA Intermediate\nKSH.4000\n"));
        int green = app.getColor(R.color.mpesaGreen), red = app.getColor(R.color.redColor);
        assertEquals(green, ((TextView) row(sections, 0).findViewById(R.id.price)).getCurrentTextColor());
        assertEquals(red, ((TextView) row(sections, 1).findViewById(R.id.price)).getCurrentTextColor());
        row(sections, 1).performClick();
        assertEquals("CPA Intermediate", next(ViewSectionActivity.class).getSupportActionBar().getTitle());
    }

    /**
     * An upper-case query still matches Business Law. The highlight covers the text as it is
     * written in the name ("Law"), not the query.
     */
    @Test
    public void sectionStoresItsUnitsFiltersThemAndOpensTheOneTapped() {
        ViewSectionActivity section = openSection();
        RecyclerView units = section.findViewById(R.id.dynamic_list);
        assertTrue(texts(row(units, 0)).startsWith("1.\nFinancial Accounting\nKSH.1200\nFinancial Accounting summary\n"));
        assertTrue(texts(row(units, 1)).startsWith("2.\nBusiness Law\nKSH.1000\nBusiness Law handout\n"));

        search(section, "LAW");
        assertEquals(1, count(units));
        assertHighlighted("Law", row(units, 0).findViewById(R.id.name));
        row(units, 0).performClick();
        assertEquals("Business Law", next(ViewUnitActivity.class).getSupportActionBar().getTitle());

        // stored: offline, the section lists them again
        goOffline();
        ViewSectionActivity again = start(ViewSectionActivity.class, section.getIntent());
        assertEquals(2, count(again.findViewById(R.id.dynamic_list)));
    }

    /**
     * Lesson rows list their classes. The second class view opens the player on lesson 1, class 2,
     * and Watch opens class 0. The lesson's notes button opens the notes screen for that lesson.
     */
    @Test
    public void unitListsLessonsWithClassesThatOpenThePlayerAndNotes() {
        ViewSectionActivity section = openSection();
        row(section.findViewById(R.id.dynamic_list), 0).findViewById(R.id.view_unit).performClick();
        ViewUnitActivity unit = next(ViewUnitActivity.class);
        RecyclerView lessons = unit.findViewById(R.id.dynamic_list);
        waitFor("the lessons", () -> count(lessons) == 2);
        View first = row(lessons, 0);
        assertTrue(texts(first).startsWith("1.\nIntroduction to Accounting\nWhat accounting is\nDouble entry\n"));
        assertTrue(texts(row(lessons, 1)).startsWith("2.\nThe Trial Balance\nPreparing a trial balance\n"));

        ((ViewGroup) first.findViewById(R.id.lesson_files)).getChildAt(1).performClick();
        assertPlayer(1, 2);
        first.findViewById(R.id.watch).performClick();
        assertPlayer(1, 0);
        first.findViewById(R.id.notes).performClick();
        ViewNotesActivity notes = next(ViewNotesActivity.class);
        assertTrue(texts(notes).contains("Introduction to Accounting notes"));

        // stored: offline, the unit lists them again and says it is offline
        goOffline();
        ViewUnitActivity again = start(ViewUnitActivity.class, unit.getIntent());
        assertEquals(2, count(again.findViewById(R.id.dynamic_list)));
        assertEquals(View.VISIBLE, again.findViewById(R.id.error).getVisibility());
    }

    @Test
    public void unitAndLessonNotesDownloadToDownloadsAndOpen() {
        // Giving note 1 a docx extension checks that the saved name and MIME type follow the
        // note's extension.
        backend.store.seed.getAsJsonArray("lesson_notes").get(1).getAsJsonObject().addProperty("file_extension", "docx");
        ViewSectionActivity section = openSection();
        View note = ((ViewGroup) row(section.findViewById(R.id.dynamic_list), 1).findViewById(R.id.unit_notes)).getChildAt(0);
        note.performClick();
        // OK on the explanation dialog asks for the permission, and grantRequested() grants it,
        // after which the screen's toast asks for a retry.
        clickInDialog(R.id.ok);
        grantRequested(section);
        assertEquals("All good! Try downloading the file now.", toast());
        downloadAndOpen(section, note, "KCE NOTES- Business Law handout.pdf", "application/pdf");

        ViewNotesActivity notes = openNotes(3);
        downloadAndOpen(notes, row(notes.findViewById(R.id.dynamic_list), 0), "KCE NOTES- Law of Contract notes.docx",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        // write is granted: the screen asks for read too, and OK on its dialog asks the system
        Dialog asked = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.permission_text) != null) asked = dialog;
        }
        asked.findViewById(R.id.ok).performClick();
        assertEquals(android.Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(notes).getLastRequestedPermission().requestedPermissions[0]);

        // a full storage: the download says it failed, and nothing offers to open it
        saveNextTo(new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("No space left on device");
            }
        });
        row(notes.findViewById(R.id.dynamic_list), 0).performClick();
        // The wait ends as soon as the failure toast shows. The settle then lets any later toast
        // appear, so the assert proves that the failure is the last one shown.
        waitFor("the failure", () -> toast().equals("Error downloading your notes, try later"));
        settle();
        assertEquals("Error downloading your notes, try later", toast());
    }

    /**
     * Lesson 2 has no notes, and a notes screen started without a lesson reloads nothing on a
     * pull. Lesson 1's note is refused by the backend, with the message shown as both a toast and
     * the error text. Offline, a tap says No Connection.
     */
    @Test
    public void notesShowTheEmptyMessageAndTheBackendsRefusal() {
        ViewNotesActivity none = openNotes(2);
        assertEquals(0, count(none.findViewById(R.id.dynamic_list)));
        assertTrue(texts(none).contains("No notes for this lesson!"));

        // a pull on the screen opened with no lesson reloads nothing
        ViewNotesActivity bare = start(ViewNotesActivity.class);
        pull(bare.findViewById(R.id.swipeContainer));
        assertEquals(0, count(bare.findViewById(R.id.dynamic_list)));

        ViewNotesActivity paid = openNotes(1);
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        assertFalse(texts(paid).contains("No notes for this lesson!"));
        row(paid.findViewById(R.id.dynamic_list), 0).performClick();
        waitFor("the refusal", () -> paid.findViewById(R.id.error).getVisibility() == View.VISIBLE);
        assertEquals("Subscribe to this lesson to download its notes", toast());
        assertEquals("Subscribe to this lesson to download its notes", ((TextView) paid.findViewById(R.id.error)).getText().toString());

        goOffline();
        row(paid.findViewById(R.id.dynamic_list), 0).performClick();
        assertEquals("No Connection", toast());
        ViewNotesActivity offline = start(ViewNotesActivity.class, none.getIntent());
        assertTrue(texts(offline).contains("No Internet Connection"));
    }

    @Test
    public void searchTabListsMatchesThatOpenWhatTheyStandFor() {
        MainActivity main = logIn();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_browse);
        View tab = tab(main, SearchFragment.class);
        RecyclerView results = tab.findViewById(R.id.dynamic_list);
        // The Search tab is ready once its catalogue list holds 15 entries.
        waitFor("the catalogue", () -> count(results) == 15);

        search(main, "law");
        assertEquals(2, count(results));
        // Each result shows its kind in the third line. The class result opens the player on
        // lesson 3, class 0, and the unit result opens the unit screen.
        assertTrue(texts(row(results, 0)).startsWith("Business Law\nLaw of Contract\n(1 Class)"));
        assertTrue(texts(row(results, 1)).startsWith("CPA\nBusiness Law\n(1 Lesson)"));
        assertHighlighted("Law", row(results, 1).findViewById(R.id.title_two));
        row(results, 0).performClick();
        assertPlayer(3, 0);
        row(results, 1).performClick();
        assertEquals("Business Law", next(ViewUnitActivity.class).getSupportActionBar().getTitle());

        search(main, "double");
        assertEquals(1, count(results));
        row(results, 0).performClick();
        assertPlayer(1, 2);

        // A query with no match empties the list and shows the empty text.
        search(main, "astronomy");
        assertEquals(0, count(results));
        assertTrue(texts(tab.findViewById(R.id.empty_list)).contains("You have no items"));
    }

    /**
     * Playing a class stores it as playing, and a new Home lists it under recent classes. Section
     * 1 is paid, so the player opened from there hides its Buy button.
     */
    @Test
    public void homeListsTheClassesPlayedAndOpensThemAgain() {
        subscribe(3, 1);
        MainActivity main = logIn();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_browse);
        RecyclerView results = tab(main, SearchFragment.class).findViewById(R.id.dynamic_list);
        waitFor("the catalogue", () -> count(results) == 15);
        search(main, "double");
        row(results, 0).performClick();
        next(VideoPlayerActivity.class);
        // The player has started its class once the playing preference is non-empty.
        waitFor("the class to play", () -> !prefs().getString("playing", "").isEmpty());

        MainActivity again = start(MainActivity.class);
        RecyclerView recent = again.findViewById(R.id.lessons);
        assertEquals(1, count(recent));
        assertTrue(texts(row(recent, 0)).startsWith("Introduction to Accounting\nDouble entry\n10 : 00\n"));
        forgetStarted();
        row(recent, 0).performClick();
        // a class of the section paid for plays from here as from its unit
        VideoPlayerActivity player = next(VideoPlayerActivity.class);
        settle();
        assertEquals("Double entry", ((TextView) player.findViewById(R.id.class_title)).getText().toString());
        assertEquals(View.GONE, player.findViewById(R.id.buy_video).getVisibility());
    }

    // ---- helpers ----

    /** Logs in and opens section 1 from Home, waiting for its units to load. */
    private ViewSectionActivity openSection() {
        // Waits for both courses before tapping, so row 0 is course 1. It also waits for both
        // units, so callers can use rows 0 and 1 at once.
        MainActivity main = logIn();
        RecyclerView courses = main.findViewById(R.id.courses);
        waitFor("the courses", () -> count(courses) == 2);
        forgetStarted();
        row(courses, 0).performClick();
        row(next(ViewCourseActivity.class).findViewById(R.id.dynamic_list), 0).performClick();
        ViewSectionActivity section = next(ViewSectionActivity.class);
        waitFor("the units", () -> count(section.findViewById(R.id.dynamic_list)) == 2);
        return section;
    }

    /** Logs in, lets the Search tab store the catalogue, and opens the notes of that lesson. */
    private ViewNotesActivity openNotes(int lessonId) {
        // Logs in only once per test and waits for the Search tab's 15 entries, so later calls
        // reuse that session.
        if (!new UserLocalStore(app).isUserLoggedIn()) {
            MainActivity main = logIn();
            waitFor("the catalogue", () -> count(tab(main, SearchFragment.class).findViewById(R.id.dynamic_list)) == 15);
        }
        Lesson lesson = new Lesson();
        lesson.setServerId(lessonId);
        // The lesson carries only its server id, which is what the notes screen is given.
        return start(ViewNotesActivity.class, new Intent(app, ViewNotesActivity.class).putExtra("lesson", lesson));
    }

    /** Has the next file the app saves to Downloads written to the stream, and returns the uri it gets. */
    private Uri saveNextTo(OutputStream stream) {
        // The next insert gets the id equal to the current insert count plus 1. For example, after
        // two inserts it gets 3, and the uri ends in /3. Writes to that uri go to the given
        // stream.
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        int id = resolver.getInsertStatements().size() + 1;
        resolver.setNextDatabaseIdForInserts(id);
        Uri uri = Uri.withAppendedPath(MediaStore.Files.getContentUri("external"), "" + id);
        resolver.registerOutputStream(uri, stream);
        return uri;
    }

    /**
     * A download writes a PDF body to the registered stream, inserts a row under Download named
     * after the note, and offers to open it. Confirming the offer starts a view intent for the
     * same uri with the note's MIME type.
     */
    private void downloadAndOpen(Activity activity, View note, String fileName, String mime) {
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        Uri uri = saveNextTo(saved);
        note.performClick();
        waitFor("the download", () -> saved.size() > 0);
        settle();
        assertEquals("Notes successfully downloaded", toast());
        assertTrue(saved.toString().startsWith("%PDF"));
        ContentValues values = shadowOf(app.getContentResolver()).getInsertStatements()
                .get(Integer.parseInt(uri.getLastPathSegment()) - 1).getContentValues();
        assertEquals("Download", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals(fileName, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        forgetStarted();
        clickInDialog(R.id.confirm_button);
        // The started intent carries the view intent under EXTRA_INTENT, as a chooser does.
        Intent view = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(uri, view.getData());
        assertEquals(mime, view.getType());
    }

    /**
     * Reads the next started intent, so earlier starts must already be consumed. Every class
     * opened here starts at part 0.
     */
    private void assertPlayer(int lessonId, int classId) {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("the player was not started", started);
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(lessonId, ((Lesson) started.getSerializableExtra("lesson")).getServerId());
        assertEquals(classId, started.getIntExtra("classId", -1));
        assertEquals(0, started.getIntExtra("partId", -1));
    }

    /** Makes the student's subscription to an item (1 unit, 2 lesson, 3 section) paid, as only test code may. */
    private void subscribe(int type, int id) {
        // The order gets the id of the account whose email is EMAIL. If several match, the last
        // one wins.
        Store.Order order = new Store.Order();
        Store.OrderItem item = new Store.OrderItem();
        item.itemType = type;
        item.itemId = id;
        order.items.add(item);
        order.status = "COMPLETED";
        for (Store.Account account : backend.store.accounts) {
            if (account.email.equals(EMAIL)) order.accountId = account.id;
        }
        backend.store.orders.add(order);
    }

    /**
     * Returns -1 while no adapter is set, so waiting for a count of 0 or more cannot pass before
     * the list is bound.
     */
    private static int count(RecyclerView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /**
     * Waits until the adapter position has a view holder, then returns that holder's row view.
     */
    private View row(RecyclerView list, int position) {
        waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int icon(View row) {
        // Compares the drawable resource the icon was created from, not its pixels.
        return shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Checks only the first TextAppearanceSpan. Its range must cover exactly the expected text.
     */
    private static void assertHighlighted(String text, TextView view) {
        Spanned title = (Spanned) view.getText();
        TextAppearanceSpan span = title.getSpans(0, title.length(), TextAppearanceSpan.class)[0];
        assertEquals(text, title.subSequence(title.getSpanStart(span), title.getSpanEnd(span)).toString());
    }
}
