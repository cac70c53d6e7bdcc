package com.velritia.collage.event;

/**
 * An app-wide event such as "APP_EVENT_PURCHASE_REMOVE_AD". Subscribers read the same value under
 * action, name or type.
 */
public class AppEvent {

    public final String action;
    public final String name;
    public final String type;

    public AppEvent(String action) {
        this.action = action;
        this.name = action;
        this.type = action;
    }
}
