/*
 * Lists the two camera directions, back and front, as enum constants.
 */
package com.tortavo.classmainsdk.utils.scanqrcode.zxinglib.camera.open;

/**
 * 摄像头对应的id
 */
public enum CameraFacing {
  BACK, FRONT
}
