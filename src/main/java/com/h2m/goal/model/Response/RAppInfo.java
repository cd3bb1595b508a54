/*
 * Reply holder that is only read: fields have getters but no setters, so any value missing from
 * the reply stays null for strings and 0 for ints.
 */
package com.h2m.goal.model.Response;

/**
 * Reply to the app info request. latest_version is "" when the asking version is up to date.
 */
public class RAppInfo {
    private Result result;
    private Param param;

    public Result getResult() {
        return result;
    }

    public Param getParam() {
        return param;
    }

    /**
     * Groups the update and notice values; each getter keeps its field's underscored name.
     */
    public static class Param {
        private int ad_enable;
        private String latest_version;
        private String update_msg;
        private String update_url;
        private int notice_enable;
        private String notice_msg;

        public int getAd_enable() {
            return ad_enable;
        }

        public String getLatest_version() {
            return latest_version;
        }

        public String getUpdate_msg() {
            return update_msg;
        }

        public String getUpdate_url() {
            return update_url;
        }

        public int getNotice_enable() {
            return notice_enable;
        }

        public String getNotice_msg() {
            return notice_msg;
        }
    }
}
