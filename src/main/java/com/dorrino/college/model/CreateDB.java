/*
 * Keeps a local SQLite copy of a course catalogue (courses, sections, units, lessons, classes,
 * class parts, and unit and lesson notes) in step with lists passed in by callers, and serves that
 * copy back as model objects for screens, downloads and search. Most public methods open the
 * shared writable handle through the nested helper, do their work, then call close(). The private
 * lookups and eager loaders instead expect the caller to hold the handle open. Writes upsert by
 * server id: a row whose server id is already stored is updated through its local _id, any other
 * row is inserted, and rows the incoming list no longer names can then be deleted. Rows in the
 * class parts table carry a download status and an expiry, which the cleanup methods use to clear
 * local urls and remove files.
 */
package com.dorrino.college.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.dorrino.college.common.UserFunctions;
import com.dorrino.college.data.SyllabusRepository;
import com.dorrino.college.view.ViewSectionActivity;
import com.dorrino.college.view.ViewUnitActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Data-access object for the catalogue tables. An instance is stateful: open() stores a handle in
 * ourDatabase, and every query method reads that field. Two methods on the same instance therefore
 * share one handle, and one method's close() ends it for the other.
 */
public class CreateDB {

    /**
     * Handle set by open() and used by every query. It stays null if open() has never run or
     * getWritableDatabase failed, in which case the queries throw and each method's catch takes
     * over.
     */
    SQLiteDatabase ourDatabase;
    /**
     * Helper built once in the constructor. It owns the schema and hands out the writable database
     * each time open() is called.
     */
    DbHelper ourHelper;

    /**
     * Static, so every instance shares the Context passed to the most recently constructed
     * CreateDB. The insert methods use it for progress updates and error toasts.
     */
    static Context context;

    /**
     * Any exception while building the helper is swallowed. In that case ourHelper stays null,
     * open() then fails quietly, and the later queries fall into their own catch blocks.
     */
    public CreateDB(Context context) {
        try {
            ourHelper = new DbHelper(context);
            CreateDB.context = context;
        } catch (Exception e) {
        }
    }

    /**
     * Fetches the writable database into ourDatabase. Callers pair it with close(), and the insert
     * methods call it several times within one run, once per phase. A failure leaves the previous
     * value of ourDatabase in place and reports nothing.
     */
    public void open() {
        try {
            ourDatabase = ourHelper.getWritableDatabase();

        } catch (Exception e) {

        }

    }

    /**
     * Tries to end the current transaction on the handle and then close it. Any exception from
     * either step is swallowed, so callers never see a failure here. The null check covers the
     * case where open() was never reached.
     */
    public void close() {
        try {
            if (ourDatabase != null) {
                ourDatabase.endTransaction();
                ourDatabase.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the local _id of the row in tableName whose server_id equals recordId, or 0 when no
     * such row exists or the query throws. It opens and closes the database on its own, so it must
     * not be called while a transaction is in progress. The insert methods that hold a transaction
     * use isServerRecordAvailableOpen instead.
     */
    private int isServerRecordAvailable(int recordId, String tableName) {

        int resId = 0;
        try {
            open();
            // The id is concatenated into the SQL. Only an int can reach it here, so the WHERE
            // clause is always a numeric comparison.
            Cursor c = ourDatabase.rawQuery("SELECT " + DbHelper.UID + "  FROM " + tableName + "  WHERE  " + DbHelper.SERVER_ID + "=" + recordId, null);

            // The unique index on server_id allows at most one match, so reading only the first
            // row is enough. Local _id values start at 1 (AUTOINCREMENT), which lets callers treat
            // 0 as "not stored".
            if (c != null && c.moveToNext()) {

                resId = c.getInt(0);
            }


        } catch (Exception e) {
            // Closes on failure and reports "not stored", which makes the caller insert instead of
            // update.
            close();
            return 0;


        }
        close();

        return resId;

    }

    /**
     * Same lookup as isServerRecordAvailable, but it neither opens nor closes the handle. This
     * lets the batch insert methods call it inside their transaction without ending it. The caller
     * must already have called open(). Errors are swallowed and give 0.
     */
    private int isServerRecordAvailableOpen(int recordId, String tableName) {

        int resId = 0;
        try {
            // Runs on whichever connection ourDatabase holds, so inside a batch it sees rows
            // inserted earlier in the same transaction.
            Cursor c = ourDatabase.rawQuery("SELECT " + DbHelper.UID + "  FROM " + tableName + "  WHERE  " + DbHelper.SERVER_ID + "=" + recordId, null);

            if (c != null && c.moveToNext()) {

                resId = c.getInt(0);
            }


        } catch (Exception e) {


        }

        return resId;

    }

    /**
     * Reads the stored local file path of the class part with this server id, or returns null when
     * there is no row or the query fails. It opens and closes the database itself.
     * updateDownloadStatus calls it before clearing the path; updateLessonFileStatus calls it
     * after its update.
     */
    private String getDownloadLocalUrl(int recordId) {

        String localUrl = null;
        try {
            open();
            Cursor c = ourDatabase.rawQuery("SELECT " + DbHelper.FILE_LOCAL_URL + "  FROM " + DbHelper.PARTS_TABLE + "  WHERE  " + DbHelper.SERVER_ID + "=" + recordId, null);

            if (c != null && c.moveToNext()) {

                localUrl = c.getString(0);
            }


        } catch (Exception e) {
            close();
            return null;


        }
        close();

        return localUrl;

    }

    /**
     * Scans class parts whose status is 1 or 2 and whose expiry is earlier than now. For each one
     * it resets the status to 0, blanks the local url and deletes the file. Rows with a NULL
     * expiry never match the < comparison, so they are never expired here.
     */
    public void deleteExpiredDownloads() {
        try {
            //Get current date as a long value
            long currentDateLong = UserFunctions.getCurrentDateLong();
            Log.e("LONG COMAPRE=", "==" + currentDateLong);

            open();
            // Example: with now = 1000, a part with status 2 and expiry 900 is selected, while one
            // with expiry 1200 or status 0 is not. The select returns _id first and the url
            // second, which is why the loop reads columns 0 and 1.
            Cursor c = ourDatabase.rawQuery("SELECT " + DbHelper.UID + "," + DbHelper.FILE_LOCAL_URL + "  FROM " + DbHelper.PARTS_TABLE + "  WHERE  " + DbHelper.FILE_DOWNLOAD_STATUS + " IN(1,2) AND " + DbHelper.FILE_DATE_EXPIRE + "<" + currentDateLong, null);

            if (c != null) {
                while (c.moveToNext()) {
                    //proceed to delete
                    try {
                        //Reset download status to 0 and clear the local url
                        ContentValues entry = new ContentValues();
                        // Status 0 together with an empty url is the same reset state that
                        // updateDownloadStatus writes for update 0. getDownloads then stops
                        // listing the part.
                        entry.put(DbHelper.FILE_DOWNLOAD_STATUS, 0);
                        entry.put(DbHelper.FILE_LOCAL_URL, "");

                        // updateServerRecord opens and closes the database itself while this
                        // cursor is still being read. Its where clause uses _id, so passing column
                        // 0 (the local id) is correct here.
                        updateServerRecord(c.getInt(0), entry, DbHelper.PARTS_TABLE);
                        // The file is deleted after the row update. A failure in either step is
                        // logged, and the loop moves on to the next expired part.
                        UserFunctions.deleteFile(c.getString(1));

                    } catch (Exception e) {
                        Log.e("ERROR PREV=", "==" + e.getMessage());
                    }
                }
            }


        } catch (Exception e) {
            close();


        }
        close();
    }

    /**
     * Upserts each LessonFile into the classes table inside a single transaction, then, when
     * isVisibleSection is true, deletes stored classes of the same lessons that the list no longer
     * contains. It always finishes by asking SyllabusRepository to refresh progress, on failure
     * too. An empty list inserts nothing and, through the NOT IN(null) clause, deletes nothing.
     */
    public void insertLessonFiles(List<LessonFile> files, boolean isVisibleSection) {
        int totalRows = 0;

        try {
            open();
            // One transaction around the whole batch keeps the per-row statements from each
            // committing separately. It also means the existence checks must use the Open variant,
            // because the other variant would close the connection mid-batch.
            ourDatabase.beginTransaction();

            // Compiled once and reused for every row. The 15 placeholders match the 15 columns in
            // order. The local url is bound only on insert, so an update never overwrites a
            // downloaded file's path.
            SQLiteStatement stmt = ourDatabase.compileStatement("insert into "

                    + DbHelper.L_CLASSES_TABLE + " (" + DbHelper.SERVER_ID + "," + DbHelper.FILE_TITLE + "," + DbHelper.FILE_LESSON_ID + "," + DbHelper.FILE_DURATION + "," +
                    DbHelper.FILE_SIZE + "," + DbHelper.FILE_EXTENSION + "," + DbHelper.FILE_MIME + "," + DbHelper.FILE_THUMBNAIL_URL + "," +
                    DbHelper.FILE_LOCAL_THUMBNAIL + "," + DbHelper.FILE_DESCRIPTION + "," +
                    DbHelper.FILE_VIEWS_COUNT + "," + DbHelper.FILE_IS_FREE + ","
                    + DbHelper.FILE_ORDER + "," + DbHelper.FILE_PARTS + ","
                    + DbHelper.FILE_LOCAL_URL + ") values (?, ?, ?, ?,?,?, ?, ?, ?,?,?, ?, ?, ?,?);");


            // The update statement lists 14 columns, plus the _id in the 15th placeholder.
            // Download status, local url, expiry and viewed flag are left untouched, so state
            // written by the download code survives a re-sync.
            SQLiteStatement uStmt = ourDatabase.compileStatement("update "

                    + DbHelper.L_CLASSES_TABLE + " SET " + DbHelper.SERVER_ID + "=?," + DbHelper.FILE_TITLE + "=?," + DbHelper.FILE_LESSON_ID + "=?," + DbHelper.FILE_DURATION + "=?," +
                    DbHelper.FILE_SIZE + "=?," + DbHelper.FILE_EXTENSION + "=?," + DbHelper.FILE_MIME + "=?," + DbHelper.FILE_THUMBNAIL_URL + "=?," +
                    DbHelper.FILE_LOCAL_THUMBNAIL + "=?," + DbHelper.FILE_DESCRIPTION + "=?," +
                    DbHelper.FILE_VIEWS_COUNT + "=?," +
                    DbHelper.FILE_IS_FREE + "=?," + DbHelper.FILE_ORDER + "=?," + DbHelper.FILE_PARTS + "=? WHERE " + DbHelper.UID + "= ? ;");

            int resId = 0;
            String avoidServerId = null;
            String lessonIds = null;
            for (LessonFile file : files) {
                try {
                    // A positive result is the local _id of the existing row. The server id itself
                    // cannot be used as the key, because the update also rewrites server_id.
                    resId = isServerRecordAvailableOpen(file.getServerId(), DbHelper.L_CLASSES_TABLE);
                    // Choosing update over insert matters because of the unique index on
                    // server_id: inserting a second row with the same server id would throw, and
                    // the row would then be skipped.
                    if (resId > 0) {
                        uStmt.bindLong(1, file.getServerId());
                        uStmt.bindString(2, file.getTitle());
                        uStmt.bindLong(3, file.getLessonId());
                        uStmt.bindLong(4, file.getDuration());
                        uStmt.bindLong(5, file.getFileSizeInt());
                        uStmt.bindString(6, file.getExtension());
                        uStmt.bindString(7, file.getMimeType());
                        uStmt.bindString(8, file.getFileThumbnail());
                        uStmt.bindString(9, file.getLocalThumbnail());
                        uStmt.bindString(10, file.getDescription());
                        uStmt.bindLong(11, file.getViewCount());
                        uStmt.bindLong(12, file.getFree());
                        uStmt.bindLong(13, file.getClassOrder());
                        uStmt.bindLong(14, file.getParts());

                        // The 15th placeholder is the WHERE _id, bound to the local id that the
                        // lookup returned.
                        uStmt.bindLong(15, resId);

                        uStmt.executeUpdateDelete();

                        // clearBindings resets every placeholder before the next row, so no value
                        // from this file can reach the next one if a later bind throws part way.
                        uStmt.clearBindings();
                    } else {
                        stmt.bindLong(1, file.getServerId());
                        stmt.bindString(2, file.getTitle());
                        stmt.bindLong(3, file.getLessonId());
                        stmt.bindLong(4, file.getDuration());
                        stmt.bindLong(5, file.getFileSizeInt());
                        stmt.bindString(6, file.getExtension());
                        stmt.bindString(7, file.getMimeType());
                        stmt.bindString(8, file.getFileThumbnail());
                        stmt.bindString(9, file.getLocalThumbnail());
                        stmt.bindString(10, file.getDescription());
                        stmt.bindLong(11, file.getViewCount());
                        stmt.bindLong(12, file.getFree());
                        stmt.bindLong(13, file.getClassOrder());
                        stmt.bindLong(14, file.getParts());
                        stmt.bindString(15, file.getLocalUrl());
                        stmt.executeInsert();

                        stmt.clearBindings();
                    }

                    // Builds the comma list used by the cleanup delete. Example: server ids 4, 9,
                    // 12 give "4,9,12". A row whose bind or execute throws is skipped before this
                    // line, so its id is left out of the list.
                    avoidServerId = avoidServerId == null ? "" + file.getServerId() : avoidServerId + "," + file.getServerId();
                    lessonIds = lessonIds == null ? "" + file.getLessonId() : lessonIds + "," + file.getLessonId();

                } catch (Exception eX) {
                    Log.e("INEER SQL error", "Cant help=" + eX.getMessage());
                }
            }

            // Only rows that executed are committed. Per-row failures were caught inside the loop,
            // so they do not roll back the rest of the batch.
            ourDatabase.setTransactionSuccessful();
            ourDatabase.endTransaction();

            close();

            //Delete Removed Rows
            if (isVisibleSection) {
                try {
                    Log.e("DELET START", "==" + avoidServerId);
                    open();
                    // Example: avoidServerId "4,9" and lessonIds "3,3" delete every class of
                    // lesson 3 except server ids 4 and 9. Classes of lessons absent from this list
                    // are kept. When the list was empty, both values are the text null, and NOT
                    // IN(null) matches no row.
                    totalRows = ourDatabase.delete(DbHelper.L_CLASSES_TABLE, DbHelper.SERVER_ID + " NOT IN(" + avoidServerId + ") AND " + DbHelper.FILE_LESSON_ID + " IN(" + lessonIds + ") " + " ", null);
                    Log.e("ROWS DELETED", "==" + totalRows);

                    close();
                } catch (Exception eff) {
                    close();
                    Log.e("Error LESSOSN", "==" + eff.getMessage());
                }
            }
            //End Delete Removed Rows

            SyllabusRepository.updateProgress(context);

        } catch (Exception e) {
            // Progress is refreshed on failure too, so the screen updates even when the batch
            // threw.
            SyllabusRepository.updateProgress(context);
            Log.e("Bigg error", "Cant help=" + e.getMessage());
        }


    }

    /**
     * Same upsert-then-prune flow as insertLessonFiles, for notes that belong to units. It differs
     * in three ways: it keys the delete by unit id instead of lesson id, it shows a toast when the
     * whole batch fails, and it uses 11 columns with no duration, thumbnails or parts.
     */
    public void insertUnitNotes(List<LessonFile> files, boolean isVisibleSection) {
        int totalRows = 0;
        try {
            // files.size() throws on a null list. The outer catch then refreshes progress and
            // shows the toast.
            Log.e("Notes==", "==" + files.size());

            open();
            ourDatabase.beginTransaction();

            SQLiteStatement stmt = ourDatabase.compileStatement("insert into "

                    + DbHelper.UNIT_NOTES_TABLE + " (" + DbHelper.SERVER_ID + "," + DbHelper.FILE_TITLE + "," + DbHelper.FILE_UNIT_ID + "," +
                    DbHelper.FILE_SIZE + "," + DbHelper.FILE_EXTENSION + "," + DbHelper.FILE_MIME + "," +
                    DbHelper.FILE_DESCRIPTION + "," +
                    DbHelper.FILE_VIEWS_COUNT + "," + DbHelper.FILE_IS_FREE + ","
                    + DbHelper.FILE_ORDER + "," + DbHelper.FILE_LOCAL_URL + ") values (?, ?, ?, ?,?,?, ?, ?, ?,?,?);");


            SQLiteStatement uStmt = ourDatabase.compileStatement("update "
                    + DbHelper.UNIT_NOTES_TABLE + " SET " + DbHelper.SERVER_ID + "=?," + DbHelper.FILE_TITLE + "=?," + DbHelper.FILE_UNIT_ID + "=?," +
                    DbHelper.FILE_SIZE + "=?," + DbHelper.FILE_EXTENSION + "=?," + DbHelper.FILE_MIME + "=?," +
                    DbHelper.FILE_DESCRIPTION + "=?," +
                    DbHelper.FILE_VIEWS_COUNT + "=?," +
                    DbHelper.FILE_IS_FREE + "=?," + DbHelper.FILE_ORDER + "=? WHERE " + DbHelper.UID + "= ? ;");

            int resId = 0;
            String avoideServerIds = null;
            String unitIds = null;

            for (LessonFile file : files) {
                try {
                    // The lookup runs on the open transaction, the same as for classes.
                    resId = isServerRecordAvailableOpen(file.getServerId(), DbHelper.UNIT_NOTES_TABLE);
                    if (resId > 0) {
                        uStmt.bindLong(1, file.getServerId());
                        uStmt.bindString(2, file.getTitle());
                        uStmt.bindLong(3, file.getUnitId());

                        uStmt.bindLong(4, file.getFileSizeInt());
                        uStmt.bindString(5, file.getExtension());
                        uStmt.bindString(6, file.getMimeType());

                        uStmt.bindString(7, file.getDescription());
                        uStmt.bindLong(8, file.getViewCount());
                        uStmt.bindLong(9, file.getFree());
                        uStmt.bindLong(10, file.getClassOrder());

                        // Placeholder 11 is the WHERE _id. The local url is again only written on
                        // insert.
                        uStmt.bindLong(11, resId);

                        uStmt.executeUpdateDelete();

                        uStmt.clearBindings();
                    } else {
                        stmt.bindLong(1, file.getServerId());
                        stmt.bindString(2, file.getTitle());
                        stmt.bindLong(3, file.getUnitId());

                        stmt.bindLong(4, file.getFileSizeInt());
                        stmt.bindString(5, file.getExtension());
                        stmt.bindString(6, file.getMimeType());

                        stmt.bindString(7, file.getDescription());
                        stmt.bindLong(8, file.getViewCount());
                        stmt.bindLong(9, file.getFree());
                        stmt.bindLong(10, file.getClassOrder());
                        stmt.bindString(11, file.getLocalUrl());

                        stmt.executeInsert();

                        stmt.clearBindings();
                    }
                    //Prepare avoideServerIds
                    avoideServerIds = avoideServerIds == null ? "" + file.getServerId() : avoideServerIds + "," + file.getServerId();
                    // The unit ids are collected per note, so the delete below only prunes notes
                    // of units that appear in this list.
                    unitIds = unitIds == null ? "" + file.getUnitId() : unitIds + "," + file.getUnitId();

                } catch (Exception e) {
                    Log.e("INEER SQL error u.notes", "Cant help=" + e.getMessage());
                }
            }

            // Commits the rows that executed. A row that threw was logged and skipped.
            ourDatabase.setTransactionSuccessful();
            ourDatabase.endTransaction();

            close();

            //Delete Removed Rows
            if (isVisibleSection) {
                try {
                    Log.e("DELET START", "==" + avoideServerIds);
                    open();
                    // Example: avoideServerIds "21,22" and unitIds "5,5" remove notes of unit 5
                    // other than 21 and 22. Notes of other units are left alone.
                    totalRows = ourDatabase.delete(DbHelper.UNIT_NOTES_TABLE,
                            DbHelper.SERVER_ID + " NOT IN(" + avoideServerIds + ") AND " + DbHelper.FILE_UNIT_ID + " IN(" + unitIds + ") " + " ", null);
                    Log.e("ROWS DELETED", "==" + totalRows);

                    close();
                } catch (Exception eff) {
                    close();

                    Log.e("Error LESSOSN", "==" + eff.getMessage());
                }
            }
            //End Delete Removed Rows

            SyllabusRepository.updateProgress(context);

        } catch (Exception e) {
            SyllabusRepository.updateProgress(context);
            // A user-visible toast is shown only for failures that escape the loop, such as
            // opening the database or compiling the statements.
            UserFunctions.showErrorToast(context, e.getMessage());
            Log.e("Bigg error", "Cant help=" + e.getMessage());
        }

    }

    /**
     * Upsert-then-prune for notes that belong to lessons. It uses the same 11 columns as unit
     * notes, with lesson_id in place of unit_id, and the delete is scoped to the lessons present
     * in the list.
     */
    public void insertLessonNotes(List<LessonFile> files, boolean isVisibleSection) {
        int totalRows = 0;
        try {


            open();
            ourDatabase.beginTransaction();

            SQLiteStatement stmt = ourDatabase.compileStatement("insert into "

                    + DbHelper.LESSON_NOTES_TABLE + " (" + DbHelper.SERVER_ID + "," + DbHelper.FILE_TITLE + "," + DbHelper.FILE_LESSON_ID + "," +
                    DbHelper.FILE_SIZE + "," + DbHelper.FILE_EXTENSION + "," + DbHelper.FILE_MIME + "," +
                    DbHelper.FILE_DESCRIPTION + "," +
                    DbHelper.FILE_VIEWS_COUNT + "," + DbHelper.FILE_IS_FREE + ","
                    + DbHelper.FILE_ORDER + "," + DbHelper.FILE_LOCAL_URL + ") values (?, ?, ?, ?,?,?, ?, ?, ?,?,?);");


            SQLiteStatement uStmt = ourDatabase.compileStatement("update "
                    + DbHelper.LESSON_NOTES_TABLE + " SET " + DbHelper.SERVER_ID + "=?," + DbHelper.FILE_TITLE + "=?," + DbHelper.FILE_LESSON_ID + "=?," +
                    DbHelper.FILE_SIZE + "=?," + DbHelper.FILE_EXTENSION + "=?," + DbHelper.FILE_MIME + "=?," +
                    DbHelper.FILE_DESCRIPTION + "=?," +
                    DbHelper.FILE_VIEWS_COUNT + "=?," +
                    DbHelper.FILE_IS_FREE + "=?," + DbHelper.FILE_ORDER + "=? WHERE " + DbHelper.UID + "= ? ;");

            int resId = 0;
            String avoideServerIds = null;
            String lessonIds = null;
            for (LessonFile file : files) {
                try {
                    // Existence check on the open transaction connection, keyed by server id in
                    // the lesson notes table.
                    resId = isServerRecordAvailableOpen(file.getServerId(), DbHelper.LESSON_NOTES_TABLE);
                    if (resId > 0) {
                        uStmt.bindLong(1, file.getServerId());
                        uStmt.bindString(2, file.getTitle());
                        uStmt.bindLong(3, file.getLessonId());

                        uStmt.bindLong(4, file.getFileSizeInt());
                        uStmt.bindString(5, file.getExtension());
                        uStmt.bindString(6, file.getMimeType());

                        uStmt.bindString(7, file.getDescription());
                        uStmt.bindLong(8, file.getViewCount());
                        uStmt.bindLong(9, file.getFree());
                        uStmt.bindLong(10, file.getClassOrder());

                        uStmt.bindLong(11, resId);

                        uStmt.executeUpdateDelete();

                        uStmt.clearBindings();
                    } else {
                        stmt.bindLong(1, file.getServerId());
                        stmt.bindString(2, file.getTitle());
                        stmt.bindLong(3, file.getLessonId());

                        stmt.bindLong(4, file.getFileSizeInt());
                        stmt.bindString(5, file.getExtension());
                        stmt.bindString(6, file.getMimeType());

                        stmt.bindString(7, file.getDescription());
                        stmt.bindLong(8, file.getViewCount());
                        stmt.bindLong(9, file.getFree());
                        stmt.bindLong(10, file.getClassOrder());
                        stmt.bindString(11, file.getLocalUrl());

                        stmt.executeInsert();

                        stmt.clearBindings();
                    }

                    // Only notes that executed go into the keep list and the lesson list, so a
                    // failed row can be pruned by the delete below.
                    avoideServerIds = avoideServerIds == null ? "" + file.getServerId() : avoideServerIds + "," + file.getServerId();
                    lessonIds = lessonIds == null ? "" + file.getLessonId() : lessonIds + "," + file.getLessonId();

                } catch (Exception eX) {
                    Log.e("INEER l.notes", "Cant help=" + eX.getMessage());
                }
            }

            ourDatabase.setTransactionSuccessful();
            ourDatabase.endTransaction();

            close();

            //Delete Removed Rows
            if (isVisibleSection) {
                try {
                    Log.e("DELET START", "==" + avoideServerIds);
                    open();
                    // Example: avoideServerIds "7" and lessonIds "2" delete every note of lesson 2
                    // whose server id is not 7.
                    totalRows = ourDatabase.delete(DbHelper.LESSON_NOTES_TABLE,
                            DbHelper.SERVER_ID + " NOT IN(" + avoideServerIds + ") AND " + DbHelper.FILE_LESSON_ID + " IN(" + lessonIds + ") " + " ", null);
                    Log.e("ROWS DELETED", "==" + totalRows);

                    close();
                } catch (Exception eff) {
                    close();
                    Log.e("Error LESSOSN", "==" + eff.getMessage());
                }
            }
            //End Delete Removed Rows

            SyllabusRepository.updateProgress(context);

        } catch (Exception e) {
            SyllabusRepository.updateProgress(context);
            Log.e("Bigg INEER LESSON NOTES error", "Cant help=" + e.getMessage());
        }

    }

    /**
     * Upserts class parts in one transaction and, when isVisibleSection is true, prunes parts of
     * the same classes that the list no longer names. After that it either reloads the unit screen
     * (openNextPart) or refreshes progress. The same choice is made when the batch fails.
     */
    public void insertClassParts(List<ClassPart> parts, boolean openNextPart, boolean isVisibleSection) {
        int totalRows = 0;
        try {
            open();
            ourDatabase.beginTransaction();

            SQLiteStatement stmt = ourDatabase.compileStatement("insert into "

                    + DbHelper.PARTS_TABLE + " (" + DbHelper.SERVER_ID + "," + DbHelper.FILE_TITLE + "," + DbHelper.FILE_LESSON_ID + "," + DbHelper.FILE_DURATION + "," +
                    DbHelper.FILE_SIZE + "," + DbHelper.FILE_EXTENSION + "," + DbHelper.FILE_MIME + "," + DbHelper.FILE_THUMBNAIL_URL + "," +
                    DbHelper.FILE_LOCAL_THUMBNAIL + "," + DbHelper.FILE_DESCRIPTION + "," +
                    DbHelper.FILE_VIEWS_COUNT + "," + DbHelper.FILE_IS_FREE + ","
                    + DbHelper.FILE_ORDER + "," + DbHelper.LESSON_CLASS_ID + ","
                    + DbHelper.FILE_LOCAL_URL + ") values (?, ?, ?, ?,?,?, ?, ?, ?,?,?, ?, ?, ?,?);");


            SQLiteStatement uStmt = ourDatabase.compileStatement("update "

                    + DbHelper.PARTS_TABLE + " SET " + DbHelper.SERVER_ID + "=?," + DbHelper.FILE_TITLE + "=?," + DbHelper.FILE_LESSON_ID + "=?," + DbHelper.FILE_DURATION + "=?," +
                    DbHelper.FILE_SIZE + "=?," + DbHelper.FILE_EXTENSION + "=?," + DbHelper.FILE_MIME + "=?," + DbHelper.FILE_THUMBNAIL_URL + "=?," +
                    DbHelper.FILE_LOCAL_THUMBNAIL + "=?," + DbHelper.FILE_DESCRIPTION + "=?," +
                    DbHelper.FILE_VIEWS_COUNT + "=?," +
                    DbHelper.FILE_IS_FREE + "=?," + DbHelper.FILE_ORDER + "=?," + DbHelper.LESSON_CLASS_ID + "=? WHERE " + DbHelper.UID + "= ? ;");

            int resId = 0;
            String avoideServerId = null;
            String lessonClassIds = null;
            for (ClassPart part : parts) {
                try {
                    // The lookup runs inside the transaction against the parts table, which also
                    // holds download status and expiry.
                    resId = isServerRecordAvailableOpen(part.getServerId(), DbHelper.PARTS_TABLE);
                    if (resId > 0) {
                        uStmt.bindLong(1, part.getServerId());
                        uStmt.bindString(2, part.getTitle());
                        uStmt.bindLong(3, part.getLessonId());
                        uStmt.bindLong(4, part.getDuration());
                        uStmt.bindLong(5, part.getFileSizeInt());
                        uStmt.bindString(6, part.getExtension());
                        uStmt.bindString(7, part.getMimeType());
                        uStmt.bindString(8, part.getFileThumbnail());
                        uStmt.bindString(9, part.getLocalThumbnail());
                        uStmt.bindString(10, part.getDescription());
                        uStmt.bindLong(11, part.getViewCount());
                        uStmt.bindLong(12, part.getFree());
                        uStmt.bindLong(13, part.getClassOrder());
                        // Placeholder 14 sets the parent class id. Placeholder 15 is the WHERE
                        // _id. Status, expiry and local url are not in the update, so an existing
                        // download survives a re-sync.
                        uStmt.bindLong(14, part.getLessonClassId());
                        uStmt.bindLong(15, resId);

                        uStmt.executeUpdateDelete();

                        uStmt.clearBindings();
                    } else {
                        stmt.bindLong(1, part.getServerId());
                        stmt.bindString(2, part.getTitle());
                        stmt.bindLong(3, part.getLessonId());
                        stmt.bindLong(4, part.getDuration());
                        stmt.bindLong(5, part.getFileSizeInt());
                        stmt.bindString(6, part.getExtension());
                        stmt.bindString(7, part.getMimeType());
                        stmt.bindString(8, part.getFileThumbnail());
                        stmt.bindString(9, part.getLocalThumbnail());
                        stmt.bindString(10, part.getDescription());
                        stmt.bindLong(11, part.getViewCount());
                        stmt.bindLong(12, part.getFree());
                        stmt.bindLong(13, part.getClassOrder());
                        stmt.bindLong(14, part.getLessonClassId());
                        stmt.bindString(15, part.getLocalUrl());

                        stmt.executeInsert();

                        stmt.clearBindings();
                    }

                    // Keep list of part server ids for the delete. Example: parts 30 and 31 give
                    // "30,31".
                    avoideServerId = avoideServerId == null ? "" + part.getServerId() : avoideServerId + "," + part.getServerId();
                    // Parent class ids for the delete scope. Duplicates such as "8,8" are harmless
                    // inside IN().
                    lessonClassIds = lessonClassIds == null ? "" + part.getLessonClassId() : lessonClassIds + "," + part.getLessonClassId();

                } catch (Exception eX) {
                    Log.e("INEER SQL error", "Cant help=" + eX.getMessage());
                }
            }

            ourDatabase.setTransactionSuccessful();
            ourDatabase.endTransaction();

            close();

            //Delete Removed Rows
            if (isVisibleSection) {
                try {
                    Log.e("DELET START", "==" + avoideServerId);
                    open();
                    // Example: avoideServerId "30,31" and lessonClassIds "8,8" delete parts of
                    // class 8 other than 30 and 31. Any local file those deleted rows pointed to
                    // is not removed here.
                    totalRows = ourDatabase.delete(DbHelper.PARTS_TABLE,
                            DbHelper.SERVER_ID + " NOT IN(" + avoideServerId + ") AND " + DbHelper.LESSON_CLASS_ID + " IN(" + lessonClassIds + ") " + " ", null);
                    Log.e("ROWS DELETED", "==" + totalRows);

                    close();
                } catch (Exception eff) {
                    close();

                    Log.e("Error LESSOSN", "==" + eff.getMessage());
                }
            }
            //End Delete Removed Rows

            if (openNextPart) {
                // When the caller wants the next part opened, the unit screen is reloaded instead
                // of refreshing syllabus progress. The two are exclusive on this path.
                ViewUnitActivity.reloadPage();
            } else {
                SyllabusRepository.updateProgress(context);
            }


        } catch (Exception e) {

            // The same branch runs on failure, so the caller's screen is still refreshed.
            if (openNextPart) {
                ViewUnitActivity.reloadPage();
            } else {
                SyllabusRepository.updateProgress(context);
            }

            Log.e("Bigg error", "Cant help=" + e.getMessage());
        }


    }

    /**
     * Upserts lessons one by one, with no batch transaction. Each lesson opens and closes the
     * database through isServerRecordAvailable, updateServerRecord or the insert. When unitId is
     * positive, it then deletes the unit's stored lessons that the list does not name.
     */
    public void insertLessons(List<Lesson> lessons, int unitId) {
        try {
            int resId = 0;
            String avoid = null;
            Log.e("Less Size", "Sisp=" + lessons.size());
            for (Lesson lesson : lessons) {
                try {
                    ContentValues entry = new ContentValues();

                    entry.put(DbHelper.SERVER_ID, lesson.getServerId());

                    entry.put(DbHelper.LESSON_TITLE, lesson.getTitle());
                    entry.put(DbHelper.LESSON_PRICE_ID, lesson.getPriceId());
                    entry.put(DbHelper.LESSON_UNIT_ID, lesson.getUnitId());
                    entry.put(DbHelper.LESSON_SUMMARY, lesson.getSummary());
                    entry.put(DbHelper.LESSON_PRICE, lesson.getAmount());
                    entry.put(DbHelper.LESSON_ORDER, lesson.getLessonOrder());
                    entry.put(DbHelper.LESSON_UNITS, lesson.getLessonUnits());

                    Log.e("ERROR LESS UNITS=", "==" + lesson.getLessonUnits());

                    // The id joins the keep list before the write is tried. A lesson whose write
                    // fails is therefore still kept by the delete below.
                    avoid = avoid == null ? "" + lesson.getServerId() : avoid + "," + lesson.getServerId();
                    // This lookup opens and closes the database itself, which is correct here
                    // because no transaction is held.
                    resId = isServerRecordAvailable(lesson.getServerId(), DbHelper.LESSONS_TABLE);
                    if (resId > 0) {
                        updateServerRecord(resId, entry, DbHelper.LESSONS_TABLE);
                    } else {
                        // insert returns -1 rather than throwing on a constraint failure. The
                        // result is not checked, so a failed insert is silent.
                        open();
                        ourDatabase.insert(DbHelper.LESSONS_TABLE, null, entry);


                        close();
                    }
                } catch (Exception e) {
                    Log.e("Bigg error", "Cant help=" + e.getMessage());
                }

            }

            //Delete Removed Rows
            if (unitId > 0) {
                // A unitId of 0 or less skips pruning entirely.
                try {
                    Log.e("DELET START", "==" + avoid);
                    open();
                    // Example: avoid "11,12" and unitId 4 delete lessons with lesson_unit_id 4
                    // other than 11 and 12. Lessons linked to unit 4 only through lesson_units are
                    // outside this delete, because it tests lesson_unit_id alone.
                    int totalRows = ourDatabase.delete(DbHelper.LESSONS_TABLE, DbHelper.SERVER_ID + " NOT IN(" + avoid + ") AND " + DbHelper.LESSON_UNIT_ID + "=" + unitId, null);
                    Log.e("ROWS DELETED", "==" + totalRows);

                    close();
                } catch (Exception e) {
                    close();

                    Log.e("Error LESSOSN", "==" + e.getMessage());
                }
            }


        } catch (Exception e) {
            Log.e("Bigg error", "Cant help=" + e.getMessage());
        }
    }

    /**
     * Upserts units the same way as insertLessons. When sectionId is positive it prunes units
     * whose unit_section_id is that section, and when isVisibleSection is true it reloads the
     * section screen, on success or failure.
     */
    public void insertUnits(List<Unit> units, boolean isVisibleSection, int sectionId) {
        try {
            String avoid = null;

            int resId = 0;
            for (Unit unit : units) {
                try {
                    ContentValues entry = new ContentValues();

                    entry.put(DbHelper.SERVER_ID, unit.getServerId());
                    entry.put(DbHelper.UNIT_CODE, unit.getCode());

                    entry.put(DbHelper.UNIT_TITLE, unit.getTitle());
                    entry.put(DbHelper.UNIT_COURSE_ID, unit.getCorseId());
                    entry.put(DbHelper.UNIT_SECTION_ID, unit.getSectionId());
                    entry.put(DbHelper.UNIT_PRICE_ID, unit.getPriceId());
                    entry.put(DbHelper.UNIT_OUTCOME, unit.getOutcome());
                    entry.put(DbHelper.UNIT_OBJECTIVE, unit.getObective());
                    entry.put(DbHelper.UNIT_PRICE, unit.getAmount());
                    entry.put(DbHelper.UNIT_SECTIONS, unit.getUnitSections());
                    entry.put(DbHelper.UNIT_COURSES, unit.getUnitCourses());

                    // The keep list is built before the write, as in insertLessons, so a failed
                    // unit is not pruned.
                    avoid = avoid == null ? "" + unit.getServerId() : avoid + "," + unit.getServerId();
                    // Opens and closes the database per unit. No transaction is held at this
                    // point.
                    resId = isServerRecordAvailable(unit.getServerId(), DbHelper.UNITS_TABLE);
                    if (resId > 0) {
                        updateServerRecord(resId, entry, DbHelper.UNITS_TABLE);
                    } else {
                        open();
                        ourDatabase.insert(DbHelper.UNITS_TABLE, null, entry);


                        close();
                    }

                } catch (Exception e) {
                    Log.e("Bigg units error", "Cant help=" + e.getMessage());
                }


            }

            //Delete Removed Rows
            if (sectionId > 0) {
                try {
                    Log.e("DELET START", "==" + avoid);
                    open();
                    // Example: avoid "40,41" and sectionId 3 delete units of section 3 other than
                    // 40 and 41. Units reachable only through unit_sections are not affected.
                    int totalRows = ourDatabase.delete(DbHelper.UNITS_TABLE, DbHelper.SERVER_ID + " NOT IN(" + avoid + ") AND " + DbHelper.UNIT_SECTION_ID + "=" + sectionId, null);
                    Log.e("ROWS DELETED", "==" + totalRows);

                    close();
                } catch (Exception e) {
                    close();

                    Log.e("Error LESSOSN", "==" + e.getMessage());
                }
            }
            //End Delete Removed Rows


            if (isVisibleSection) {
                // Reload runs after the database has been closed, so the screen reads the
                // committed rows.
                ViewSectionActivity.reloadPage();
            }
        } catch (Exception e) {

            if (isVisibleSection) {
                ViewSectionActivity.reloadPage();
            }

            UserFunctions.showErrorToast(context, e.getMessage());
            Log.e("Bigg error", "Cant help=" + e.getMessage());
        }
    }

    /**
     * Upserts sections individually, then deletes every stored section whose server id is not in
     * the list, across all courses. A failing section shows a toast and the loop moves on.
     */
    public void insertSections(List<Section> sections) {
        try {
            String avoid = null;
            int resId = 0;
            for (Section section : sections) {
                try {
                    ContentValues entry = new ContentValues();
                    entry.put(DbHelper.SERVER_ID, section.getServerId());
                    entry.put(DbHelper.SECTION_NAME, section.getName());
                    entry.put(DbHelper.SECTION_COURSE_ID, section.getCourseId());
                    entry.put(DbHelper.SECTION_PRICE, section.getAmount());
                    entry.put(DbHelper.SECTION_PRICE_ID, section.getPriceId());


                    // Collected before the write, so every section in the incoming list survives
                    // the global delete, whether or not its write succeeded.
                    avoid = avoid == null ? "" + section.getServerId() : avoid + "," + section.getServerId();

                    resId = isServerRecordAvailable(section.getServerId(), DbHelper.SECTIONS_TABLE);
                    if (resId > 0) {
                        updateServerRecord(resId, entry, DbHelper.SECTIONS_TABLE);
                    } else {
                        open();
                        ourDatabase.insert(DbHelper.SECTIONS_TABLE, null, entry);


                        close();
                    }
                } catch (Exception e) {
                    UserFunctions.showErrorToast(context, e.getMessage());
                    Log.e("Bigg error", "Cant help=" + e.getMessage());
                }


            }
            //Delete Removed Rows
            deleteByServerRecord(avoid, DbHelper.SECTIONS_TABLE);
            //End Delete Removed Rows
        } catch (Exception e) {
            // Reached only if something outside the per-section try throws. The per-section
            // failures were already reported in the loop.
            UserFunctions.showErrorToast(context, e.getMessage());
            Log.e("Bigg error", "Cant help=" + e.getMessage());
        }
    }

    /**
     * Upserts courses, then removes every stored course missing from the list. An empty list
     * deletes nothing, because the keep list stays null and NOT IN(null) matches no row.
     */
    public void insertCourses(List<Course> courses) {

        try {


            String avoid = null;
            int resId = 0;
            for (Course course : courses) {
                try {
                    ContentValues entry = new ContentValues();
                    entry.put(DbHelper.SERVER_ID, course.getServerId());
                    entry.put(DbHelper.COURSE_CODE, course.getCode());
                    entry.put(DbHelper.COURSE_NAME, course.getName());

                    // Example: courses 1 and 3 give avoid "1,3". deleteByServerRecord then removes
                    // course 2 if it is stored.
                    avoid = avoid == null ? "" + course.getServerId() : avoid + "," + course.getServerId();

                    resId = isServerRecordAvailable(course.getServerId(), DbHelper.COURSES_TABLE);
                    if (resId > 0) {
                        updateServerRecord(resId, entry, DbHelper.COURSES_TABLE);
                    } else {
                        open();
                        ourDatabase.insert(DbHelper.COURSES_TABLE, null, entry);


                        close();
                    }
                } catch (Exception e) {
                    UserFunctions.showErrorToast(context, e.getMessage());
                }

            }
            //Delete Removed Rows
            deleteByServerRecord(avoid, DbHelper.COURSES_TABLE);
            //End Delete Removed Rows

        } catch (Exception e) {
            UserFunctions.showErrorToast(context, e.getMessage());
            Log.e("Bigg error", "Cant help=" + e.getMessage());
        }
    }


    /*GENERAL UPDATE FEATURE*/
    public void updateServerRecord(int resId, ContentValues entry, String tableName) {

        // Updates the row whose local _id equals resId. Callers must pass the _id from a lookup,
        // not a server id. It opens and closes the database itself, so it cannot run inside a
        // caller's transaction.
        try {
            open();
            ourDatabase.update(tableName, entry, DbHelper.UID + "=" + resId, null);
            close();
        } catch (Exception e) {
            Log.e("UPDATE EROR START", "==" + e.getMessage());
            close();

        }


    }

    /**
     * Deletes every row of tableName whose server_id is not in the comma list avoid, with no
     * further scoping. It returns true only when at least one row went, and false on zero
     * deletions or an error.
     */
    public boolean deleteByServerRecord(String avoid, String tableName) {
        int totalRows = 0;
        try {
            Log.e("DELET START", "==" + avoid);
            open();
            // Example: avoid "2,5" deletes all rows except server ids 2 and 5. With avoid null,
            // the clause reads NOT IN(null), which matches no row, and the method returns false.
            totalRows = ourDatabase.delete(tableName, DbHelper.SERVER_ID + " NOT IN(" + avoid + ")", null);
            Log.e("ROWS DELETED", "==" + totalRows);

            close();
            // A result of false does not distinguish "nothing to delete" from a failure, because
            // the catch also returns false.
            return totalRows > 0 ? true : false;
        } catch (Exception e) {
            close();

            Log.e("Error LESSOSN", "==" + e.getMessage());
            return false;
        }

    }

    /**
     * Sets the download status of the class part with server id resId and returns the number of
     * rows updated, which is 0 or 1 given the unique index, and 0 on error. With update 0 it also
     * blanks the local url and deletes the stored file.
     */
    public int updateDownloadStatus(int resId, int update) {
        int totalupdated = 0;

        try {
            //The file of a reset download, read before its local url is cleared
            String localUrl = update == 0 ? getDownloadLocalUrl(resId) : null;
            // The url was captured before this point because, once the update below writes "",
            // getDownloadLocalUrl would return the empty string and the file could no longer be
            // found.
            ContentValues entry = new ContentValues();
            entry.put(DbHelper.FILE_DOWNLOAD_STATUS, update);
            //Clear the local url when the download is reset
            if (update == 0) {
                entry.put(DbHelper.FILE_LOCAL_URL, "");
            }
            //Open And Update THe Records
            open();
            // The key is server_id, unlike updateServerRecord, which keys on the local _id.
            totalupdated = ourDatabase.update(DbHelper.PARTS_TABLE, entry, DbHelper.SERVER_ID + "=" + resId, null);

            close();
            // The file is removed only after the row has been reset and the database closed.
            if (update == 0) {
                UserFunctions.deleteFile(localUrl);
            }
        } catch (Exception e) {
            close();
        }
        return totalupdated;
    }

    /**
     * Sets a class part's download status. A non-null fileId is stored as the local url and starts
     * a new expiry. With no fileId, status 2 alone starts the expiry. Returns rows updated, 0 on
     * failure.
     */
    public int updateLessonFileStatus(int resId, int update, String fileId) {
        int totalupdated = 0;

        try {
            Log.e("UPDATE START==" + update, fileId + "STATUS==");

            //Set DownloadStatus to update
            ContentValues entry = new ContentValues();
            // The status is always written. The url and the expiry are written only in the cases
            // below.
            entry.put(DbHelper.FILE_DOWNLOAD_STATUS, update);

            //If There is FileId then first update the local url
            if (fileId != null) {
                // The new expiry comes from UserFunctions.getDownloadExpiry, and
                // deleteExpiredDownloads later compares it against the current date.
                entry.put(DbHelper.FILE_LOCAL_URL, fileId);
                entry.put(DbHelper.FILE_DATE_EXPIRE, UserFunctions.getDownloadExpiry());
            } else if (update == 2) {
                // Status 2 without a fileId refreshes the expiry and keeps whatever url is already
                // stored.
                entry.put(DbHelper.FILE_DATE_EXPIRE, UserFunctions.getDownloadExpiry());
            }

            //Now Update the records
            open();
            // Matches on server_id, so resId here is the part's server id, not its local _id.
            totalupdated = ourDatabase.update(DbHelper.PARTS_TABLE, entry, DbHelper.SERVER_ID + "=" + resId, null);
            close();
            // The url is read after the update. With fileId null, the stored path is unchanged and
            // its file is deleted. With a fileId, that new value is what gets deleted.
            if (update == 0) {
                UserFunctions.deleteFile(getDownloadLocalUrl(resId));
            }
        } catch (Exception e) {
            close();
            Log.e("UPDATE ERR==" + update, fileId + "STATUS==" + e.getMessage());
            e.printStackTrace();
        }
        return totalupdated;
    }


    /**
     * Lists every class part with status 1 or 2, joined up through its class, lesson and unit so
     * each Download carries the titles and ids a caller needs to group it. Parts whose class,
     * lesson or unit is not stored are left out by the inner joins.
     */
    public ArrayList<Download> getDownloads() {
        ArrayList<Download> downloads = new ArrayList<>();

        try {
            open();

            //query join
            Cursor c = ourDatabase.rawQuery("SELECT DISTINCT " + DbHelper.PARTS_TABLE + "." + DbHelper.SERVER_ID + "," + DbHelper.PARTS_TABLE + ".*,"
                    + DbHelper.LESSON_TITLE + "," + DbHelper.LESSON_UNIT_ID + "," + DbHelper.UNIT_SECTION_ID + "," + DbHelper.L_CLASSES_TABLE + "." + DbHelper.FILE_TITLE + " AS classTitle  "
                    + "FROM " + DbHelper.PARTS_TABLE + " INNER JOIN " + DbHelper.L_CLASSES_TABLE + " ON " + DbHelper.LESSON_CLASS_ID + "=" + DbHelper.L_CLASSES_TABLE + "." + DbHelper.SERVER_ID + " INNER JOIN " + DbHelper.LESSONS_TABLE + " ON " + DbHelper.L_CLASSES_TABLE + "." + DbHelper.FILE_LESSON_ID + "=" + DbHelper.LESSONS_TABLE + "." + DbHelper.SERVER_ID + " INNER JOIN " + DbHelper.UNITS_TABLE + " ON " + DbHelper.LESSON_UNIT_ID + "=" + DbHelper.UNITS_TABLE + "." + DbHelper.SERVER_ID + " WHERE " + DbHelper.PARTS_TABLE + "." + DbHelper.FILE_DOWNLOAD_STATUS + " IN (1,2) GROUP BY " + DbHelper.PARTS_TABLE + "." + DbHelper.SERVER_ID, null);

            int counter = 0;

            // An empty result leaves the list empty. The index counter starts at 1 for the first
            // row.
            if (c.moveToFirst()) {
                do {
                    // The 1-based index follows the row order of the grouped query, which has no
                    // ORDER BY.
                    counter += 1;
                    Download download = new Download();

                    int duration = c.getInt(c.getColumnIndex(DbHelper.FILE_DURATION));
                    int fileSize = c.getInt(c.getColumnIndex(DbHelper.FILE_SIZE));

                    download.setIndex(counter);
                    download.setServerId(c.getInt(c.getColumnIndex(DbHelper.SERVER_ID)));
                    download.setId(c.getInt(c.getColumnIndex(DbHelper.UID)));
                    download.setLessonId(c.getInt(c.getColumnIndex(DbHelper.FILE_LESSON_ID)));
                    download.setLesson(c.getString(c.getColumnIndex(DbHelper.LESSON_TITLE)));
                    download.setTitle(c.getString(c.getColumnIndex(DbHelper.FILE_TITLE)));
                    download.setClassTitle(c.getString(c.getColumnIndex("classTitle")));
                    download.setDuration(UserFunctions.getFileDurationString(duration));
                    download.setFileType(c.getString(c.getColumnIndex(DbHelper.FILE_EXTENSION)));
                    download.setFileSize(UserFunctions.getFileSizeString(fileSize));
                    download.setDownloadStatus(c.getInt(c.getColumnIndex(DbHelper.FILE_DOWNLOAD_STATUS)));
                    download.setLocalUrl(c.getString(c.getColumnIndex(DbHelper.FILE_LOCAL_URL)));
                    download.setUnitId(c.getInt(c.getColumnIndex(DbHelper.LESSON_UNIT_ID)));
                    download.setSectionId(c.getInt(c.getColumnIndex(DbHelper.UNIT_SECTION_ID)));
                    // Any positive free flag counts as free. deleteUnsubscribedDownloads relies on
                    // this to keep free parts.
                    download.setFree(c.getInt(c.getColumnIndex(DbHelper.FILE_IS_FREE)) > 0);
                    download.setExpiryDate(c.getLong(c.getColumnIndex(DbHelper.FILE_DATE_EXPIRE)));
                    download.setLessonClassId(c.getInt(c.getColumnIndex(DbHelper.LESSON_CLASS_ID)));

                    downloads.add(download);

                    Log.e("EXPIRY==", download.getExpiryDate() + " = SIZE=");
                } while (c.moveToNext());
            }
            c.close();


        } catch (Exception e) {
            close();
            Log.e("ERROOR==", "Faile=" + e.getMessage());
            e.printStackTrace();
        }
        //Close Database
        close();
        Log.e("SIZE==", "SIZE=" + downloads.size());

        return downloads;
    }


    /**
     * Returns the classes of one lesson in class_order order. Each class carries the lesson's
     * price as its amount and the lesson's unit id. An unknown lessonId gives an empty list.
     */
    public ArrayList<LessonFile> getLessonFiles(int lessonId) {
        ArrayList<LessonFile> lessons = new ArrayList<>();

        try {
            Log.e("SIZE==", "LESSON ID=" + lessonId);
            open();

            //query join
            Cursor c = ourDatabase.rawQuery("SELECT " + DbHelper.L_CLASSES_TABLE + ".*," +
                    "lesson_price,lesson_unit_id FROM " +
                    DbHelper.L_CLASSES_TABLE + " JOIN " + DbHelper.LESSONS_TABLE + " ON " +
                    DbHelper.FILE_LESSON_ID + "=" + DbHelper.LESSONS_TABLE + ".server_id WHERE " +
                    "" + DbHelper.LESSONS_TABLE + ".server_id=" + lessonId + " " +
                    "ORDER BY " + DbHelper.FILE_ORDER + " ASC", null);

            int counter = 0;

            // Indexes are 1-based and follow class_order ascending.
            if (c.moveToFirst()) {
                do {
                    counter += 1;
                    LessonFile lesson = new LessonFile();

                    int duration = c.getInt(c.getColumnIndex(DbHelper.FILE_DURATION));
                    int fileSize = c.getInt(c.getColumnIndex(DbHelper.FILE_SIZE));

                    lesson.setIndex(counter);
                    lesson.setId(c.getInt(c.getColumnIndex(DbHelper.UID)));
                    lesson.setServerId(c.getInt(c.getColumnIndex(DbHelper.SERVER_ID)));
                    lesson.setTitle(c.getString(c.getColumnIndex(DbHelper.FILE_TITLE)));
                    lesson.setDescription(c.getString(c.getColumnIndex(DbHelper.FILE_DESCRIPTION)));
                    lesson.setDurationString(UserFunctions.getFileDurationString(duration));
                    lesson.setExtension(c.getString(c.getColumnIndex(DbHelper.FILE_EXTENSION)));
                    lesson.setLocalUrl(c.getString(c.getColumnIndex(DbHelper.FILE_LOCAL_URL)));
                    lesson.setFileThumbnail(c.getString(c.getColumnIndex(DbHelper.FILE_THUMBNAIL_URL)));
                    lesson.setLocalThumbnail(c.getString(c.getColumnIndex(DbHelper.FILE_LOCAL_THUMBNAIL)));
                    lesson.setFileSize(UserFunctions.getFileSizeString(fileSize));
                    lesson.setDownloadStatus(c.getInt(c.getColumnIndex(DbHelper.FILE_DOWNLOAD_STATUS)));
                    lesson.setViewed(c.getInt(c.getColumnIndex(DbHelper.FILE_VIEWED)) > 0);
                    lesson.setFree(c.getInt(c.getColumnIndex(DbHelper.FILE_IS_FREE)));
                    lesson.setViewCount(c.getInt(c.getColumnIndex(DbHelper.FILE_VIEWS_COUNT)));

                    lesson.setUnitId(c.getInt(c.getColumnIndex(DbHelper.LESSON_UNIT_ID)));
                    // The amount is the lesson price, not a price of the class itself.
                    lesson.setAmount(c.getInt(c.getColumnIndex(DbHelper.LESSON_PRICE)));

                    lessons.add(lesson);
                } while (c.moveToNext());

                Log.e("LESSON FILES FILE==", "SIZE=" + lessons.size());
            }
            c.close();

        } catch (Exception e) {
            close();
            Log.e("ERROOR==", "Faile=" + e.getMessage());
            e.printStackTrace();
        }
        //Close Database
        close();
        return lessons;
    }

    /**
     * Returns every part of every class in one lesson, ordered by class id and then part order.
     * Each part is labelled with its class title.
     */
    public ArrayList<ClassPart> getClassParts(int lessonId) {
        ArrayList<ClassPart> lessons = new ArrayList<>();

        try {
            Log.e("SIZE==", "LESSON ID=" + lessonId);
            open();

            //query join
            Cursor c = ourDatabase.rawQuery("SELECT DISTINCT " + DbHelper.PARTS_TABLE + "." + DbHelper.SERVER_ID + "," +
                            DbHelper.PARTS_TABLE + ".*," +
                            "lesson_price,lesson_unit_id," + DbHelper.L_CLASSES_TABLE + "." + DbHelper.FILE_TITLE + " AS classTitle  " +
                            "FROM " + DbHelper.PARTS_TABLE + " JOIN " + DbHelper.L_CLASSES_TABLE + " ON " +
                            DbHelper.LESSON_CLASS_ID + "=" + DbHelper.L_CLASSES_TABLE + ".server_id JOIN " + DbHelper.LESSONS_TABLE + " ON " +
                            DbHelper.L_CLASSES_TABLE + "." + DbHelper.FILE_LESSON_ID + "=" + DbHelper.LESSONS_TABLE + ".server_id WHERE " +
                            "lessons.server_id=" + lessonId + " GROUP BY " + DbHelper.PARTS_TABLE + "." + DbHelper.SERVER_ID + " " +
                            "ORDER BY " + DbHelper.PARTS_TABLE + "." + DbHelper.LESSON_CLASS_ID + " ASC, " + DbHelper.FILE_ORDER + " ASC",
                    null);

            // The counter runs across all classes, so indexes keep increasing from one class's
            // parts into the next class's.
            int counter = 0;

            if (c.moveToFirst()) {
                do {
                    counter += 1;
                    ClassPart lesson = new ClassPart();

                    int duration = c.getInt(c.getColumnIndex(DbHelper.FILE_DURATION));
                    int fileSize = c.getInt(c.getColumnIndex(DbHelper.FILE_SIZE));

                    lesson.setIndex(counter);
                    lesson.setId(c.getInt(c.getColumnIndex(DbHelper.UID)));
                    lesson.setServerId(c.getInt(c.getColumnIndex(DbHelper.SERVER_ID)));
                    // The raw byte count is kept as well as the formatted string, unlike
                    // getLessonFiles.
                    lesson.setFileSizeInt(fileSize);
                    lesson.setClassTitle(c.getString(c.getColumnIndex("classTitle")));
                    lesson.setTitle(c.getString(c.getColumnIndex(DbHelper.FILE_TITLE)));
                    lesson.setDescription(c.getString(c.getColumnIndex(DbHelper.FILE_DESCRIPTION)));
                    lesson.setDurationString(UserFunctions.getFileDurationString(duration));
                    lesson.setFileType(c.getString(c.getColumnIndex(DbHelper.FILE_EXTENSION)));
                    lesson.setExtension(c.getString(c.getColumnIndex(DbHelper.FILE_EXTENSION)));
                    lesson.setLocalUrl(c.getString(c.getColumnIndex(DbHelper.FILE_LOCAL_URL)));
                    lesson.setFileThumbnail(c.getString(c.getColumnIndex(DbHelper.FILE_THUMBNAIL_URL)));
                    lesson.setLocalThumbnail(c.getString(c.getColumnIndex(DbHelper.FILE_LOCAL_THUMBNAIL)));
                    lesson.setFileSize(UserFunctions.getFileSizeString(fileSize));
                    lesson.setDownloadStatus(c.getInt(c.getColumnIndex(DbHelper.FILE_DOWNLOAD_STATUS)));
                    lesson.setViewed(c.getInt(c.getColumnIndex(DbHelper.FILE_VIEWED)) > 0);
                    lesson.setFree(c.getInt(c.getColumnIndex(DbHelper.FILE_IS_FREE)));
                    lesson.setViewCount(c.getInt(c.getColumnIndex(DbHelper.FILE_VIEWS_COUNT)));

                    lesson.setUnitId(c.getInt(c.getColumnIndex(DbHelper.LESSON_UNIT_ID)));
                    // The parent class id lets callers group the flat list back by class.
                    lesson.setLessonClassId(c.getInt(c.getColumnIndex(DbHelper.LESSON_CLASS_ID)));
                    lesson.setAmount(c.getInt(c.getColumnIndex(DbHelper.LESSON_PRICE)));

                    lessons.add(lesson);
                    Log.e("CLASS PART==", "SIZE=" + lesson.getTitle());
                    Log.e("CLASS PART==", "SIZE=" + lesson.getClassTitle());

                } while (c.moveToNext());

                Log.e("LESSON FILES FILE==", "SIZE=" + lessons.size());
            }
            c.close();

        } catch (Exception e) {
            close();

            Log.e("ERROOR==", "Faile=" + e.getMessage());
            e.printStackTrace();
        }
        close();

        return lessons;
    }

    /**
     * Reads the classes of one lesson through the already open ourDatabase, with no open or close.
     * It exists so getLessons can fill each lesson while its own cursor is still open. Errors are
     * logged and give a partial or empty list.
     */
    private ArrayList<LessonFile> eagerLoadLessonFiles(int lessonId) {
        ArrayList<LessonFile> lessons = new ArrayList<>();

        try {
            Log.e("SIZE==", "LESSON ID=" + lessonId);

            //query join
            Cursor c = ourDatabase.rawQuery("SELECT " + DbHelper.L_CLASSES_TABLE + ".*," +
                    "lesson_price,lesson_unit_id FROM " +
                    DbHelper.L_CLASSES_TABLE + " JOIN " + DbHelper.LESSONS_TABLE + " ON " +
                    DbHelper.FILE_LESSON_ID + "=" + DbHelper.LESSONS_TABLE + ".server_id WHERE " +
                    "" + DbHelper.LESSONS_TABLE + ".server_id=" + lessonId + " " +
                    "ORDER BY " + DbHelper.FILE_ORDER + " ASC", null);


            // Unlike getLessonFiles, no index is set. Each LessonFile keeps its default index.
            if (c.moveToFirst()) {
                do {
                    LessonFile lesson = new LessonFile();

                    int duration = c.getInt(c.getColumnIndex(DbHelper.FILE_DURATION));
                    int fileSize = c.getInt(c.getColumnIndex(DbHelper.FILE_SIZE));


                    lesson.setId(c.getInt(c.getColumnIndex(DbHelper.UID)));
                    lesson.setServerId(c.getInt(c.getColumnIndex(DbHelper.SERVER_ID)));
                    lesson.setTitle(c.getString(c.getColumnIndex(DbHelper.FILE_TITLE)));
                    lesson.setDescription(c.getString(c.getColumnIndex(DbHelper.FILE_DESCRIPTION)));
                    lesson.setDurationString(UserFunctions.getFileDurationString(duration));
                    lesson.setFileType(c.getString(c.getColumnIndex(DbHelper.FILE_EXTENSION)));
                    lesson.setExtension(c.getString(c.getColumnIndex(DbHelper.FILE_EXTENSION)));
                    lesson.setLocalUrl(c.getString(c.getColumnIndex(DbHelper.FILE_LOCAL_URL)));
                    lesson.setFileThumbnail(c.getString(c.getColumnIndex(DbHelper.FILE_THUMBNAIL_URL)));
                    lesson.setLocalThumbnail(c.getString(c.getColumnIndex(DbHelper.FILE_LOCAL_THUMBNAIL)));
                    lesson.setFileSize(UserFunctions.getFileSizeString(fileSize));
                    lesson.setDownloadStatus(c.getInt(c.getColumnIndex(DbHelper.FILE_DOWNLOAD_STATUS)));
                    lesson.setViewed(c.getInt(c.getColumnIndex(DbHelper.FILE_VIEWED)) > 0);
                    lesson.setFree(c.getInt(c.getColumnIndex(DbHelper.FILE_IS_FREE)));
                    lesson.setViewCount(c.getInt(c.getColumnIndex(DbHelper.FILE_VIEWS_COUNT)));

                    lesson.setUnitId(c.getInt(c.getColumnIndex(DbHelper.LESSON_UNIT_ID)));
                    lesson.setAmount(c.getInt(c.getColumnIndex(DbHelper.LESSON_PRICE)));

                    lessons.add(lesson);
                } while (c.moveToNext());

                Log.e("LESSON FILES FILE==", "SIZE=" + lessons.size());
            }


        } catch (Exception e) {
            Log.e("ERROOR==", "Faile=" + e.getMessage());
            e.printStackTrace();
        }
        return lessons;
    }

    /**
     * Returns the lessons of a unit: those whose lesson_unit_id matches, plus those that list the
     * unit in lesson_units. Each lesson comes with its classes, loaded eagerly through
     * eagerLoadLessonFiles on the same open connection, which is why close() waits until the outer
     * cursor is done.
     */
    public ArrayList<Lesson> getLessons(int unitId) {
        ArrayList<Lesson> lessons = new ArrayList<>();

        try {
            open();

            //query join
            Cursor c = ourDatabase.rawQuery("SELECT " + DbHelper.LESSONS_TABLE + ".*," +
                    "" + DbHelper.UNIT_SECTION_ID + " " +
                    "FROM " + DbHelper.LESSONS_TABLE + " INNER JOIN " +
                    "" + DbHelper.UNITS_TABLE + " ON " + DbHelper.LESSON_UNIT_ID + "=" +
                    "" + DbHelper.UNITS_TABLE + "." + DbHelper.SERVER_ID + " " +
                    "WHERE " + DbHelper.LESSON_UNIT_ID + "=" + unitId + " OR " +
                    "(" + DbHelper.LESSON_UNITS + " LIKE '" + unitId + ",%' OR " + DbHelper.LESSON_UNITS + " LIKE '%," + unitId + ",%' " +
                    " OR " + DbHelper.LESSON_UNITS + " LIKE '%," + unitId + "' OR " + DbHelper.LESSON_UNITS + " LIKE '" + unitId + "' ) " +
                    "ORDER BY " + DbHelper.LESSON_ORDER + " ASC", null);


            // The index counts only the rows kept by the id check below, starting at 1.
            int counter = 0;

            if (c.moveToFirst()) {
                do {


                    Lesson lesson = new Lesson();
                    lesson.setServerId(c.getInt(c.getColumnIndex(DbHelper.SERVER_ID)));
                    lesson.setId(c.getInt(c.getColumnIndex(DbHelper.UID)));

                    // A row with no local _id is skipped and does not consume an index.
                    if (lesson.getId() > 0) {
                        counter += 1;
                        lesson.setIndex(counter);
                        lesson.setTitle(c.getString(c.getColumnIndex(DbHelper.LESSON_TITLE)));
                        lesson.setAmount(c.getInt(c.getColumnIndex(DbHelper.LESSON_PRICE)));
                        lesson.setSectionId(c.getInt(c.getColumnIndex(DbHelper.UNIT_SECTION_ID)));
                        lesson.setUnitId(c.getInt(c.getColumnIndex(DbHelper.LESSON_UNIT_ID)));

                        //Extract the lesson Files
                        lesson.setLessonFiles(this.eagerLoadLessonFiles(lesson.getServerId()));

                        lessons.add(lesson);

                    }

                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            close();
            Log.e("ERROOR==", "FAILEDD=" + e.getMessage());
            e.printStackTrace();
        }
        close();
        Log.e("ERROOR==", "SIZE LESSONS=" + lessons.size());
        return lessons;
    }

    /**
     * Returns every class flagged free (file_is_free = 1) whose lesson and unit are stored, as
     * search items of type 3. Classes of lessons or units that are not stored are left out by the
     * joins.
     */
    public ArrayList<SearchItem> getFreeClasses() {

        ArrayList<SearchItem> items = new ArrayList<>();

        try {
            open();

            //query join
            Cursor c = ourDatabase.rawQuery("SELECT " + DbHelper.L_CLASSES_TABLE + ".*," +
                    DbHelper.LESSON_TITLE + "," +
                    DbHelper.LESSON_PRICE + "," + DbHelper.LESSON_UNIT_ID + "," +
                    DbHelper.UNIT_SECTION_ID + " " +
                    "FROM " + DbHelper.L_CLASSES_TABLE + " " +
                    "JOIN " + DbHelper.LESSONS_TABLE + " ON " + DbHelper.FILE_LESSON_ID + "=" + DbHelper.LESSONS_TABLE + ".server_id " +
                    "INNER JOIN " + DbHelper.UNITS_TABLE + " ON " + DbHelper.LESSON_UNIT_ID + "=" + DbHelper.UNITS_TABLE + ".server_id " +
                    "WHERE " + DbHelper.FILE_IS_FREE + " = 1", null);


            int counter = 0;

            // An empty result gives an empty list. Indexes start at 1.
            if (c.moveToFirst()) {
                do {
                    counter += 1;
                    SearchItem item = new SearchItem();


                    item.setIndex(counter);
                    item.setServerId(c.getInt(c.getColumnIndex(DbHelper.SERVER_ID)));
                    item.setId(c.getInt(c.getColumnIndex(DbHelper.UID)));
                    // Always true for these rows, since the query filters on the free flag.
                    item.setFree(c.getInt(c.getColumnIndex(DbHelper.FILE_IS_FREE)) > 0);
                    item.setTitleOne(c.getString(c.getColumnIndex(DbHelper.LESSON_TITLE)));
                    item.setTitleTwo(c.getString(c.getColumnIndex(DbHelper.FILE_TITLE)));
                    item.setArtWork(c.getString(c.getColumnIndex(DbHelper.FILE_THUMBNAIL_URL)));
                    item.setDescription(c.getString(c.getColumnIndex(DbHelper.FILE_DESCRIPTION)));
                    item.setPrice(c.getString(c.getColumnIndex(DbHelper.LESSON_PRICE)));


                    item.setLessonId(c.getInt(c.getColumnIndex(DbHelper.FILE_LESSON_ID)));
                    item.setUnitId(c.getInt(c.getColumnIndex(DbHelper.LESSON_UNIT_ID)));
                    item.setSectionId(c.getInt(c.getColumnIndex(DbHelper.UNIT_SECTION_ID)));
                    // Type 3 marks a class result, the same value searchClasses uses.
                    item.setType(3);

                    items.add(item);
                } while (c.moveToNext());
            }
            c.close();
            Log.e("FREE==", "COUUNT==" + items.size());

        } catch (Exception e) {
            close();

            Log.e("ERROOR==", "Faile=" + e.getMessage());
            e.printStackTrace();
        }
        close();

        return items;
    }

    /**
     * Returns up to 20 non-free classes, ordered by class server id from highest to lowest, as
     * type-3 search items. Only classes whose lesson and unit are stored can appear.
     */
    public ArrayList<SearchItem> getRecentClasses() {

        ArrayList<SearchItem> items = new ArrayList<>();

        try {
            open();
            //query join
            Cursor c = ourDatabase.rawQuery("SELECT " + DbHelper.L_CLASSES_TABLE + ".*," +
                    DbHelper.LESSON_TITLE + "," + DbHelper.LESSON_UNIT_ID + "," +
                    DbHelper.LESSON_PRICE + "," +
                    DbHelper.UNIT_SECTION_ID + " " +
                    "FROM " + DbHelper.L_CLASSES_TABLE + " " +
                    "JOIN " + DbHelper.LESSONS_TABLE + " ON " + DbHelper.FILE_LESSON_ID + "=" + DbHelper.LESSONS_TABLE + ".server_id " +
                    "INNER JOIN " + DbHelper.UNITS_TABLE + " ON " + DbHelper.LESSON_UNIT_ID + "=" + DbHelper.UNITS_TABLE + ".server_id " +
                    "WHERE " + DbHelper.FILE_IS_FREE + "=0 " +
                    "ORDER BY " + DbHelper.L_CLASSES_TABLE + "." + DbHelper.SERVER_ID + " DESC LIMIT 20", null);


            int counter = 0;

            if (c.moveToFirst()) {
                do {
                    counter += 1;
                    SearchItem item = new SearchItem();


                    item.setIndex(counter);
                    item.setServerId(c.getInt(c.getColumnIndex(DbHelper.SERVER_ID)));
                    item.setId(c.getInt(c.getColumnIndex(DbHelper.UID)));
                    item.setTitleOne(c.getString(c.getColumnIndex(DbHelper.LESSON_TITLE)));
                    item.setTitleTwo(c.getString(c.getColumnIndex(DbHelper.FILE_TITLE)));
                    item.setArtWork(c.getString(c.getColumnIndex(DbHelper.FILE_THUMBNAIL_URL)));
                    item.setDescription(c.getString(c.getColumnIndex(DbHelper.FILE_DESCRIPTION)));
                    item.setPrice(c.getString(c.getColumnIndex(DbHelper.LESSON_PRICE)));

                    item.setLessonId(c.getInt(c.getColumnIndex(DbHelper.FILE_LESSON_ID)));
                    item.setUnitId(c.getInt(c.getColumnIndex(DbHelper.LESSON_UNIT_ID)));
                    item.setFree(c.getInt(c.getColumnIndex(DbHelper.FILE_IS_FREE)) > 0);
                    item.setSectionId(c.getInt(c.getColumnIndex(DbHelper.UNIT_SECTION_ID)));
                    item.setType(3);

                    items.add(item);
                } while (c.moveToNext());
            }
            c.close();
            Log.e("RECENT==", "COUUNT==" + items.size());

        } catch (Exception e) {
            close();

            Log.e("ERROOR==", "Faile=" + e.getMessage());
            e.printStackTrace();
        }
        close();

        return items;
    }

    /**
     * Looks up the stored classes whose server ids appear in top and returns them as type-3 search
     * items with duration and size. A null or empty top returns an empty list without opening the
     * database.
     */
    public ArrayList<SearchItem> getFrequentClasses(List<LessonFile> top) {

        ArrayList<SearchItem> items = new ArrayList<>();
        //extract top class Ids
        if (top != null && top.size() > 0) {
            // Example: top with server ids 15 and 22 gives "15,22" for the IN clause.
            String serverIds = null;
            for (LessonFile f : top) {
                if (serverIds == null) {
                    serverIds = "" + f.getServerId();
                } else {
                    serverIds = serverIds + "," + f.getServerId();
                }
            }

            // The open and close are inside the non-empty branch, so the empty case never touches
            // the database.
            try {
                open();
                //query join
                Cursor c = ourDatabase.rawQuery("SELECT " + DbHelper.L_CLASSES_TABLE + ".*," +
                        DbHelper.LESSON_TITLE + "," + DbHelper.LESSON_UNIT_ID + "," +
                        DbHelper.LESSON_PRICE + "," +
                        DbHelper.UNIT_SECTION_ID + " " +
                        "FROM " + DbHelper.L_CLASSES_TABLE + " " +
                        "JOIN " + DbHelper.LESSONS_TABLE + " ON " + DbHelper.FILE_LESSON_ID + "=" + DbHelper.LESSONS_TABLE + ".server_id " +
                        "INNER JOIN " + DbHelper.UNITS_TABLE + " ON " + DbHelper.LESSON_UNIT_ID + "=" + DbHelper.UNITS_TABLE + ".server_id " +
                        "WHERE " + DbHelper.L_CLASSES_TABLE + ".server_id IN(" + serverIds + ")", null);


                // Result order follows the query, not the order of top, and ids not found locally
                // are dropped.
                int counter = 0;

                if (c.moveToFirst()) {
                    do {
                        counter += 1;
                        SearchItem item = new SearchItem();

                        int duration = c.getInt(c.getColumnIndex(DbHelper.FILE_DURATION));
                        int fileSize = c.getInt(c.getColumnIndex(DbHelper.FILE_SIZE));


                        item.setIndex(counter);
                        item.setServerId(c.getInt(c.getColumnIndex(DbHelper.SERVER_ID)));
                        item.setId(c.getInt(c.getColumnIndex(DbHelper.UID)));
                        item.setTitleOne(c.getString(c.getColumnIndex(DbHelper.LESSON_TITLE)));
                        item.setTitleTwo(c.getString(c.getColumnIndex(DbHelper.FILE_TITLE)));
                        item.setArtWork(c.getString(c.getColumnIndex(DbHelper.FILE_THUMBNAIL_URL)));
                        item.setDescription(c.getString(c.getColumnIndex(DbHelper.FILE_DESCRIPTION)));
                        item.setPrice(c.getString(c.getColumnIndex(DbHelper.LESSON_PRICE)));

                        item.setLessonId(c.getInt(c.getColumnIndex(DbHelper.FILE_LESSON_ID)));
                        item.setUnitId(c.getInt(c.getColumnIndex(DbHelper.LESSON_UNIT_ID)));
                        item.setFree(c.getInt(c.getColumnIndex(DbHelper.FILE_IS_FREE)) > 0);

                        item.setDuration(UserFunctions.getFileDurationString(duration));
                        item.setFileSize(UserFunctions.getFileSizeString(fileSize));
                        item.setSectionId(c.getInt(c.getColumnIndex(DbHelper.UNIT_SECTION_ID)));
                        item.setType(3);

                        items.add(item);
                    } while (c.moveToNext());
                }
                c.close();
                Log.e("RECENT==", "COUUNT==" + items.size());

            } catch (Exception e) {
                close();

                Log.e("ERROOR==", "Faile=" + e.getMessage());
                e.printStackTrace();
            }
            close();
        }


        return items;
    }


    /**
     * Returns all stored courses. Rows with a local _id of 0 or less are skipped, and indexes
     * start at 1.
     */
    public ArrayList<Course> getCourses() {
        ArrayList<Course> courses = new ArrayList<>();

        try {
            open();

            //query join
            Cursor c = ourDatabase.rawQuery("SELECT " + DbHelper.COURSES_TABLE + ".* " +
                            "FROM " + DbHelper.COURSES_TABLE,

                    null);


            int counter = 0;

            if (c.moveToFirst()) {
                do {


                    Course course = new Course();
                    course.setServerId(c.getInt(c.getColumnIndex(DbHelper.SERVER_ID)));
                    course.setId(c.getInt(c.getColumnIndex(DbHelper.UID)));

                    // Only rows that pass this check consume an index.
                    if (course.getId() > 0) {
                        counter += 1;
                        course.setIndex(counter);
                        course.setName(c.getString(c.getColumnIndex(DbHelper.COURSE_NAME)));
                        course.setCode(c.getString(c.getColumnIndex(DbHelper.COURSE_CODE)));


                        courses.add(course);

                    }

                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            close();
            Log.e("ERROOR==", "FAILEDD=" + e.getMessage());
            e.printStackTrace();
        }
        close();
        Log.e("ERROOR==", "SIZE LESSONS=" + courses.size());
        return courses;
    }

    /**
     * Returns the sections of one course. Each is marked subscribed when its server id is in
     * subscribeSectionIds. A null id list counts as empty, so nothing is marked subscribed.
     */
    public ArrayList<Section> getCourseSections(int courseId, ArrayList<Integer> subscribeSectionIds) {
        ArrayList<Section> sections = new ArrayList<>();

        try {
            // Replacing null here lets contains() below run without a null check.
            if (subscribeSectionIds == null) {
                subscribeSectionIds = new ArrayList<>();
            }
            open();

            //query join
            Cursor c = ourDatabase.rawQuery("SELECT " + DbHelper.SECTIONS_TABLE + ".* " +
                            "FROM " + DbHelper.SECTIONS_TABLE + " WHERE " + DbHelper.SECTION_COURSE_ID + "=" + courseId,

                    null);


            int counter = 0;

            if (c.moveToFirst()) {
                do {


                    Section section = new Section();
                    section.setServerId(c.getInt(c.getColumnIndex(DbHelper.SERVER_ID)));
                    section.setId(c.getInt(c.getColumnIndex(DbHelper.UID)));

                    if (section.getId() > 0) {
                        counter += 1;
                        section.setIndex(counter);
                        section.setName(c.getString(c.getColumnIndex(DbHelper.SECTION_NAME)));
                        section.setCourseId(c.getInt(c.getColumnIndex(DbHelper.SECTION_COURSE_ID)));
                        section.setPriceId(c.getInt(c.getColumnIndex(DbHelper.SECTION_PRICE_ID)));
                        section.setAmount(c.getInt(c.getColumnIndex(DbHelper.SECTION_PRICE)));
                        // The check matches against the section's server id. Example: ids [3, 7]
                        // mark sections 3 and 7 subscribed.
                        section.setSubscribed(subscribeSectionIds.contains(section.getServerId()));

                        sections.add(section);

                    }

                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            close();
            Log.e("ERROOR==", "FAILEDD=" + e.getMessage());
            e.printStackTrace();
        }
        close();
        Log.e("ERROOR==", "SIZE LESSONS=" + sections.size());
        return sections;
    }


    /**
     * Returns the units of a section, matched either by unit_section_id or through the
     * unit_sections list, each with its unit notes eagerly loaded on the same connection. A unit
     * is subscribed if its section or the unit itself is in the given lists.
     */
    public ArrayList<Unit> getSectionUnits(int sectionId, List<Integer> subscribedUnitIds, List<Integer> subscribeSectionIds) {
        ArrayList<Unit> units = new ArrayList<>();
        try {
            if (subscribeSectionIds == null) {
                subscribeSectionIds = new ArrayList<>();
            }

            if (subscribedUnitIds == null) {
                subscribedUnitIds = new ArrayList<>();
            }

            open();

            //query join
            Cursor c = ourDatabase.rawQuery("SELECT DISTINCT " + DbHelper.UNITS_TABLE + ".server_id," + DbHelper.UNITS_TABLE + ".* " +
                            "FROM " + DbHelper.UNITS_TABLE +
                            " WHERE " + DbHelper.UNIT_SECTION_ID + "=" + sectionId + " OR " +
                            "(" + DbHelper.UNIT_SECTIONS + " LIKE '" + sectionId + ",%' OR " + DbHelper.UNIT_SECTIONS + " LIKE '%," + sectionId + ",%' " +
                            " OR " + DbHelper.UNIT_SECTIONS + " LIKE '%," + sectionId + "' OR " + DbHelper.UNIT_SECTIONS + " LIKE '" + sectionId + "' ) " +
                            "GROUP BY " + DbHelper.UNITS_TABLE + "." + DbHelper.SERVER_ID,
                    null);


            // Example of the list match for sectionId 7: the four LIKE patterns match a
            // unit_sections value of "7,12", "3,7,12", "3,7" or "7", but not "17,3", because each
            // pattern is anchored at a comma or at the start or end of the value.
            int counter = 0;

            if (c.moveToFirst()) {
                do {


                    Unit unit = new Unit();
                    unit.setServerId(c.getInt(c.getColumnIndex(DbHelper.SERVER_ID)));
                    unit.setId(c.getInt(c.getColumnIndex(DbHelper.UID)));

                    if (unit.getId() > 0) {
                        counter += 1;
                        unit.setIndex(counter);
                        unit.setTitle(c.getString(c.getColumnIndex(DbHelper.UNIT_TITLE)));
                        unit.setSectionId(c.getInt(c.getColumnIndex(DbHelper.UNIT_SECTION_ID)));
                        unit.setAmount(c.getInt(c.getColumnIndex(DbHelper.UNIT_PRICE)));
                        unit.setCode(c.getString(c.getColumnIndex(DbHelper.UNIT_CODE)));
                        // The section check uses the unit's primary unit_section_id, not the
                        // requested sectionId. A unit reached only through unit_sections is
                        // therefore subscribed by its own section or its own id.
                        unit.setSubscribed(subscribeSectionIds.contains(unit.getSectionId()) || subscribedUnitIds.contains(unit.getServerId()));

                        Log.e("SEC GET ==" + sectionId, unit.getTitle() + "==secs=" + c.getString(c.getColumnIndex(DbHelper.UNIT_SECTIONS)));

                        //Fetching the unit notes
                        unit.setNotes(this.eagerLoadUnitNotes(unit.getServerId()));
                        Log.e("SEC GET ==" + sectionId, "size=" + unit.getNotes().size());


                        units.add(unit);

                    }

                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            close();
            Log.e("ERROOR==", "FAILEDD=" + e.getMessage());
            e.printStackTrace();
        }
        close();
        Log.e("ERROOR==", "SIZE LESSONS=" + units.size());
        return units;
    }

    /**
     * Reads the notes of one unit in order through the already open ourDatabase, with no open or
     * close. getSectionUnits calls it while its own cursor is still open. Errors give a partial or
     * empty list.
     */
    private ArrayList<LessonFile> eagerLoadUnitNotes(int unitId) {
        ArrayList<LessonFile> lessons = new ArrayList<>();

        try {
            Log.e("==", "Unit NOTES eager ID=" + unitId);

            //query join
            Cursor c = ourDatabase.rawQuery("SELECT " + DbHelper.UNIT_NOTES_TABLE + ".* " +
                            "FROM " + DbHelper.UNIT_NOTES_TABLE + " " +
                            "WHERE " + DbHelper.UNIT_NOTES_TABLE + "." + DbHelper.FILE_UNIT_ID + "=" + unitId + " " +
                            "ORDER BY " + DbHelper.FILE_ORDER + " ASC"
                    , null);


            // No index is set on these notes.
            if (c.moveToFirst()) {
                do {

                    int fileSize = c.getInt(c.getColumnIndex(DbHelper.FILE_SIZE));


                    LessonFile note = new LessonFile();

                    note.setId(c.getInt(c.getColumnIndex(DbHelper.UID)));
                    note.setServerId(c.getInt(c.getColumnIndex(DbHelper.SERVER_ID)));
                    note.setTitle(c.getString(c.getColumnIndex(DbHelper.FILE_TITLE)));
                    note.setDescription(c.getString(c.getColumnIndex(DbHelper.FILE_DESCRIPTION)));
                    note.setFileType(c.getString(c.getColumnIndex(DbHelper.FILE_EXTENSION)));
                    note.setExtension(c.getString(c.getColumnIndex(DbHelper.FILE_EXTENSION)));
                    note.setLocalUrl(c.getString(c.getColumnIndex(DbHelper.FILE_LOCAL_URL)));
                    note.setFileSize(UserFunctions.getFileSizeString(fileSize));
                    note.setDownloadStatus(c.getInt(c.getColumnIndex(DbHelper.FILE_DOWNLOAD_STATUS)));
                    note.setViewed(c.getInt(c.getColumnIndex(DbHelper.FILE_VIEWED)) > 0);
                    note.setFree(c.getInt(c.getColumnIndex(DbHelper.FILE_IS_FREE)));
                    note.setViewCount(c.getInt(c.getColumnIndex(DbHelper.FILE_VIEWS_COUNT)));

                    // The unit id is taken from the note row itself.
                    note.setUnitId(c.getInt(c.getColumnIndex(DbHelper.FILE_UNIT_ID)));

                    lessons.add(note);

                    Log.e("fetch==", "unitid===" + note.getUnitId());

                } while (c.moveToNext());

                Log.e("UNIT notes COUNT==", "SIZE=" + lessons.size());
            }


        } catch (Exception e) {
            Log.e("UNIt notEs==", "Faile=" + e.getMessage());
            e.printStackTrace();
        }
        return lessons;
    }

    /**
     * Reads the notes of one lesson through the already open ourDatabase. It keeps the same
     * no-open, no-close contract as the other eager loaders.
     */
    private ArrayList<LessonFile> eagerLoadLessonNotes(int lessonId) {
        ArrayList<LessonFile> lessons = new ArrayList<>();

        try {
            Log.e("==", "Lesson eager ID=" + lessonId);

            //query join
            Cursor c = ourDatabase.rawQuery("SELECT " + DbHelper.LESSON_NOTES_TABLE + ".* " +
                            "FROM " + DbHelper.LESSON_NOTES_TABLE + " " +
                            "WHERE " + DbHelper.LESSON_NOTES_TABLE + "." + DbHelper.FILE_LESSON_ID + "=" + lessonId + " " +
                            "ORDER BY " + DbHelper.FILE_ORDER + " ASC"
                    , null);


            if (c.moveToFirst()) {
                do {

                    int fileSize = c.getInt(c.getColumnIndex(DbHelper.FILE_SIZE));

                    LessonFile note = new LessonFile();

                    note.setId(c.getInt(c.getColumnIndex(DbHelper.UID)));
                    note.setServerId(c.getInt(c.getColumnIndex(DbHelper.SERVER_ID)));
                    note.setTitle(c.getString(c.getColumnIndex(DbHelper.FILE_TITLE)));
                    note.setDescription(c.getString(c.getColumnIndex(DbHelper.FILE_DESCRIPTION)));
                    note.setExtension(c.getString(c.getColumnIndex(DbHelper.FILE_EXTENSION)));
                    note.setLocalUrl(c.getString(c.getColumnIndex(DbHelper.FILE_LOCAL_URL)));
                    note.setFileSize(UserFunctions.getFileSizeString(fileSize));
                    note.setDownloadStatus(c.getInt(c.getColumnIndex(DbHelper.FILE_DOWNLOAD_STATUS)));
                    note.setViewed(c.getInt(c.getColumnIndex(DbHelper.FILE_VIEWED)) > 0);
                    note.setFree(c.getInt(c.getColumnIndex(DbHelper.FILE_IS_FREE)));
                    note.setViewCount(c.getInt(c.getColumnIndex(DbHelper.FILE_VIEWS_COUNT)));

                    // The lesson id is stored through setUnitId, because LessonFile is used here
                    // as a generic note holder.
                    note.setUnitId(c.getInt(c.getColumnIndex(DbHelper.FILE_LESSON_ID)));


                    lessons.add(note);

                } while (c.moveToNext());

                Log.e("LESSON FILES FILE==", "SIZE=" + lessons.size());
            }


        } catch (Exception e) {
            Log.e("ERROOR==", "Faile=" + e.getMessage());
            e.printStackTrace();
        }
        return lessons;
    }

    /**
     * Returns the notes of one lesson in class_order order. It opens the database itself and
     * closes the cursor.
     */
    public ArrayList<LessonFile> getLessonNotes(int lessonId) {
        ArrayList<LessonFile> lessons = new ArrayList<>();

        try {
            open();
            Log.e("==", "Lesson eager ID=" + lessonId);

            //query join
            Cursor c = ourDatabase.rawQuery("SELECT " + DbHelper.LESSON_NOTES_TABLE + ".* " +
                            "FROM " + DbHelper.LESSON_NOTES_TABLE + " " +
                            "WHERE " + DbHelper.LESSON_NOTES_TABLE + "." + DbHelper.FILE_LESSON_ID + "=" + lessonId + " " +
                            "ORDER BY " + DbHelper.FILE_ORDER + " ASC"
                    , null);


            if (c.moveToFirst()) {
                do {

                    int fileSize = c.getInt(c.getColumnIndex(DbHelper.FILE_SIZE));

                    LessonFile note = new LessonFile();

                    note.setId(c.getInt(c.getColumnIndex(DbHelper.UID)));
                    note.setServerId(c.getInt(c.getColumnIndex(DbHelper.SERVER_ID)));
                    note.setTitle(c.getString(c.getColumnIndex(DbHelper.FILE_TITLE)));
                    note.setDescription(c.getString(c.getColumnIndex(DbHelper.FILE_DESCRIPTION)));
                    note.setExtension(c.getString(c.getColumnIndex(DbHelper.FILE_EXTENSION)));
                    note.setLocalUrl(c.getString(c.getColumnIndex(DbHelper.FILE_LOCAL_URL)));
                    note.setFileSize(UserFunctions.getFileSizeString(fileSize));
                    note.setDownloadStatus(c.getInt(c.getColumnIndex(DbHelper.FILE_DOWNLOAD_STATUS)));
                    note.setViewed(c.getInt(c.getColumnIndex(DbHelper.FILE_VIEWED)) > 0);
                    note.setFree(c.getInt(c.getColumnIndex(DbHelper.FILE_IS_FREE)));
                    note.setViewCount(c.getInt(c.getColumnIndex(DbHelper.FILE_VIEWS_COUNT)));

                    note.setUnitId(c.getInt(c.getColumnIndex(DbHelper.FILE_LESSON_ID)));


                    lessons.add(note);

                } while (c.moveToNext());

                Log.e("LESSON FILES FILE==", "SIZE=" + lessons.size());
            }
            c.close();


        } catch (Exception e) {
            Log.e("ERROOR==", "Faile=" + e.getMessage());
            e.printStackTrace();
        }
        return lessons;
    }

    /**
     * Searches unit titles and objectives for term anywhere in the text and returns type-1 search
     * items with the course code and a lesson count. Units whose course is not stored are left out
     * by the inner join.
     */
    public ArrayList<SearchItem> searchUnits(String term) {
        ArrayList<SearchItem> units = new ArrayList<>();

        try {
            open();
            // The term is bound through placeholders and wrapped in %, so "alg" becomes "%alg%"
            // and matches "Linear Algebra" under SQLite's default case-insensitive LIKE for ASCII.
            // The LEFT JOIN keeps units with no lessons, whose count is 0.
            Cursor c = ourDatabase.rawQuery("SELECT " + DbHelper.UNITS_TABLE + ".*," +
                            DbHelper.COURSE_CODE + ", " +
                            "COUNT(" + DbHelper.LESSONS_TABLE + "._id) AS lessons " +
                            "FROM " + DbHelper.UNITS_TABLE + " INNER JOIN " +
                            DbHelper.COURSES_TABLE + " ON " + DbHelper.UNIT_COURSE_ID +
                            "=" + DbHelper.COURSES_TABLE + ".server_id " +
                            "LEFT JOIN " + DbHelper.LESSONS_TABLE + " ON " + DbHelper.LESSON_UNIT_ID +
                            "=" + DbHelper.UNITS_TABLE + ".server_id " +
                            "WHERE " + DbHelper.UNIT_TITLE + " LIKE ? " +
                            " OR " + DbHelper.UNIT_OBJECTIVE + " LIKE ? " +
                            "GROUP BY " + DbHelper.UNITS_TABLE + ".server_id", new String[]{"%" + term + "%", "%" + term + "%"});


            int counter = 0;

            if (c.moveToFirst()) {
                do {


                    SearchItem unit = new SearchItem();
                    unit.setServerId(c.getInt(c.getColumnIndex(DbHelper.SERVER_ID)));
                    unit.setId(c.getInt(c.getColumnIndex(DbHelper.UID)));

                    // Rows with no local id are skipped and do not consume an index.
                    if (unit.getId() > 0) {
                        counter += 1;
                        unit.setIndex(counter);
                        unit.setTitleOne(c.getString(c.getColumnIndex(DbHelper.COURSE_CODE)));

                        unit.setTitleTwo(c.getString(c.getColumnIndex(DbHelper.UNIT_TITLE)));
                        // "lessons" is the alias of the COUNT in the query.
                        unit.setLessons(c.getInt(c.getColumnIndexOrThrow("lessons")));
                        unit.setDescription(c.getString(c.getColumnIndex(DbHelper.UNIT_OBJECTIVE)));
                        unit.setPrice(c.getString(c.getColumnIndex(DbHelper.UNIT_PRICE)));
                        unit.setSectionId(c.getInt(c.getColumnIndex(DbHelper.UNIT_SECTION_ID)));
                        // Type 1 marks a unit result; lessons use 2 and classes 3.
                        unit.setType(1);


                        units.add(unit);

                    }

                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            close();
            Log.e("ERROOR==", "Faile=" + e.getMessage());
            e.printStackTrace();
        }
        close();
        Log.e("ERROOR==", "SIZE UNIT=" + units.size());
        return units;
    }

    /**
     * Searches lesson titles and summaries for term and returns type-2 search items with the unit
     * title and a count of classes. The LEFT JOIN on classes gives 0 for lessons that have none.
     */
    public ArrayList<SearchItem> searchLessons(String term) {
        ArrayList<SearchItem> lessons = new ArrayList<>();

        try {
            open();
            // GROUP BY lessons.server_id collapses the joined class rows to one row per lesson,
            // which is what makes COUNT give a per-lesson class count.
            Cursor c = ourDatabase.rawQuery("SELECT DISTINCT " + DbHelper.LESSONS_TABLE + ".server_id," + DbHelper.LESSONS_TABLE + ".*," +
                            DbHelper.UNIT_TITLE + ", " +
                            "" + DbHelper.UNIT_SECTION_ID + ",COUNT(" + DbHelper.L_CLASSES_TABLE + "._id) AS classes  " +
                            "FROM " + DbHelper.LESSONS_TABLE + " " +
                            "JOIN " + DbHelper.UNITS_TABLE + " ON " +
                            "" + DbHelper.LESSONS_TABLE + "." + DbHelper.LESSON_UNIT_ID + "" +
                            "=" + DbHelper.UNITS_TABLE + ".server_id " +
                            "LEFT JOIN " + DbHelper.L_CLASSES_TABLE + " ON " + DbHelper.FILE_LESSON_ID + "=" +
                            "" + DbHelper.LESSONS_TABLE + ".server_id WHERE " +
                            DbHelper.LESSON_TITLE + " LIKE ? " +
                            " OR " + DbHelper.LESSON_SUMMARY + " LIKE ? " +
                            "GROUP BY " + DbHelper.LESSONS_TABLE + ".server_id"
                    , new String[]{"%" + term + "%", "%" + term + "%"});


            int counter = 0;

            if (c.moveToFirst()) {
                do {
                    SearchItem lesson = new SearchItem();

                    lesson.setServerId(c.getInt(c.getColumnIndex(DbHelper.SERVER_ID)));
                    lesson.setId(c.getInt(c.getColumnIndex(DbHelper.UID)));
                    if (lesson.getId() > 0) {
                        counter += 1;
                        lesson.setIndex(counter);
                        lesson.setTitleOne(c.getString(c.getColumnIndex(DbHelper.UNIT_TITLE)));
                        lesson.setTitleTwo(c.getString(c.getColumnIndex(DbHelper.LESSON_TITLE)));
                        // "classes" is the alias of the COUNT, not a column of a table.
                        lesson.setClasses(c.getInt(c.getColumnIndex("classes")));
                        lesson.setPrice(c.getString(c.getColumnIndex(DbHelper.LESSON_PRICE)));
                        lesson.setDescription(c.getString(c.getColumnIndex(DbHelper.LESSON_SUMMARY)));
                        lesson.setUnitId(c.getInt(c.getColumnIndex(DbHelper.LESSON_UNIT_ID)));
                        lesson.setSectionId(c.getInt(c.getColumnIndex(DbHelper.UNIT_SECTION_ID)));
                        lesson.setType(2);

                        lessons.add(lesson);
                    }

                } while (c.moveToNext());
            }

            c.close();
        } catch (Exception e) {
            close();
            Log.e("ERROOR==", "FAILEDD=" + e.getMessage());
            e.printStackTrace();
        }
        close();

        Log.e("ERROOR==", "SIZE LESSON=" + lessons.size());
        return lessons;
    }

    /**
     * Searches class titles and descriptions for term and returns type-3 search items. Only
     * classes whose lesson and unit are stored can match, because both joins are inner joins.
     */
    public ArrayList<SearchItem> searchClasses(String term) {
        ArrayList<SearchItem> lessons = new ArrayList<>();

        try {
            open();

            //query join
            Cursor c = ourDatabase.rawQuery("SELECT " + DbHelper.L_CLASSES_TABLE + ".*," +
                            DbHelper.LESSON_TITLE + "," +
                            DbHelper.LESSON_PRICE + "," + DbHelper.LESSON_UNIT_ID + "," +
                            DbHelper.UNIT_SECTION_ID + " " +
                            "FROM " + DbHelper.L_CLASSES_TABLE + " " +
                            "INNER JOIN " + DbHelper.LESSONS_TABLE + " ON " + DbHelper.FILE_LESSON_ID + "=" + DbHelper.LESSONS_TABLE + ".server_id " +
                            "INNER JOIN " + DbHelper.UNITS_TABLE + " ON " + DbHelper.LESSON_UNIT_ID + "=" + DbHelper.UNITS_TABLE + ".server_id " +
                            "WHERE " +
                            DbHelper.FILE_TITLE + " LIKE ? " +
                            " OR " + DbHelper.FILE_DESCRIPTION + " LIKE ? "
                    , new String[]{"%" + term + "%", "%" + term + "%"});


            int counter = 0;

            // Matching rows come back in the order SQLite produces, since no ORDER BY is given.
            if (c.moveToFirst()) {
                do {
                    SearchItem item = new SearchItem();

                    item.setServerId(c.getInt(c.getColumnIndex(DbHelper.SERVER_ID)));
                    item.setId(c.getInt(c.getColumnIndex(DbHelper.UID)));
                    if (item.getId() > 0) {
                        counter += 1;
                        item.setIndex(counter);
                        item.setTitleOne(c.getString(c.getColumnIndex(DbHelper.LESSON_TITLE)));
                        item.setLessonId(c.getInt(c.getColumnIndex(DbHelper.FILE_LESSON_ID)));
                        item.setTitleTwo(c.getString(c.getColumnIndex(DbHelper.FILE_TITLE)));

                        item.setArtWork(c.getString(c.getColumnIndex(DbHelper.FILE_THUMBNAIL_URL)));
                        item.setDescription(c.getString(c.getColumnIndex(DbHelper.FILE_DESCRIPTION)));
                        item.setPrice(c.getString(c.getColumnIndex(DbHelper.LESSON_PRICE)));

                        item.setUnitId(c.getInt(c.getColumnIndex(DbHelper.LESSON_UNIT_ID)));
                        item.setSectionId(c.getInt(c.getColumnIndex(DbHelper.UNIT_SECTION_ID)));
                        item.setType(3);


                        lessons.add(item);

                    }
                } while (c.moveToNext());


            }

            c.close();
        } catch (Exception e) {
            close();
            Log.e("ERROOR==", "Faile=" + e.getMessage());
            e.printStackTrace();
        }
        close();

        Log.e("ERROOR==", "SIZE CLASS=" + lessons.size());
        return lessons;
    }

    /**
     * Combines the three searches in a fixed order: classes first, then lessons, then units. The
     * type field on each item tells callers which kind they hold. Each search opens and closes the
     * database on its own.
     */
    public ArrayList<SearchItem> searchItems(String term) {
        ArrayList<SearchItem> result = new ArrayList<>();

        // Each sub-search numbers its own items from 1, so indexes repeat across the combined
        // list.
        result.addAll(searchClasses(term));

        result.addAll(searchLessons(term));
        result.addAll(searchUnits(term));


        Log.e("ERROOR==", " RESULT SIZE CLASS=" + result.size());
        return result;
    }

    /**
     * Removes the downloads that are neither free nor covered by any subscription. A part is kept
     * when its section, unit or lesson id is in the matching list, or when it is free. Otherwise
     * its file is deleted and its status reset to 0. Returns false only when the loop itself
     * throws.
     */
    public boolean deleteUnsubscribedDownloads(ArrayList<Integer> subsSectionIds, ArrayList<Integer> subsUnitIds, ArrayList<Integer> subsLessonIds) {

        ArrayList<Download> downloads;
        try {

            // Null lists count as empty. With all three empty, every non-free download is removed.
            if (subsSectionIds == null) {
                subsSectionIds = new ArrayList<>();
            }
            if (subsUnitIds == null) {
                subsUnitIds = new ArrayList<>();
            }
            if (subsLessonIds == null) {
                subsLessonIds = new ArrayList<>();
            }
            //Delete all downloaded files that are neither free nor subscribed
            downloads = getDownloads();
            for (Download download : downloads) {
                Log.e("DELETE DETAILS==" + download.getUnitId(), download.getLessonId() + "===" + download.isFree());

                // Example: a non-free part with section 2, unit 5 and lesson 9 is kept if 2 is in
                // subsSectionIds, 5 in subsUnitIds or 9 in subsLessonIds. Only when none match is
                // it removed.
                if ((!subsSectionIds.contains(download.getSectionId()) && !subsUnitIds.contains(download.getUnitId()) && !subsLessonIds.contains(download.getLessonId())) && !download.isFree()) {
                    //It does not belong to a section,unit or lesson and is not a free class then delete
                    try {
                        // File deletion failures are logged, and the status reset below still
                        // runs.
                        new File(download.getLocalUrl()).delete();
                    } catch (Exception e) {
                        Log.e("ERROOR==", " FILE DOWNLOAD OLD DELETE");
                    }
                    //Update the DOwnloadStatus
                    updateDownloadStatus(download.getServerId(), 0);

                }

            }
        } catch (Exception e) {
            Log.e("ERROOR==", " FILE DOWNLOAD DELETE");
            return false;
        }
        return true;
    }

    /**
     * Owns the database file name, the schema version, and every table and column name used by the
     * outer class's SQL. It also creates the schema and the unique server_id indexes.
     */
    static class DbHelper extends SQLiteOpenHelper {

        //Constants
        //Database Properties
        private static final String DB_NAME = "kce.db";

        /**
         * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs the next
         * time the database is opened.
         */
        private static final int version = 6;


        Context context;

        //Default Columns
        private static final String UID = "_id";
        /**
         * Every table carries this column. Upserts look rows up by it, and the unique indexes make
         * it one row per server record.
         */
        private static final String SERVER_ID = "server_id";

        //Courses Table
        private static final String COURSES_TABLE = "courses";
        private static final String COURSE_NAME = "course_name";
        private static final String COURSE_CODE = "course_code";


        //Section Table
        private static final String SECTIONS_TABLE = "sections";
        private static final String SECTION_NAME = "section_name";
        private static final String SECTION_COURSE_ID = "section_course_id";
        private static final String SECTION_PRICE = "section_price";
        private static final String SECTION_PRICE_ID = "section_price_id";

        //Units Table
        private static final String UNITS_TABLE = "units";
        private static final String UNIT_TITLE = "unit_title";
        private static final String UNIT_CODE = "unit_code";
        private static final String UNIT_COURSE_ID = "unit_course_id";
        private static final String UNIT_SECTION_ID = "unit_section_id";
        private static final String UNIT_PRICE_ID = "unit_price_id";
        private static final String UNIT_OUTCOME = "unit_outcome";
        private static final String UNIT_OBJECTIVE = "unit_objective";
        private static final String UNIT_PRICE = "unit_price";
        /**
         * Holds a comma-separated list of section ids, matched by exact-token LIKE patterns in
         * getSectionUnits.
         */
        private static final String UNIT_SECTIONS = "unit_sections";
        private static final String UNIT_COURSES = "unit_courses";


        //Lessons Table
        private static final String LESSONS_TABLE = "lessons";

        private static final String LESSON_TITLE = "lesson_title";
        private static final String LESSON_SUMMARY = "lesson_summary";
        private static final String LESSON_UNIT_ID = "lesson_unit_id";
        private static final String LESSON_PRICE_ID = "lesson_price_id";
        private static final String LESSON_PRICE = "lesson_price";
        private static final String LESSON_ORDER = "lesson_order";
        /**
         * Holds a comma-separated list of unit ids, matched by the same LIKE patterns in
         * getLessons.
         */
        private static final String LESSON_UNITS = "lesson_units";


        //DOWNLOADS TABLE

        private static final String L_CLASSES_TABLE = "l_classes";
        private static final String PARTS_TABLE = "lesson_parts";
        /**
         * In the parts table, this is the server id of the parent class in l_classes. getDownloads
         * and getClassParts join on it.
         */
        private static final String LESSON_CLASS_ID = "lesson_class_id";

        private static final String LESSON_NOTES_TABLE = "lesson_notes_table";
        private static final String UNIT_NOTES_TABLE = "unit_notes_table";
        /**
         * The notes tables use this column name for the unit id, unlike the lesson_id column
         * shared by the other file tables.
         */
        private static final String FILE_UNIT_ID = "unit_id";

        //Shared Columns
        private static final String FILE_TITLE = "file_title";
        private static final String FILE_ORIGINAL_NAME = "original_name";
        private static final String FILE_MIME = "mime_type";
        private static final String FILE_THUMBNAIL_URL = "file_thumbnail";
        private static final String FILE_LOCAL_THUMBNAIL = "file_local_thumbnail";
        private static final String FILE_LESSON_ID = "lesson_id";
        private static final String FILE_DESCRIPTION = "file_description";
        private static final String FILE_EXTENSION = "file_extension";
        private static final String FILE_LOCAL_URL = "local_file_url";
        private static final String FILE_TYPE = "file_type";
        private static final String FILE_SIZE = "file_size";
        private static final String FILE_DURATION = "file_duration";
        private static final String FILE_VIEWED = "file_viewed";
        private static final String FILE_IS_FREE = "file_is_free";
        private static final String FILE_VIEWS_COUNT = "file_views_count";
        private static final String FILE_DOWNLOAD_STATUS = "download_status";
        private static final String FILE_ORDER = "class_order";
        private static final String FILE_PARTS = "file_parts";
        /**
         * Holds the expiry as a long. deleteExpiredDownloads compares it against
         * UserFunctions.getCurrentDateLong, and a NULL value never expires.
         */
        private static final String FILE_DATE_EXPIRE = "file_date_expire";


        /**
         * The name and version are fixed here, so every helper opens the same database file.
         */
        public DbHelper(Context context) {
            super(context, DB_NAME, null, version);
            this.context = context;
        }


        /**
         * Creates all eight tables and then a unique index on server_id in each. Each statement
         * runs through a wrapper that logs and swallows errors, so an existing table or index does
         * not stop the rest. That is what allows onUpgrade to call this again on a populated
         * database.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

            try {

                // Each table's _id is AUTOINCREMENT and therefore starts at 1, which is why the
                // outer class can use 0 to mean "not stored".
                createTable(db, "CREATE TABLE " + COURSES_TABLE
                        + " (" + UID + " INTEGER PRIMARY KEY AUTOINCREMENT," + SERVER_ID + " INTEGER," + COURSE_NAME + " VARCHAR(350)," +

                        COURSE_CODE + " VARCHAR(60))");

                Log.e("ONE", "TABLE 1");

                //Sections TABLE
                createTable(db, "CREATE TABLE " + SECTIONS_TABLE
                        + " (" + UID + " INTEGER PRIMARY KEY AUTOINCREMENT," + SERVER_ID + " INTEGER," + SECTION_NAME + " VARCHAR(200)," +

                        SECTION_COURSE_ID + " INTEGER," + SECTION_PRICE + " INTEGER," + SECTION_PRICE_ID + " INTEGER)");

                //Units TABLE
                createTable(db, "CREATE TABLE " + UNITS_TABLE
                        + " (" + UID + " INTEGER PRIMARY KEY AUTOINCREMENT," + SERVER_ID + " INTEGER," + UNIT_TITLE + " VARCHAR(350)," +

                        UNIT_CODE + " VARCHAR(60)," + UNIT_COURSE_ID + " INTEGER," + UNIT_SECTION_ID + " INTEGER," +
                        UNIT_PRICE_ID + " INTEGER," + UNIT_OUTCOME + " LONGTEXT," +
                        UNIT_OBJECTIVE + " LONGTEXT," + UNIT_PRICE + " INTEGER," + UNIT_SECTIONS + " VARCHAR(100)," + UNIT_COURSES + " VARCHAR(100))");
//Lessons Table
                createTable(db, "CREATE TABLE " + LESSONS_TABLE
                        + " (" + UID + " INTEGER PRIMARY KEY AUTOINCREMENT," + SERVER_ID + " INTEGER," + LESSON_TITLE + " VARCHAR(350)," +

                        LESSON_SUMMARY + " LONGTEXT," + LESSON_PRICE_ID + " INTEGER," + LESSON_UNIT_ID + " INTEGER," +
                        LESSON_PRICE + " INTEGER," + LESSON_ORDER + " INTEGER," + LESSON_UNITS + " VARCHAR(100))");

                //Lesson Files/Downloads TABLE

                createTable(db, "CREATE TABLE " + L_CLASSES_TABLE
                        + " (" + UID + " INTEGER PRIMARY KEY AUTOINCREMENT," + SERVER_ID + " INTEGER," +
                        FILE_TITLE + " VARCHAR(500)," + FILE_ORIGINAL_NAME + " VARCHAR(300)," + FILE_LESSON_ID + " INTEGER," +
                        FILE_DURATION + " SMALLINT DEFAULT 0," +
                        FILE_SIZE + " SMALLINT DEFAULT 0," + FILE_EXTENSION + " VARCHAR(10)," + FILE_MIME + " VARCHAR(350)," + FILE_LOCAL_URL + " VARCHAR(350)," +
                        FILE_DOWNLOAD_STATUS + " TINYINT DEFAULT 0," +
                        FILE_DESCRIPTION + " LONGTEXT," + FILE_THUMBNAIL_URL + " VARCHAR(350)," +
                        FILE_LOCAL_THUMBNAIL + " VARCHAR(350)," + FILE_TYPE + " TINYINT DEFAULT 0," +
                        FILE_VIEWED + " TINYINT DEFAULT 0," + FILE_IS_FREE + " TINYINT DEFAULT 0," + FILE_VIEWS_COUNT + " INTEGER," +
                        FILE_DATE_EXPIRE + " LONG NULLABLE DEFAULT NULL," + FILE_ORDER + " INTEGER," + FILE_PARTS + " INTEGER)");
                Log.e("ONE", "TABLE 5");

                //Lesson class parts TABLE
                createTable(db, "CREATE TABLE " + PARTS_TABLE
                        + " (" + UID + " INTEGER PRIMARY KEY AUTOINCREMENT," + SERVER_ID + " INTEGER," +
                        FILE_TITLE + " VARCHAR(500)," + FILE_LESSON_ID + " INTEGER," + FILE_DURATION + " SMALLINT DEFAULT 0," +
                        FILE_SIZE + " SMALLINT DEFAULT 0," + FILE_EXTENSION + " VARCHAR(10)," + FILE_MIME + " VARCHAR(350)," + FILE_LOCAL_URL + " VARCHAR(350)," +
                        FILE_DOWNLOAD_STATUS + " TINYINT DEFAULT 0," +
                        FILE_DESCRIPTION + " LONGTEXT," + FILE_THUMBNAIL_URL + " VARCHAR(350)," +
                        FILE_LOCAL_THUMBNAIL + " VARCHAR(350)," + FILE_TYPE + " TINYINT DEFAULT 0," +
                        FILE_VIEWED + " TINYINT DEFAULT 0," + FILE_IS_FREE + " TINYINT DEFAULT 0," + FILE_VIEWS_COUNT + " INTEGER,"

                        + FILE_DATE_EXPIRE + " LONG NULLABLE DEFAULT NULL," + FILE_ORDER + " INTEGER," + LESSON_CLASS_ID + " INTEGER)");
                Log.e("ONE", "TABLE 6");
                //Unit Notes TABLE
                createTable(db, "CREATE TABLE " + UNIT_NOTES_TABLE
                        + " (" + UID + " INTEGER PRIMARY KEY AUTOINCREMENT," +

                        SERVER_ID + " INTEGER," +
                        FILE_TITLE + " VARCHAR(500)," + FILE_UNIT_ID + " INTEGER," + FILE_SIZE + " SMALLINT DEFAULT 0," +
                        FILE_EXTENSION + " VARCHAR(10)," + FILE_MIME + " VARCHAR(350)," + FILE_LOCAL_URL + " VARCHAR(350)," +
                        FILE_DOWNLOAD_STATUS + " TINYINT DEFAULT 0," +
                        FILE_DESCRIPTION + " LONGTEXT," +
                        FILE_TYPE + " TINYINT DEFAULT 0," +
                        FILE_VIEWED + " TINYINT DEFAULT 0," + FILE_IS_FREE + " TINYINT DEFAULT 0," + FILE_VIEWS_COUNT + " INTEGER,"

                        + FILE_DATE_EXPIRE + " LONG NULLABLE DEFAULT NULL," + FILE_ORDER + " INTEGER)");

                Log.e("ONE", "TABLE 7");
                //Lesson Notes TABLE
                createTable(db, "CREATE TABLE " + LESSON_NOTES_TABLE
                        + " (" + UID + " INTEGER PRIMARY KEY AUTOINCREMENT," +

                        SERVER_ID + " INTEGER," +
                        FILE_TITLE + " VARCHAR(500)," + FILE_LESSON_ID + " INTEGER," + FILE_SIZE + " SMALLINT DEFAULT 0," +
                        FILE_EXTENSION + " VARCHAR(10)," + FILE_MIME + " VARCHAR(350)," + FILE_LOCAL_URL + " VARCHAR(350)," +
                        FILE_DOWNLOAD_STATUS + " TINYINT DEFAULT 0," +
                        FILE_DESCRIPTION + " LONGTEXT," +
                        FILE_TYPE + " TINYINT DEFAULT 0," +
                        FILE_VIEWED + " TINYINT DEFAULT 0," + FILE_IS_FREE + " TINYINT DEFAULT 0," + FILE_VIEWS_COUNT + " INTEGER,"

                        + FILE_DATE_EXPIRE + " LONG NULLABLE DEFAULT NULL," + FILE_ORDER + " INTEGER)");

                Log.e("ONE", "TABLE 8");
                // The indexes are created after the tables exist. With them in place, inserting a
                // duplicate server id fails, which is why the insert paths check for an existing
                // row first.
                uniqueServerId(db, COURSES_TABLE);
                uniqueServerId(db, SECTIONS_TABLE);
                uniqueServerId(db, UNITS_TABLE);
                uniqueServerId(db, LESSONS_TABLE);
                uniqueServerId(db, L_CLASSES_TABLE);
                uniqueServerId(db, PARTS_TABLE);
                uniqueServerId(db, UNIT_NOTES_TABLE);
                uniqueServerId(db, LESSON_NOTES_TABLE);


            } catch (Exception e) {
                Log.e("SERROR ...", "r==" + e.getMessage());
                e.printStackTrace();
            }


        }


        /**
         * Upgrades run onCreate first to add any missing table with its full column set. The two
         * ALTER passes then add columns to tables that already existed. Statements that hit an
         * existing table, index or column fail inside their own try blocks.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {

            try {
                Log.e("The DBHELPER=", "On UPGRADE IS CALLED");
                // Existing tables and their data are left in place. Only missing tables are
                // created.
                onCreate(db);
                createUpgrade(db);
                createUpgradeTwo(db);
            } catch (Exception e) {

                Log.e("UPGRADE ERROR=", "THE ERROR" + e.getMessage());
            }

        }

        /**
         * Adds the ordering and section price columns to tables created before those columns
         * existed. All four statements share one try block, so once one throws, for example
         * because a column is already there, the statements after it in this method are not run.
         */
        private void createUpgrade(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE " + L_CLASSES_TABLE + " ADD COLUMN " + FILE_ORDER + " INTEGER");
                db.execSQL("ALTER TABLE " + LESSONS_TABLE + " ADD COLUMN " + LESSON_ORDER + " INTEGER");

                db.execSQL("ALTER TABLE " + SECTIONS_TABLE + " ADD COLUMN " + SECTION_PRICE + " INTEGER");
                db.execSQL("ALTER TABLE " + SECTIONS_TABLE + " ADD COLUMN " + SECTION_PRICE_ID + " INTEGER");


            } catch (Exception e) {
                Log.e("The ALTER TB ERR=", "On TB=" + e.getMessage());
            }
        }

        /**
         * Adds the parts count and the multi-section, multi-course and multi-unit list columns. As
         * in createUpgrade, the statements share one try block, so a failure stops the ones after
         * it in this method.
         */
        private void createUpgradeTwo(SQLiteDatabase db) {

            try {
                db.execSQL("ALTER TABLE " + L_CLASSES_TABLE + " ADD COLUMN " + FILE_PARTS + " INTEGER");

                db.execSQL("ALTER TABLE " + UNITS_TABLE + " ADD COLUMN " + UNIT_SECTIONS + "  VARCHAR(100)");
                db.execSQL("ALTER TABLE " + UNITS_TABLE + " ADD COLUMN " + UNIT_COURSES + "  VARCHAR(100)");


                db.execSQL("ALTER TABLE " + LESSONS_TABLE + " ADD COLUMN " + LESSON_UNITS + "  VARCHAR(100)");


            } catch (Exception e) {
                Log.e("The ALTER TB ERR=", "On TB=" + e.getMessage());
            }
        }


        //CREATE TABLE COMMANDS
        private void createTable(SQLiteDatabase db, String query) {
            // Errors such as "table already exists" are logged and swallowed, so one failed
            // statement does not stop onCreate.
            try {
                db.execSQL(query);
            } catch (Exception e) {
                Log.e("The CREATE TB=", " FUCK THIS==On TB=" + e.getMessage());
            }
        }

        //Drop TABLE Commands
        private void dropTable(SQLiteDatabase db, String table) {
            try {
                db.execSQL("DROP TABLE " + table);
            } catch (Exception e) {

            }
        }

        //UNIQUE INDEX ForCleanerSYNC
        private void uniqueServerId(SQLiteDatabase db, String tableName) {
            // Names each index after its table, so a second call on the same table fails with
            // "already exists" and is only logged.
            try {
                db.execSQL("CREATE UNIQUE INDEX ind_server_" + tableName + " ON " + tableName + " (server_id);");
            } catch (Exception e) {
                Log.e("INDEX ERROR ...", "r==" + e.getMessage());
            }

        }


    }
}
