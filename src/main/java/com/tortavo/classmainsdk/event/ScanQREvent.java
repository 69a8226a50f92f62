/*
 * Event carrying an int type; HomeStuTabFragment posts it with 2 from its scan button.
 */
package com.tortavo.classmainsdk.event;

public class ScanQREvent {
    private int type;

    public int getType() {
        return type;
    }

    public ScanQREvent(int type) {
        this.type = type;
    }
}
