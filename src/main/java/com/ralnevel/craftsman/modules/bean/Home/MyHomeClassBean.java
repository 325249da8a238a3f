package com.ralnevel.craftsman.modules.bean.Home;

/**
 * One course the staff signed up for (course list and training records).
 */
public class MyHomeClassBean {
    private String baseSignUpId;
    private String packageId;
    private String packageName;
    private String picUrl;
    private String createTime;

    public String getBaseSignUpId() {
        return baseSignUpId;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getCreateTime() {
        return createTime;
    }
}
