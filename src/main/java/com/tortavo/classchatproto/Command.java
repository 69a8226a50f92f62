package com.tortavo.classchatproto;

import com.alibaba.fastjson.JSONObject;

/**
 * Handles the "message" object of one incoming chat command.
 */
public interface Command {
    void execute(JSONObject msgObject) throws Exception;
}
