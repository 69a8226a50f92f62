/*
 * All access to the download database goes through static methods sharing one helper, so init must
 * run before anything else; otherwise helper is null and every call throws a NullPointerException.
 * The helper creates both tables on first open. Reads turn each row into a ClassEntity or
 * CourseEntity in rowid order. Writes either replace whole rows or update one column of one class
 * by id.
 */
package com.xy.xydownloadviewsdk.greendao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.xy.xydownloadviewsdk.dao.entity.ClassEntity;
import com.xy.xydownloadviewsdk.dao.entity.CourseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloads' database (SQLite at the path given to init): the classes with their state and
 * sizes, and the courses they belong to. Used from the main thread and the service's worker.
 */
public class DownloadDBManager {

    /**
     * Null until init; set again by each init call.
     */
    private static SQLiteOpenHelper helper;

    public static void init(Context context, String dbPath) {
        // The database is opened only at the first getReadableDatabase or getWritableDatabase
        // call. The file's location is dbPath as the given context resolves database paths.
        helper = new SQLiteOpenHelper(context, dbPath, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Column names here must match the strings used in every read and write below.
                // INTEGER holds 64 bits in SQLite, so long sizes fit.
                db.execSQL("CREATE TABLE class_entity (id TEXT PRIMARY KEY, name TEXT, path TEXT, course_id TEXT,"
                        + " status INTEGER, total_size INTEGER, current_size INTEGER)");
                db.execSQL("CREATE TABLE course_entity (id TEXT PRIMARY KEY, name TEXT, img TEXT, count INTEGER,"
                        + " downloaded_count INTEGER)");
            }

            // Runs only when the version passed above rises above the stored one; with version 1
            // it is never reached.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static List<ClassEntity> getAllClassEntity() {
        List<ClassEntity> list = new ArrayList<>();
        // Sorting by rowid gives insertion order. A row replaced by addClass is deleted and
        // reinserted with a new rowid, so it moves to the end. getColumnIndexOrThrow throws if a
        // column is absent, and try-with-resources still closes the cursor.
        try (Cursor cursor = helper.getReadableDatabase().query("class_entity", null, null, null, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                ClassEntity entity = new ClassEntity();
                entity.setId(cursor.getString(cursor.getColumnIndexOrThrow("id")));
                entity.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                entity.setPath(cursor.getString(cursor.getColumnIndexOrThrow("path")));
                entity.setCourseId(cursor.getString(cursor.getColumnIndexOrThrow("course_id")));
                entity.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
                entity.setTotalSize(cursor.getLong(cursor.getColumnIndexOrThrow("total_size")));
                entity.setCurrentSize(cursor.getLong(cursor.getColumnIndexOrThrow("current_size")));
                list.add(entity);
            }
        }
        return list;
    }

    public static List<CourseEntity> getAllCourseEntity() {
        List<CourseEntity> list = new ArrayList<>();
        // Same ordering and closing as getAllClassEntity.
        try (Cursor cursor = helper.getReadableDatabase().query("course_entity", null, null, null, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                list.add(new CourseEntity(cursor.getString(cursor.getColumnIndexOrThrow("id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("name")),
                        cursor.getString(cursor.getColumnIndexOrThrow("img")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("count")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("downloaded_count"))));
            }
        }
        return list;
    }

    /** Adds the course, or replaces the stored one with the same id. */
    public static void addCourse(CourseEntity entity) {
        ContentValues values = new ContentValues();
        values.put("id", entity.getId());
        values.put("name", entity.getName());
        values.put("img", entity.getImg());
        values.put("count", entity.getCount());
        values.put("downloaded_count", entity.getDownloadedCount());
        // Replaces the whole row; fields are not merged. For example, re-adding course c1 with
        // count 5 overwrites both count and downloaded_count.
        helper.getWritableDatabase().insertWithOnConflict("course_entity", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void addClass(ClassEntity entity) {
        ContentValues values = new ContentValues();
        values.put("id", entity.getId());
        values.put("name", entity.getName());
        values.put("path", entity.getPath());
        values.put("course_id", entity.getCourseId());
        values.put("status", entity.getStatus());
        values.put("total_size", entity.getTotalSize());
        values.put("current_size", entity.getCurrentSize());
        // The whole row is replaced, so re-adding a class with currentSize 0 and a new status
        // erases the stored progress for that id.
        helper.getWritableDatabase().insertWithOnConflict("class_entity", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void deleteClass(String id) {
        // Only the class row goes. Its course row and that course's counts stay as they were.
        helper.getWritableDatabase().delete("class_entity", "id = ?", new String[]{id});
    }

    /**
     * If no row has this id, update changes nothing and adds no row.
     */
    public static void updateClassDownSize(String id, long size) {
        ContentValues values = new ContentValues();
        values.put("current_size", size);
        helper.getWritableDatabase().update("class_entity", values, "id = ?", new String[]{id});
    }

    public static void updateClassStatus(String id, int status) {
        ContentValues values = new ContentValues();
        // Status and size are written by separate statements, so a reader can see one change
        // without the other.
        values.put("status", status);
        helper.getWritableDatabase().update("class_entity", values, "id = ?", new String[]{id});
    }
}
