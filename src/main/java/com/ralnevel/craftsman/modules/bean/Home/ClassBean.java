package com.ralnevel.craftsman.modules.bean.Home;

import java.util.List;

/**
 * One group of chapters of a course.
 */
public class ClassBean {
    private String sectionName;
    private List<ChapterListBean> chapterList;

    public String getSectionName() {
        return sectionName;
    }

    public List<ChapterListBean> getChapterList() {
        return chapterList;
    }

    /**
     * One chapter video. process is the saved position in seconds, as text; ischeck marks the
     * chapter now playing and is set by the app.
     */
    public static class ChapterListBean {
        private String chapterId;
        private String chapterName;
        private String videoVid;
        private String process;
        private boolean overStatus;
        private boolean ischeck;

        public String getChapterId() {
            return chapterId;
        }

        public String getChapterName() {
            return chapterName;
        }

        public String getVideoVid() {
            return videoVid;
        }

        public String getProcess() {
            return process;
        }

        public boolean isOverStatus() {
            return overStatus;
        }

        public boolean isIscheck() {
            return ischeck;
        }

        public void setIscheck(boolean ischeck) {
            this.ischeck = ischeck;
        }
    }
}
