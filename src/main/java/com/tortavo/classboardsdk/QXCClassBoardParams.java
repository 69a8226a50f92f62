package com.tortavo.classboardsdk;

/**
 * What a board view joins with: the class token, the user's name and the url of the board server
 * list.
 */
public class QXCClassBoardParams {
    public String params;
    public String name;
    public String proxy;
}
