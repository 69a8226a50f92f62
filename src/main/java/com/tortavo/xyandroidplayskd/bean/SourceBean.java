package com.tortavo.xyandroidplayskd.bean;

/**
 * A source line: its name and the address the items of a recording are played from.
 */
public class SourceBean {

    private String name;
    private String line;

    public SourceBean(String name, String line) {
        this.name = name;
        this.line = line;
    }

    public String getLine() {
        return line;
    }
}
