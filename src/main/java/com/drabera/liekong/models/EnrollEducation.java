/*
 * One education entry in an application form: school, major, level and the start and end dates,
 * all kept as text.
 */
package com.drabera.liekong.models;

import java.io.Serializable;

/**
 * 报名信息：教育经历
 */
public class EnrollEducation implements Serializable {
    private String schoolName;
    /**
     * Field of study.
     */
    private String professional;
    /**
     * Level of study as text; no set of allowed values is enforced here.
     */
    private String educationLevel;
    /**
     * Dates are plain strings; their format is whatever the form or the server supplies.
     */
    private String startDate;
    private String endDate;

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getProfessional() {
        return professional;
    }

    public void setProfessional(String professional) {
        this.professional = professional;
    }

    public String getEducationLevel() {
        return educationLevel;
    }

    public void setEducationLevel(String educationLevel) {
        this.educationLevel = educationLevel;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
