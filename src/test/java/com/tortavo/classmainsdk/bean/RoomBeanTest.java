/*
 * Checks that RoomBean.copy takes over another room's begin and end, so getBeginAndEndStr then
 * shows the copied day followed by the new start and end times joined by a dash.
 */
package com.tortavo.classmainsdk.bean;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class RoomBeanTest {

    @Test
    public void aCopiedRoomShowsTheNewTimes() {
        RoomBean shown = new RoomBean();
        shown.setBegin("2026-03-02 09:00:00");
        shown.setEnd("2026-03-02 10:00:00");
        RoomBean moved = new RoomBean();
        moved.setBegin("2026-03-03 14:30:00");
        moved.setEnd("2026-03-03 15:15:00");
        shown.copy(moved);
        assertEquals("2026-03-03 14:30-15:15", shown.getBeginAndEndStr());
    }
}
