/*
 * An event for the gallery top menu. It carries an event type and, for folder refreshes, the id of
 * the folder to show.
 */
package com.velvoro.filter.soda.ui.gallery.top;

public class TopMenuEvent {

    private EventType type;

    /**
     * Set after construction and null until then. The top menu reads it only in the FOLDER_REFRESH
     * case.
     */
    private String folderId;

    public EventType getType() {
        return type;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public String getFolderId() {
        return folderId;
    }

    public TopMenuEvent(EventType type) {
        this.type = type;
    }

    public enum EventType {
        FOLDER_REFRESH,
        DROP_BOX_DISABLE,
        DROP_BOX_ENABLE,
        ARROW_UP,
        ARROW_DOWN;
    }
}
