package com.h2m.goal.model.Request;

/**
 * Body of the push-token registration: the app's name on the server, the token and the device
 * language code.
 */
public class FCMRegister {
    public String app_name;
    public String fcm;
    public String language;
}
