/*
 * Keeps a list of listeners and passes each change event, with its payload, to every registered
 * one.
 */
package com.velritia.photoselector.uicomp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A group of media that tells its listeners when it changes.
 */
public class ObservableMediaGroup {
    public static final int EVENT_ITEM_ADDED = 1;

    public interface GroupListener {
        void onGroupEvent(int event, Object blob);
    }

    /**
     * Because the list is copy-on-write, a listener can add or remove listeners during
     * notification without disturbing the loop in progress.
     */
    private final List<GroupListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(GroupListener listener) {
        // A duplicate is skipped so one listener is not called twice for an event.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(GroupListener listener) {
        listeners.remove(listener);
    }

    protected void notifyListeners(int event, Object blob) {
        for (GroupListener l : listeners) l.onGroupEvent(event, blob);
    }
}
