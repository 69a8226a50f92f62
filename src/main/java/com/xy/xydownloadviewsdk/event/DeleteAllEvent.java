/*
 * Carries no data; its type alone is the whole signal.
 */
package com.xy.xydownloadviewsdk.event;

public class DeleteAllEvent {

    public DeleteAllEvent(){
    }
}
