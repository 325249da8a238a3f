package com.ralnevel.craftsman.modules.bean.Home;

/**
 * One finished exam: a record like a practice's, plus the photo taken for it.
 */
public class TestPracticeBean extends PracticeRecordBean {
    private String examPic;

    public String getExamPic() {
        return examPic;
    }
}
