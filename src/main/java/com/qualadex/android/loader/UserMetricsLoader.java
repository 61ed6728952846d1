/*
 * Reads a map of string keys to answered-question counts through the app's content resolver on a
 * background thread, keeping the map so later starts skip reloading.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;

import java.util.HashMap;

public class UserMetricsLoader extends AsyncTaskLoader<HashMap<String, Integer>> {

    private HashMap<String, Integer> mQuestionsAnsweredCounts;

    public UserMetricsLoader(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        if (mQuestionsAnsweredCounts == null) {
            forceLoad();
        }
    }

    @Nullable
    @Override
    public HashMap<String, Integer> loadInBackground() {
        // Storing the result here is what stops onStartLoading from loading again; if the helper
        // returns null, the next start reloads.
        mQuestionsAnsweredCounts = AssetHelper.loadQuestionsAnsweredCounts(getContext().getContentResolver(), null);
        return mQuestionsAnsweredCounts;
    }
}
