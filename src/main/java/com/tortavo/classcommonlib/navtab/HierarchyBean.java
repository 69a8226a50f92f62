package com.tortavo.classcommonlib.navtab;

/**
 * One level of the breadcrumb bar: its name and the id of what it opens.
 */
public class HierarchyBean {
    private final String name;
    private final String id;

    public HierarchyBean(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
