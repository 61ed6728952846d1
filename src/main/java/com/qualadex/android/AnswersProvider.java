/*
 * Stores answered questions in one SQLite table, each row holding a question key, and exposes it
 * as a content provider. Rows can only be inserted and queried: update and delete always throw
 * UnsupportedOperationException, and getType returns null. AssetHelper reads the table through
 * CONTENT_URI to count answers per key.
 */
package com.qualadex.android;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Keeps the answered questions, one row each, with the key they count under.
 */
public class AnswersProvider extends ContentProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://com.qualadex.android.answers/answers");
    public static final String COLUMN_QUESTION_KEY = "question_key";

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        // SQLiteOpenHelper opens or creates answers.db only on the first getReadableDatabase or
        // getWritableDatabase call, so onCreate does no disk work.
        mHelper = new SQLiteOpenHelper(getContext(), "answers.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE answers (_id INTEGER PRIMARY KEY, question_key TEXT NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        // The URI is not examined; every query reads the answers table with the caller's
        // projection, selection and order.
        return mHelper.getReadableDatabase().query("answers", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        // insertOrThrow throws SQLException when the insert fails, for example when values lack
        // question_key, which is NOT NULL; row id 7 gives the given URI with /7 appended.
        long id = mHelper.getWritableDatabase().insertOrThrow("answers", null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }
}
