/*
 * Stores a local catalogue of videos in one SQLite table and reads it back. insertVideoDatabase
 * adds rows, updateVideoDatabaseFromServer refreshes their server fields, and updateVideoDatabase
 * marks them as downloaded with a file path; all of these match on the video id column rather than
 * on the row key. checkVideoExsistOrNot tells a caller whether to insert or update. getAllData
 * returns only rows whose status is "1", as DatabaseModelData objects, and getLastUpdateTime
 * reports the updated time of the most recently inserted row. SQLiteOpenHelper opens the database
 * for each method and creates the table on first use.
 */
package com.norlaro.www.joyofrhymes.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norlaro.www.joyofrhymes.model.DatabaseModelData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Passed to SQLiteOpenHelper, which runs onUpgrade only when this value is higher than the
     * version already stored on the device.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "joy_of_rhymes_database";
    private static final String TABLE_NAME = "joy_of_rhymes_table";

    /**
     * Declared INTEGER PRIMARY KEY, so SQLite fills it with the row id; no insert here sets it,
     * and ordering by it follows insertion order.
     */
    private static final String ROW_ID = "joy_of_rhymes_rowid";
    private static final String VIDEO_ID = "joy_of_rhymes_video_id";
    private static final String VIDEO_NAME = "joy_of_rhymes_video_name";
    private static final String VIDEO_VIDEO_URL = "joy_of_rhymes_video_url";
    private static final String VIDEO_IMAGE_URL = "joy_of_rhymes_image_url";
    private static final String VIDEO_STATUS = "joy_of_rhymes_status";
    private static final String VIDEO_CREATED_AT = "joy_of_rhymes_created_at";
    private static final String VIDEO_UPDATED_AT = "joy_of_rhymes_updated_at";
    private static final String VIDEO_DELETED_AT = "joy_of_rhymes_deleted_at";
    /**
     * Holds the download state; updateVideoDatabase writes "downloaded" here, and other rows keep
     * whatever value the insert gave.
     */
    private static final String VIDEO_DOWNLOAD = "joy_of_rhymes_video_download";
    private static final String VIDEO_DOWNLOAD_PATH = "joy_of_rhymes_video_download_path";


    /**
     * Lets a caller choose the file name and version, while the other constructor always uses
     * DATABASE_NAME and DATABASE_VERSION.
     */
    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column except the key is TEXT, so status and timestamps are stored, compared and
        // sorted as strings.
        String CREATE_VIDEOS_TABLE = "CREATE TABLE " + TABLE_NAME + "(" + ROW_ID + " INTEGER PRIMARY KEY,"
                + VIDEO_ID + " TEXT," + VIDEO_NAME + " TEXT," + VIDEO_VIDEO_URL + " TEXT," + VIDEO_IMAGE_URL + " TEXT," +
                VIDEO_STATUS + " TEXT, " + VIDEO_CREATED_AT + " TEXT," + VIDEO_UPDATED_AT + " TEXT," + VIDEO_DELETED_AT + " TEXT," +
                VIDEO_DOWNLOAD + " TEXT," +
                VIDEO_DOWNLOAD_PATH + " TEXT)";

        db.execSQL(CREATE_VIDEOS_TABLE);
    }

    /**
     * Has no body, so a higher version leaves the existing table and its rows as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Writes a new row on every call, and nothing here stops a second row with the same video id,
     * so callers check with checkVideoExsistOrNot first. The insert result is not read, so the
     * method returns true whenever it does not throw.
     */
    public boolean insertVideoDatabase(String videoId, String videoName, String videoVideoUrl, String videoImageUrl,
                                       String status, String createdAt, String updatedAt, String deletedAt,
                                       String downLoad, String downLoadPath) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(VIDEO_ID, videoId);
        values.put(VIDEO_NAME, videoName);
        values.put(VIDEO_VIDEO_URL, videoVideoUrl);
        values.put(VIDEO_IMAGE_URL, videoImageUrl);
        values.put(VIDEO_STATUS, status);
        values.put(VIDEO_CREATED_AT, createdAt);
        values.put(VIDEO_UPDATED_AT, updatedAt);
        values.put(VIDEO_DELETED_AT, deletedAt);
        values.put(VIDEO_DOWNLOAD, downLoad);
        values.put(VIDEO_DOWNLOAD_PATH, downLoadPath);


        db.insert(TABLE_NAME, null, values);
        db.close();
        return true;
    }

    public boolean updateVideoDatabase(String videoId, String videoDownloadPath) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // A fixed marker, so reading code can compare the VIDEO_DOWNLOAD value against
        // "downloaded".
        values.put(VIDEO_DOWNLOAD, "downloaded");
        values.put(VIDEO_DOWNLOAD_PATH, videoDownloadPath);

        String whereClause = VIDEO_ID + "= ? ";
        String[] whereArgs = new String[]{videoId};

        // Changes every row with this video id; when no row matches, nothing changes and true is
        // still returned.
        db.update(TABLE_NAME, values, whereClause, whereArgs);
        db.close();
        return true;
    }

    /**
     * Sets only the server-side fields and leaves VIDEO_DOWNLOAD and VIDEO_DOWNLOAD_PATH
     * untouched, so a local download survives a refresh from the server.
     */
    public boolean updateVideoDatabaseFromServer(String videoId, String videoName, String videoVideoUrl, String videoImageUrl,
                                                 String status, String createdAt, String updatedAt, String deletedAt) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(VIDEO_ID, videoId);
        values.put(VIDEO_NAME, videoName);
        values.put(VIDEO_VIDEO_URL, videoVideoUrl);
        values.put(VIDEO_IMAGE_URL, videoImageUrl);
        values.put(VIDEO_STATUS, status);
        values.put(VIDEO_CREATED_AT, createdAt);
        values.put(VIDEO_UPDATED_AT, updatedAt);
        values.put(VIDEO_DELETED_AT, deletedAt);

        String whereClause = VIDEO_ID + "= ? ";
        String[] whereArgs = new String[]{videoId};

        db.update(TABLE_NAME, values, whereClause, whereArgs);
        db.close();
        return true;
    }

    /**
     * Returns true when at least one row has this video id; the selected columns are never read,
     * only whether the cursor has a first row.
     */
    public boolean checkVideoExsistOrNot(String id) {
        boolean returnValue = false;
        String[] columns = {
                ROW_ID,
                VIDEO_ID,
                VIDEO_NAME,
                VIDEO_VIDEO_URL,
                VIDEO_IMAGE_URL,
                VIDEO_STATUS,
                VIDEO_CREATED_AT,
                VIDEO_UPDATED_AT,
                VIDEO_DELETED_AT,
                VIDEO_DOWNLOAD,
                VIDEO_DOWNLOAD_PATH
        };

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(TABLE_NAME, columns, VIDEO_ID + "=? ", new String[]{id}, null, null, null);
        if (cursor.moveToFirst()) {
            returnValue = true;
        }
        cursor.close();
        return returnValue;
    }

    public ArrayList<DatabaseModelData> getAllData() {

        ArrayList<DatabaseModelData> videoItemsArray = new ArrayList<DatabaseModelData>();
        String[] columns = {
                ROW_ID,
                VIDEO_ID,
                VIDEO_NAME,
                VIDEO_VIDEO_URL,
                VIDEO_IMAGE_URL,
                VIDEO_STATUS,
                VIDEO_CREATED_AT,
                VIDEO_UPDATED_AT,
                VIDEO_DELETED_AT,
                VIDEO_DOWNLOAD,
                VIDEO_DOWNLOAD_PATH
        };
        SQLiteDatabase db = this.getReadableDatabase();
        // Returns only rows whose status column equals the string "1"; rows with other statuses
        // stay in the table but are left out.
        Cursor cursor = db.query(TABLE_NAME, columns, VIDEO_STATUS + " = ?", new String[]{"1"}, null, null, null, null);

        if (cursor.moveToFirst()) {

            do {
                // Column 0 is ROW_ID because it comes first in columns, so a key of 7 comes back
                // as "7" and parses to 7.
                int rowId = Integer.parseInt(cursor.getString(0));
                String videoId = cursor.getString(cursor.getColumnIndex(VIDEO_ID));
                String videoName = cursor.getString(cursor.getColumnIndex(VIDEO_NAME));
                String videoVideoUrl = cursor.getString(cursor.getColumnIndex(VIDEO_VIDEO_URL));
                String videoImageUrl = cursor.getString(cursor.getColumnIndex(VIDEO_IMAGE_URL));
                String videoStatus = cursor.getString(cursor.getColumnIndex(VIDEO_STATUS));
                String videoCreated_at = cursor.getString(cursor.getColumnIndex(VIDEO_CREATED_AT));
                String videoUpdated_at = cursor.getString(cursor.getColumnIndex(VIDEO_UPDATED_AT));
                String videoDeleted_at = cursor.getString(cursor.getColumnIndex(VIDEO_DELETED_AT));
                String videoDownloadStatus = cursor.getString(cursor.getColumnIndex(VIDEO_DOWNLOAD));
                String videoDownloadPath = cursor.getString(cursor.getColumnIndex(VIDEO_DOWNLOAD_PATH));

                DatabaseModelData tempModel = new DatabaseModelData(rowId, videoId, videoName, videoVideoUrl, videoImageUrl,
                        videoStatus, videoCreated_at, videoUpdated_at, videoDeleted_at, videoDownloadStatus, videoDownloadPath);
                videoItemsArray.add(tempModel);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return videoItemsArray;
    }

    /**
     * Returns the updated time of the row with the highest key, not the newest update time across
     * all rows. An empty table yields "0000-00-00 00:00:00", and a failed query yields null.
     */
    public String getLastUpdateTime() {
        String date = null;
        SQLiteDatabase database = this.getWritableDatabase();
        try {

            // With limit "1" and ROW_ID DESC, the loop below runs at most once.
            Cursor cursor = database.query(TABLE_NAME, new String[]{VIDEO_UPDATED_AT}, null, null, null, null,
                    ROW_ID + " DESC", "1");
            date = "0000-00-00 00:00:00";
            while (cursor.moveToNext()) {
                // The stored text is reformatted through dateConverter and kept as it is if it
                // cannot be parsed.
                date = dateConverter(cursor.getString(0));
            }
            cursor.close();

        } catch (Exception e) {
            date = null;
        }

        database.close();
        return date;
    }

    /**
     * Reformats a date string to "yyyy-MM-dd HH:mm:ss" in the default time zone. If parsing throws
     * for any reason, the input is returned unchanged.
     */
    public String dateConverter(String date) {

        String dateString = date;
        try {
            // Date(String) parses by the rules of Date.parse, so only the input forms that method
            // allows get reformatted.
            Date parsedDate = new Date(dateString);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dateString = sdf.format(parsedDate);
        } catch (Exception e) {

        }

        return dateString;
    }


}
