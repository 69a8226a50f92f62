package com.tortavo.classcommonlib.utils.speed;

/**
 * Posted when the network has stayed slow, so the screen can tell the user.
 */
public class NedBadEvent {
}
