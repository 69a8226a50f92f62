/*
 * Event carrying one flag, set at construction and read through isHasLiving.
 */
package com.tortavo.classmainsdk.event;

public class FreeClassEvent {
    private boolean hasLiving = false;

    public boolean isHasLiving() {
        return hasLiving;
    }

    public FreeClassEvent(boolean isLiving) {
        hasLiving = isLiving;
    }
}
