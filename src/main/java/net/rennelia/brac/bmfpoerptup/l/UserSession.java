package net.rennelia.brac.bmfpoerptup.l;

import java.util.Date;

/**
 * One member being served, with the savings figures as of the moment it was read.
 */
public class UserSession {
    private static UserSession instance;

    Long voNo;
    Long memberNo;
    String memberName = "";
    String phoneNo = "";
    String officerName = "";
    Date targetDate;
    Integer savingsBalance = 0;
    Integer savingsTarget = 0;

    public static UserSession getInstance() {
        return instance;
    }

    public static void setInstance(UserSession session) {
        instance = session;
    }

    public Long getVoNo() {
        return voNo;
    }

    public Long getMemberNo() {
        return memberNo;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public String getOfficerName() {
        return officerName;
    }

    public Date getTargetDate() {
        return targetDate;
    }

    public Integer getSavingsBalance() {
        return savingsBalance;
    }

    public Integer getSavingsTarget() {
        return savingsTarget;
    }
}
