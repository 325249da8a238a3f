/*
 * Holds the signed-in staff member's profile and session values, filled from JSON by field name.
 * Every field is read-only, and the class is Serializable, so the whole object can be saved or
 * passed as one piece.
 */
package com.ralnevel.tools.bean;

import java.io.Serializable;

/** The "data" object of the login reply, read with Gson and saved as "loginResult". */
public class LoginResultBean implements Serializable {
    /**
     * Field names must match the reply's JSON keys, since Gson maps them by name and there are no
     * setters.
     */
    private String token;
    private String staffName;
    private String staffIdCard;
    private String workTypes;
    private String staffEducation;
    private String staffPhone;
    private String enterpriseName;
    private String staffSex;
    private boolean attestationType;
    private String staffPic;
    private String sdkConfig;
    private String aesKey;
    private String iv;
    /**
     * photoTime is text like the others; any number it holds must be parsed by whoever reads it.
     */
    private String photoTime;

    public String getToken() {
        return token;
    }

    public String getStaffName() {
        return staffName;
    }

    public String getStaffIdCard() {
        return staffIdCard;
    }

    public String getWorkTypes() {
        return workTypes;
    }

    public String getStaffEducation() {
        return staffEducation;
    }

    public String getStaffPhone() {
        return staffPhone;
    }

    public String getEnterpriseName() {
        return enterpriseName;
    }

    public String getStaffSex() {
        return staffSex;
    }

    public boolean isAttestationType() {
        return attestationType;
    }

    public String getStaffPic() {
        return staffPic;
    }

    public String getSdkConfig() {
        return sdkConfig;
    }

    public String getAesKey() {
        return aesKey;
    }

    public String getIv() {
        return iv;
    }

    public String getPhotoTime() {
        return photoTime;
    }
}
