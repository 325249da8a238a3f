/*
 * Models a practice or exam question set for reading. The outer class holds no data. Each DataBean
 * is one question-type group with its questions, and each question holds its options. Values from
 * the server have only getters. The few fields with setters are the ones the app writes while a
 * question is answered or reviewed.
 */
package com.ralnevel.craftsman.modules.bean.Home;

import java.io.Serializable;
import java.util.List;

/**
 * The questions of a practice or exam, grouped by question type.
 */
public class LianxiBean {

    /**
     * Static, so groups can be built and held without an outer LianxiBean instance.
     */
    public static class DataBean {
        private String subjectTypeName;
        private String examinationAreaId;
        /** Flat index, over all groups, of this group's first question. */
        private int beginIndex;
        /**
         * With beginIndex, a question's flat position is beginIndex plus its index here: groups of
         * 3 and 5 questions start at 0 and 3, so the second group's question 2 is flat index 5.
         */
        private List<SubjectBean> subject;

        public String getSubjectTypeName() {
            return subjectTypeName;
        }

        public String getExaminationAreaId() {
            return examinationAreaId;
        }

        public int getBeginIndex() {
            return beginIndex;
        }

        public List<SubjectBean> getSubject() {
            return subject;
        }

        /**
         * One question. The type name, area id, staff answer and look flag are filled in by the app.
         */
        public static class SubjectBean implements Serializable {
            private String subjectTypeName;
            private String examinationAreaId_1;
            private String subjectBankId;
            private String subjectId;
            private String score;
            private String mainContent;
            private String answerExplain;
            /**
             * At question level the answer is text, while each option's staffAnswers is a boolean
             * for that one option; the two are set separately.
             */
            private String staffAnswers;
            private boolean look;
            /**
             * Serializing a question serializes this list too, which is why AnswersBean is
             * Serializable as well.
             */
            private List<AnswersBean> answers;

            public String getSubjectTypeName() {
                return subjectTypeName;
            }

            public void setSubjectTypeName(String subjectTypeName) {
                this.subjectTypeName = subjectTypeName;
            }

            public String getExaminationAreaId_1() {
                return examinationAreaId_1;
            }

            public void setExaminationAreaId_1(String examinationAreaId_1) {
                this.examinationAreaId_1 = examinationAreaId_1;
            }

            public String getSubjectBankId() {
                return subjectBankId;
            }

            public String getSubjectId() {
                return subjectId;
            }

            public String getScore() {
                return score;
            }

            public String getMainContent() {
                return mainContent;
            }

            public String getAnswerExplain() {
                return answerExplain;
            }

            public String getStaffAnswers() {
                return staffAnswers;
            }

            public void setStaffAnswers(String staffAnswers) {
                this.staffAnswers = staffAnswers;
            }

            public boolean isLook() {
                return look;
            }

            public void setLook(boolean look) {
                this.look = look;
            }

            public List<AnswersBean> getAnswers() {
                return answers;
            }

            /**
             * One option. answerSign marks a right option; staffAnswers is set by the app when chosen.
             */
            public static class AnswersBean implements Serializable {
                private String answerId;
                private String answerNo;
                private String content;
                /**
                 * Two independent flags: an option can be right and unchosen, chosen and wrong,
                 * both or neither.
                 */
                private boolean answerSign;
                private boolean staffAnswers;

                public String getAnswerId() {
                    return answerId;
                }

                public String getAnswerNo() {
                    return answerNo;
                }

                public String getContent() {
                    return content;
                }

                public boolean isAnswerSign() {
                    return answerSign;
                }

                public boolean isStaffAnswers() {
                    return staffAnswers;
                }

                public void setStaffAnswers(boolean staffAnswers) {
                    this.staffAnswers = staffAnswers;
                }
            }
        }
    }
}
