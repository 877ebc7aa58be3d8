/*
 * Holds one case row as nine strings, fixed at construction and read back through getters; nothing
 * is parsed or checked. Every constructor parameter is a String, so swapped arguments still
 * compile and land in the wrong field. Keeping the argument order right is therefore up to the
 * caller.
 */
package com.app.nic22.banglarbhumi.model;

/**
 * One hearing row of the case status search. The idn is what the notice request is keyed by.
 */
public class CaseItem {
    private final String idn, caseNumber, caseDate, applicantName, applicantAddress, hearingVenue, hearingDateTime, caseStatus, statusCode;

    public CaseItem(String idn, String caseNumber, String caseDate, String applicantName, String applicantAddress,
                    String hearingVenue, String hearingDateTime, String caseStatus, String statusCode) {
        this.idn = idn;
        this.caseNumber = caseNumber;
        this.caseDate = caseDate;
        this.applicantName = applicantName;
        this.applicantAddress = applicantAddress;
        this.hearingVenue = hearingVenue;
        this.hearingDateTime = hearingDateTime;
        this.caseStatus = caseStatus;
        this.statusCode = statusCode;
    }

    /**
     * Returns the idn, the first constructor argument, under a getter name that differs from the
     * field's.
     */
    public String getNoticeRequestCode() {
        return idn;
    }

    public String getCaseNumber() {
        return caseNumber;
    }

    public String getCaseDate() {
        return caseDate;
    }

    public String getApplicantName() {
        return applicantName;
    }

    public String getApplicantAddress() {
        return applicantAddress;
    }

    public String getHearingVenue() {
        return hearingVenue;
    }

    public String getHearingDateTime() {
        return hearingDateTime;
    }

    public String getCaseStatus() {
        return caseStatus;
    }

    public String getStatusCode() {
        return statusCode;
    }
}
