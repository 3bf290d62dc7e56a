/*
 * Process-wide queue of reading durations. add appends under the instance lock from any thread.
 * update swaps the list for a new one under the same lock and uploads the old one outside it.
 * Durations added during an upload therefore go into the next batch.
 */
package com.alnedex.newpiflow.biz;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

import com.alnedex.se.PiflowInfoManager;
import com.alnedex.se.model.DetailDuration;
import com.alnedex.se.tools.LogTools;

/**
 * Collects the reading durations of the detail pages and uploads them together when the detail
 * screen pauses.
 */
public class UpdateDetailDurationBiz {

    private static UpdateDetailDurationBiz mUpdateDetailDurationBiz;

    /**
     * Guarded by this; update replaces the list rather than clearing it.
     */
    private List<DetailDuration> mDetailDurations = new ArrayList<DetailDuration>();

    public static synchronized UpdateDetailDurationBiz getInstance() {
        if (mUpdateDetailDurationBiz == null) {
            mUpdateDetailDurationBiz = new UpdateDetailDurationBiz();
        }
        return mUpdateDetailDurationBiz;
    }

    public synchronized void add(DetailDuration detailDuration) {
        // Null durations are dropped.
        if (detailDuration != null) {
            mDetailDurations.add(detailDuration);
        }
    }

    /**
     * Uploads and empties the queue. Nothing is sent while it is empty, since
     * updateDetailDuration refuses an empty list.
     */
    public void update(Context context) {
        List<DetailDuration> durations;
        synchronized (this) {
            if (mDetailDurations.isEmpty()) {
                return;
            }
            // After the swap, the list being sent is no longer reachable from here, so later adds
            // cannot change it while it uploads.
            durations = mDetailDurations;
            mDetailDurations = new ArrayList<DetailDuration>();
        }
        LogTools.showLog("Duration", "update " + durations.size());
        // The upload runs outside the lock, so add is not held up while it works.
        new PiflowInfoManager(context).updateDetailDuration(durations);
    }
}
