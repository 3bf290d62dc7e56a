/*
 * Records which comments were praised on this device, grouped by article, in private
 * SharedPreferences where each article id keys a string set of comment ids. One lazily made
 * instance serves all callers. Each read or write fetches the preferences through the running
 * application, which it finds by reflection.
 */
package com.alnedex.newpiflow.widget.comment.provider;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The comments this device has praised, per article, each comment once. Kept in the preferences
 * "more_comment_praise": one set of comment ids under each article id. Its callers hand it no
 * Context, so it uses the application of the running process.
 */
public class MoreCommentProvider {

    private static final String PREFS_NAME = "more_comment_praise";

    private static MoreCommentProvider provider;

    private MoreCommentProvider() {
    }

    /**
     * Synchronized so that two first calls cannot make two instances.
     */
    public static synchronized MoreCommentProvider getMoreCommentProvider() {
        if (provider == null) {
            provider = new MoreCommentProvider();
        }
        return provider;
    }

    /**
     * Returns a map holding articleId with the ids of its praised comments, or an empty map when
     * none of them was praised yet.
     */
    public HashMap<String, List<String>> getPraiseInfoMap(String articleId) {
        HashMap<String, List<String>> map = new HashMap<String, List<String>>();
        Set<String> commIds = getPrefs().getStringSet(articleId, null);
        if (commIds != null) {
            map.put(articleId, new ArrayList<String>(commIds));
        }
        return map;
    }

    /**
     * Records the praise of commId under articleId. Returns false when it was already recorded.
     */
    public synchronized boolean savePraiseInfoMap(String articleId, String commId) {
        // Synchronized so that two writes for one article cannot both copy the old set and drop
        // each other's id.
        SharedPreferences prefs = getPrefs();
        // The set returned by getStringSet must not be changed, so the new id goes into a copy; a
        // missing key starts from an empty set.
        Set<String> commIds = new HashSet<String>(prefs.getStringSet(articleId, Collections.<String>emptySet()));
        // A duplicate id leaves the stored set as it was.
        if (!commIds.add(commId)) {
            return false;
        }
        prefs.edit().putStringSet(articleId, commIds).apply();
        return true;
    }

    private static SharedPreferences getPrefs() {
        Context application;
        try {
            application = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            // Any reflection failure surfaces as this unchecked exception to the caller of either
            // public method.
            throw new IllegalStateException("no application", e);
        }
        return application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
