/*
 * Integer codes for where shape data is cached: none, local, server, or both.
 */
package com.tortavo.classboardsdk.utils;

public interface ShapeCacheType {
    int SHAPE_CACHE_TYPE_NULL = 0;
    int SHAPE_CACHE_TYPE_LOCAL = 1;
    int SHAPE_CACHE_TYPE_SERVER = 2;
    int SHAPE_CACHE_TYPE_LOCAL_SERVER = 3;
}
