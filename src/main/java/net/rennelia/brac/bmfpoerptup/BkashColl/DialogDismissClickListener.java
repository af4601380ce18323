/*
 * Closes the loan dialog held by the given MemberPortfolio when the clicked view is tapped.
 */
package net.rennelia.brac.bmfpoerptup.BkashColl;

import android.view.View;

class DialogDismissClickListener implements View.OnClickListener {
    final MemberPortfolio memberPortfolio;

    DialogDismissClickListener(MemberPortfolio memberPortfolio) {
        this.memberPortfolio = memberPortfolio;
    }

    @Override
    public void onClick(View v) {
        memberPortfolio.loanDialog.dismiss();
    }
}
