/*
 * Holds two fixed version labels; getFullVersion joins them with one space.
 */
package com.tortavo.classmainsdk;

public class QXCVersion {

    public static final String releaseVersion = "V1.0.3";
    public static final String updateVersion = "VMain2019011801";

    public static String getFullVersion(){

        return releaseVersion + " " + updateVersion;
    }
}
