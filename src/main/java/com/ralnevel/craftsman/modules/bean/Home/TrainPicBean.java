/*
 * Holds a study photo's image URL, the chapter it was taken in and its creation time, all as
 * read-only strings.
 */
package com.ralnevel.craftsman.modules.bean.Home;

/**
 * One photo taken while studying a course.
 */
public class TrainPicBean {
    private String picUrl;
    private String chapterName;
    private String createTime;

    public String getPicUrl() {
        return picUrl;
    }

    public String getChapterName() {
        return chapterName;
    }

    public String getCreateTime() {
        return createTime;
    }
}
