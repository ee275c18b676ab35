package com.lanmebex.android.model;

/**
 * What the sign-up screens collect before the account is made: school, department, invite code
 * and gender (0 female, 1 male).
 */
public class RegData {
    private String University;
    private String Department;
    private String InviteCode;
    private int Gender;

    public String getUniversity() {
        return University;
    }

    public void setUniversity(String university) {
        University = university;
    }

    public String getDepartment() {
        return Department;
    }

    public void setDepartment(String department) {
        Department = department;
    }

    public String getInviteCode() {
        return InviteCode;
    }

    public void setInviteCode(String inviteCode) {
        InviteCode = inviteCode;
    }

    public int getGender() {
        return Gender;
    }

    public void setGender(int gender) {
        Gender = gender;
    }
}
