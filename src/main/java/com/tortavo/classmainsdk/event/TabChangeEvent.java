package com.tortavo.classmainsdk.event;

/**
 * Posted when the student's main screen opens another tab; name is the tab's name.
 */
public class TabChangeEvent {

    private final String name;

    public TabChangeEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
