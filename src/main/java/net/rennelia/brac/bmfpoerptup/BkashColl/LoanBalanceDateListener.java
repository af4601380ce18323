/*
 * Shows the selected loan's balance on a day picked in a date dialog, as an alert on the
 * MemberPortfolio screen.
 */
package net.rennelia.brac.bmfpoerptup.BkashColl;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

import net.rennelia.brac.bmfpoerptup.AppUtil;
import net.rennelia.brac.bmfpoerptup.R;
import net.rennelia.brac.bmfpoerptup.l.LoanInfo;

class LoanBalanceDateListener implements DatePickerDialog.OnDateSetListener {
    final MemberPortfolio memberPortfolio;

    LoanBalanceDateListener(MemberPortfolio memberPortfolio) {
        this.memberPortfolio = memberPortfolio;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Relies on a loan already chosen through LoanInfo.setSelected, as LoanItemClickListener
        // does.
        LoanInfo loan = LoanInfo.getSelected();
        Calendar cal = Calendar.getInstance();
        // The month is zero-based, as the picker supplies it, and the time is set to midnight.
        cal.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
        Integer loanBalance = loan.getBalanceOn(cal.getTime());

        // "%,d" groups the digits, so 12345 shows as 12,345 with the default locale's separator.
        AppUtil.showAlert(memberPortfolio, "Loan balance on " + AppUtil.formatDate(cal.getTime(), "MMM dd, yyyy") + " ==>  " + String.format("%,d", loanBalance), "Loan balance on a date", R.drawable.ic_calculator);
    }
}
