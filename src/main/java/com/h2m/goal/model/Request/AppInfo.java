package com.h2m.goal.model.Request;

/**
 * Body of the app info request: the installed version string and the app's name on the server.
 */
public class AppInfo {
    public String app_version;
    public String app_name;
}
