/*
 * Lets parts of the app subscribe to named events and receive them either by a direct call or
 * through an app-local broadcast. A map from event key to an Observable subclass holds the
 * subscribers and is guarded by the instance lock, and addObserver creates an entry the first time
 * a key is used. postNotification looks the key up under the lock but notifies outside it.
 * postBroadcast only sends an Intent and leaves delivery to whatever receiver listens for that
 * action.
 */
package com.alnedex.se.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * In-process event bus: one Observable per event key. postNotification calls each observer's
 * update(observable, data) with the Bundle as data. postBroadcast sends the event as an Intent
 * that the NotificationCenterBroadcastReceiver registered under the same receiver id turns back
 * into postNotification.
 */
public class NotificationCenterByBroadcast {

    static final String ACTION_PREFIX = "com.alnedex.se.event.NOTIFICATION_CENTER_";
    static final String EXTRA_EVENT = "event";
    static final String EXTRA_DATA = "data";

    /**
     * Entries appear on the first addObserver for a key and removeObserver never deletes them, so
     * an event whose last observer left keeps an empty Observable until release.
     */
    private final HashMap<String, EventObservable> mObservables = new HashMap<String, EventObservable>();

    public synchronized void addObserver(String event, Observer observer) {
        EventObservable observable = mObservables.get(event);
        if (observable == null) {
            observable = new EventObservable();
            mObservables.put(event, observable);
        }
        observable.addObserver(observer);
    }

    public synchronized void removeObserver(String event, Observer observer) {
        EventObservable observable = mObservables.get(event);
        if (observable != null) {
            observable.deleteObserver(observer);
        }
    }

    public void postNotification(String event, Bundle data) {
        EventObservable observable;
        // Only the lookup is locked, so a slow update in an observer does not block other threads
        // that are subscribing or posting meanwhile.
        synchronized (this) {
            observable = mObservables.get(event);
        }
        // An event that nobody ever subscribed to is dropped without any error.
        if (observable != null) {
            observable.post(data);
        }
    }

    public void postBroadcast(Context context, int receiverId, String event, Bundle data) {
        // With receiverId 7 the action is ACTION_PREFIX followed by "7", so only a receiver
        // registered for that exact action gets it.
        Intent intent = new Intent(ACTION_PREFIX + receiverId);
        // setPackage limits delivery to receivers inside this app's own package.
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_EVENT, event);
        if (data != null) {
            intent.putExtra(EXTRA_DATA, data);
        }
        context.sendBroadcast(intent);
    }

    /**
     * Clears every subscriber and every key; a later addObserver starts again from an empty map.
     */
    public synchronized void release() {
        for (EventObservable observable : mObservables.values()) {
            observable.deleteObservers();
        }
        mObservables.clear();
    }

    private static class EventObservable extends Observable {
        void post(Bundle data) {
            // Observable.notifyObservers does nothing unless the changed flag is set, and it
            // clears the flag after notifying, so each post has to set it again.
            setChanged();
            notifyObservers(data);
        }
    }
}
