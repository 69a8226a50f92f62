package com.tortavo.qxcclasslivepluginsdk;

import java.io.Serializable;

/**
 * What a classroom screen is opened with, under "qxcclass": the class token and the user's name.
 * isPaas picks the PaaS forms of the cloud-drive calls; the app's own entries turn it off.
 */
public class QXCClassParams implements Serializable {

    private final String token;
    private final String name;
    public boolean isPaas = true;

    public QXCClassParams(String token, String name) {
        this.token = token;
        this.name = name;
    }

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }
}
