/*
 * Holds one ledger posting (account number, amount, label, date and type code) and builds a
 * readable collection summary from a list of them. buildSummary walks the list once and fills
 * three builders supplied by the caller: account numbers joined by commas, a run of typed amount
 * phrases, and the latest entry date.
 */
package net.rennelia.brac.bmfpoerptup.l;

import java.util.ArrayList;
import java.util.Date;

import net.rennelia.brac.bmfpoerptup.AppUtil;

public class LedgerEntry {
    Integer amount;
    String label;
    Integer accountNo;
    Date date;
    String type;

    public LedgerEntry() {
    }

    public LedgerEntry(Integer accountNo, Integer vono, Long udid, Long orgid,
                       String label, Integer ob, Integer amount, Integer cb,
                       Date date, String type, String remarks,
                       Integer storeId, Integer officerId ) {
        this.amount = amount;
        this.label = label;
        this.accountNo = accountNo;
        this.date = date;
        this.type = type;
    }

    /**
     * Appends to the three builders rather than replacing their contents, so callers normally pass
     * empty ones. Every entry adds its account number and may raise the latest date, but only
     * types "S" and "L" add an amount phrase; any other type stops there through continue. Type
     * and date must be non-null or the calls throw. An empty list leaves amount and accounts
     * untouched and writes the formatted AppUtil.minDate() to date.
     */
    public static void buildSummary(ArrayList<LedgerEntry> data, StringBuilder amount, StringBuilder accounts, StringBuilder date) {
        Date maxDate = AppUtil.minDate();
        for (int i = 0; i < data.size(); i++) {
            LedgerEntry entry = data.get(i);
            if (accounts.length() > 0)
                accounts.append(", ");
            accounts.append(entry.getAccountNo());
            if (maxDate.compareTo(entry.getDate()) < 0)
                maxDate = entry.getDate();
            if (entry.getType().equals("S"))
                amount.append("\u09b8\u099e\u09cd\u099a\u09df \u09ac\u09be\u09ac\u09a6 \u09f3");
            else if (entry.getType().equals("L"))
                amount.append("\u0995\u09bf\u09b8\u09cd\u09a4\u09bf \u09ac\u09be\u09ac\u09a6 \u09f3");
            else
                continue;
            // Each phrase is the type's fixed prefix, the amount converted by
            // AppUtil.toBengaliDigits, and a trailing separator. For entries S 500 and L 200 that
            // gives prefix, 500, separator, prefix, 200, separator, and the block below trims the
            // last separator.
            amount.append(AppUtil.toBengaliDigits(entry.getAmount())).append(
                    " \u0993 ");
        }
        // lastIndexOf returns -1 when no S or L entry was written, so the closing phrase is added
        // only when at least one amount is present.
        Integer p = amount.lastIndexOf("\u0993 ");
        if (p > 0) // drop the trailing conjunction
        {
            amount.delete(p, amount.length());
            amount.append("\u09b8\u0982\u0997\u09cd\u09b0\u09b9 \u0995\u09b0\u09be \u09b9\u09b2");
        }
        date.append(AppUtil.formatDate(maxDate, "yyyy-MM-dd HH:mm:ss"));
    }

    public final Integer getAmount() {
        return amount;
    }

    public final Date getDate() {
        return date;
    }

    public final String getType() {
        return type;
    }

    public final String getLabel() {
        return label;
    }

    public final Integer getAccountNo() {
        return accountNo;
    }
}
