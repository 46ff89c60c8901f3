package com.telbeza.skillshub.ui.skilllog.practice.facultysignoff.model;

/**
 * One faculty member of a module's faculty.json: [{"facultyId": 3, "passcode": "..."}].
 */
public class FacultyEntry {

    private Integer facultyId;
    private String passcode;

    public Integer getFacultyId() {
        return facultyId;
    }

    public String getPasscode() {
        return passcode;
    }
}
