package net.rennelia.brac.bmfpoerptup.l;

import java.util.Date;

import net.rennelia.brac.bmfpoerptup.App;
import net.rennelia.brac.bmfpoerptup.AppUtil;

/**
 * One loan of a member, with its figures as of the moment it was read.
 */
public class LoanInfo {
    private static LoanInfo selected;

    Integer loanNo;
    Long voNo;
    Long memberNo;
    Date disbDate;
    Integer disbAmount;
    Integer totalPayable;
    Integer target;
    Integer totalRepaid;
    Integer installmentsPassed;

    public static LoanInfo getSelected() {
        return selected;
    }

    public static void setSelected(LoanInfo loan) {
        selected = loan;
    }

    public Integer getLoanNo() {
        return loanNo;
    }

    public Long getVoNo() {
        return voNo;
    }

    public Long getMemberNo() {
        return memberNo;
    }

    public Date getDisbDate() {
        return disbDate;
    }

    public Integer getDisbAmount() {
        return disbAmount;
    }

    /**
     * The installment due at each collection.
     */
    public Integer getTarget() {
        return target;
    }

    /**
     * What is still to be repaid: principal and service charge less all repayments.
     */
    public Integer getBalance() {
        return totalPayable - totalRepaid;
    }

    public Integer getTotalRepaid() {
        return totalRepaid;
    }

    public Integer getInstallmentsPassed() {
        return installmentsPassed;
    }

    /**
     * The balance at the given moment: only the repayments made before it count.
     */
    public Integer getBalanceOn(Date date) {
        DbHelper db = new DbHelper(App.getContext());
        db.open();
        int repaid = db.getLoanRepaidBefore(loanNo, AppUtil.formatDate(date, "yyyy-MM-dd HH:mm:ss"));
        db.close();
        return totalPayable - repaid;
    }
}
