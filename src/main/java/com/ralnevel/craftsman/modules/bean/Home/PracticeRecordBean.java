/*
 * Holds a finished practice's name, score and creation time, all as read-only text;
 * TestPracticeBean adds the exam photo.
 */
package com.ralnevel.craftsman.modules.bean.Home;

/**
 * One finished practice.
 */
public class PracticeRecordBean {
    private String practiceName;
    private String score;
    private String createTime;

    public String getPracticeName() {
        return practiceName;
    }

    public String getScore() {
        return score;
    }

    public String getCreateTime() {
        return createTime;
    }
}
