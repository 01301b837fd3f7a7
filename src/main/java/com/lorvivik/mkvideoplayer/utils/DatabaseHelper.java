/*
 * Keeps a local SQLite list of recently opened videos in one table, whose columns are an
 * autoincrement ID plus title, path, size and duration stored as text. Each public operation opens
 * a writable handle, runs its statement and reports through a callback interface. It then closes
 * the database in a finally block, so every call stands alone and reopens the connection. Adding a
 * video first looks for a row with the same title and path. A match is deleted and inserted again;
 * otherwise a fresh row is inserted.
 */
package com.lorvivik.mkvideoplayer.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorvivik.mkvideoplayer.model.VideoModel;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Database file name passed to SQLiteOpenHelper; changing it makes the helper open a
     * different, empty database file.
     */
    private static String DB_NAME = "JTechVideoPlayer.db";

    /**
     * Writable handle set by openDataBase and shared by the query, insert and delete code; it is
     * valid only between openDataBase and the close in each public method's finally block.
     */
    private SQLiteDatabase myDataBase;

    private Context myContext;
    /**
     * Schema version; raising it makes SQLiteOpenHelper call onUpgrade, which discards all stored
     * rows.
     */
    private static final int DB_VER = 1;
    private String RECENT_FILES_TABLE = "Recent_Files_T";
    private final String RECENT_FILES_C1 = "ID";
    private final String RECENT_FILES_C2 = "video_title";
    private final String RECENT_FILES_C3 = "video_path";
    private final String RECENT_FILES_C4 = "video_size";
    private final String RECENT_FILES_C5 = "video_duration";

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VER);

        this.myContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every data column is NOT NULL, so inserting a VideoModel with a null title, path, size
        // or duration makes insert fail and return -1.
        db.execSQL("CREATE TABLE " + RECENT_FILES_TABLE + " (" + RECENT_FILES_C1 + " INTEGER PRIMARY KEY AUTOINCREMENT, " + RECENT_FILES_C2
                + " TEXT NOT NULL," + RECENT_FILES_C3 + " TEXT NOT NULL," + RECENT_FILES_C4 + " TEXT NOT NULL," + RECENT_FILES_C5 + " TEXT NOT NULL);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops and recreates the table on any version change, so upgrading discards the
        // recent-files history rather than migrating it.
        db.execSQL("DROP TABLE IF EXISTS " + RECENT_FILES_TABLE);
        onCreate(db);
    }

    private void openDataBase() throws SQLException {
        // getWritableDatabase runs onCreate on first use and can throw a subclass of SQLException
        // if the file cannot be opened, which the callers catch.
        myDataBase = this.getWritableDatabase();
    }

    @Override
    public synchronized void close() {
        // Closes the cached handle before SQLiteOpenHelper closes its own; the null check covers
        // close being called before any operation opened the database.
        if (myDataBase != null)
            myDataBase.close();
        super.close();
    }

    /**
     * The cursor is handed to onSuccess and the database is closed right after, in finally, so the
     * callback must read everything it needs before returning. The query has no ORDER BY, so
     * callers cannot rely on row order.
     */
    public void getAllRecentFilesData(DBListCallbacks callbacks) {
        try {
            openDataBase();

            Cursor result = myDataBase.rawQuery("Select * from " + RECENT_FILES_TABLE, null);

            callbacks.onSuccess(result);

        } catch (SQLException e) {
            e.printStackTrace();
            // Failures arrive as the exception message through onFailure instead of being
            // rethrown.
            callbacks.onFailure(e.getMessage());
        }
        finally {
            this.close();
        }
    }

    /**
     * Keeps one row per title and path pair. An existing match is removed and the video inserted
     * again, which gives it a new ID higher than every earlier row.
     */
    public void addNewRecentFileData(VideoModel videoModel, DBSimpleCallbacks callbacks) {
        Cursor result = null;
        try {
            openDataBase();
            String videoTitle = videoModel.getVideoTitle();
            String videoPath = videoModel.getVideoPath();

            // Title and path are bound as arguments, so quotes in names do not break the SQL.
            String query = "Select * from " + RECENT_FILES_TABLE
                    + " WHERE " + RECENT_FILES_C2
                    + " = ?"
                    + " AND " + RECENT_FILES_C3
                    + " = ?;";

            result = myDataBase.rawQuery(query, new String[]{videoTitle, videoPath});
            // Zero matches means the video is not stored yet, so a plain insert is enough.
            if (result.getCount() == 0) {
                if(insertRecord(videoModel)){
                    callbacks.onSuccess("Record Inserted successfully");
                }
            }else{
                // The insert runs inside the delete's onSuccess, so a failed delete reports its
                // message through onFailure and no new row is added.
                deleteRecentFileData(videoModel, new DBSimpleCallbacks() {
                    @Override
                    public void onSuccess(String msg) {
                        if(insertRecord(videoModel)){
                            callbacks.onSuccess("Record Inserted successfully");
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        callbacks.onFailure(errorMessage);
                    }
                });
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            callbacks.onFailure(ex.getMessage());
        } finally {
            // The lookup cursor is closed only after the nested delete and insert have finished,
            // since all of it runs synchronously on this thread.
            if (result != null)
                result.close();
            this.close();
        }
    }

    /**
     * Relies on the caller having opened myDataBase. insert returns the new row ID, or -1 on
     * failure, which becomes false here.
     */
    private boolean insertRecord(VideoModel videoModel){
        ContentValues cv = new ContentValues();
        cv.put(RECENT_FILES_C2, videoModel.getVideoTitle());
        cv.put(RECENT_FILES_C3, videoModel.getVideoPath());
        cv.put(RECENT_FILES_C4, videoModel.getVideoSize());
        cv.put(RECENT_FILES_C5, videoModel.getVideoDuration());
        return myDataBase.insert(RECENT_FILES_TABLE, null, cv) != -1;
    }

    public void deleteRecentFileData(VideoModel videoModel, DBSimpleCallbacks callbacks) {
        try {
            openDataBase();
            //delete row
            int result = myDataBase.delete(RECENT_FILES_TABLE, RECENT_FILES_C2 + " = ?" + " AND " + RECENT_FILES_C3 + " = ?",
                    new String[]{videoModel.getVideoTitle(), videoModel.getVideoPath()});
            // A delete that matched no rows is reported as a failure rather than as a success.
            if (result > 0)
                callbacks.onSuccess("Pending Data Removed Successfully");
            else
                callbacks.onFailure("Unable to remove pending data from LocalDB.");
        } catch (Exception e) {
            e.printStackTrace();
            callbacks.onFailure(e.getMessage());
        } finally {
            this.close();
        }

    }

    /**
     * A null WHERE clause deletes every row; an already empty table yields a count of 0 and goes
     * to onFailure.
     */
    public void deleteAllRecentFileData(DBSimpleCallbacks callbacks) {
        try {
            openDataBase();
            //delete all records
            int result = myDataBase.delete(RECENT_FILES_TABLE, null,
                    null);
            if (result > 0)
                callbacks.onSuccess("Pending Data Removed Successfully");
            else
                callbacks.onFailure("Unable to remove pending data from LocalDB.");
        } catch (Exception e) {
            e.printStackTrace();
            callbacks.onFailure(e.getMessage());
        } finally {
            this.close();
        }

    }

    /**
     * Callbacks for operations that only report a status message; they are invoked synchronously
     * before the method returns.
     */
    public interface DBSimpleCallbacks {
        void onSuccess(String msg);

        void onFailure(String errorMessage);
    }

    /**
     * Callbacks for the list query; onSuccess receives a cursor that stays usable only until the
     * callback returns.
     */
    public interface DBListCallbacks {
        void onSuccess(Cursor result);

        void onFailure(String errorMessage);
    }

}
