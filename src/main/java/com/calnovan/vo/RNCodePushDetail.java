package com.calnovan.vo;

/**
 * One bundle or APK the client reports to the update check: its name and the md5 it holds.
 */
public class RNCodePushDetail {

    /**
     * Both fields are null until set.
     */
    private String name;
    private String md5;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
