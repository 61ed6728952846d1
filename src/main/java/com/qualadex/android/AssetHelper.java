/*
 * Tallies stored answers by question key through the answers content provider.
 */
package com.qualadex.android;

import android.content.ContentResolver;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

public class AssetHelper {

    /**
     * Counts the answered questions per key. A key given as filter limits the count to that key.
     */
    @NonNull
    public static HashMap<String, Integer> loadQuestionsAnsweredCounts(@NonNull ContentResolver resolver, @Nullable String key) {
        HashMap<String, Integer> counts = new HashMap<>();
        // With no key there is no selection and every key gets its own count; with key "k" only
        // rows whose question_key equals "k" are read.
        String selection = key == null ? null : AnswersProvider.COLUMN_QUESTION_KEY + " = ?";
        String[] selectionArgs = key == null ? null : new String[]{key};
        try (Cursor cursor = resolver.query(AnswersProvider.CONTENT_URI, new String[]{AnswersProvider.COLUMN_QUESTION_KEY}, selection, selectionArgs, null)) {
            while (cursor != null && cursor.moveToNext()) {
                // merge starts a key at 1 and adds 1 for each further row, so three rows for "a"
                // give a=3; a null cursor leaves the map empty.
                counts.merge(cursor.getString(0), 1, Integer::sum);
            }
        }
        return counts;
    }
}
