/*
 * One work-history entry in an application form: period, employer, job title and a reference
 * person, all kept as text.
 */
package com.drabera.liekong.models;

import java.io.Serializable;

/**
 * 报名信息：工作经历
 */
public class EnrollWorkExperience implements Serializable {
    /**
     * Start and end dates are plain strings; no ordering between them is checked here.
     */
    private String startDate;
    private String endDate;
    private String companyName;
    /**
     * Job title held at that employer.
     */
    private String post;
    private String witness; // 证明人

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

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getPost() {
        return post;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public String getWitness() {
        return witness;
    }

    public void setWitness(String witness) {
        this.witness = witness;
    }
}
