package com.ralnevel.craftsman.modules.bean.Home;

/**
 * One practice (second tab) or exam (third tab) of the list.
 */
public class ExerciseBean {
    private String baseSignUpId;
    private String practiceId;
    /** The exam's photo record, sent back when the exam is loaded. */
    private String picId;
    private String practiceName;
    private String packageName;
    private String totalSubjectNum;
    private String totalScore;

    public String getBaseSignUpId() {
        return baseSignUpId;
    }

    public String getPracticeId() {
        return practiceId;
    }

    public String getPicId() {
        return picId;
    }

    public String getPracticeName() {
        return practiceName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTotalSubjectNum() {
        return totalSubjectNum;
    }

    public String getTotalScore() {
        return totalScore;
    }
}
