package com.ralnevel.craftsman.modules.bean.Home;

/**
 * One photo taken during a chapter, as the review list shows it. num counts failed retakes and is
 * kept by the app.
 */
public class HomeStudyBean {
    private String picId;
    private String picUrl;
    private String titlename;
    private boolean isPass;
    private int num;

    public String getPicId() {
        return picId;
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getTitlename() {
        return titlename;
    }

    public void setTitlename(String titlename) {
        this.titlename = titlename;
    }

    public boolean isIsPass() {
        return isPass;
    }

    public void setIsPass(boolean isPass) {
        this.isPass = isPass;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
