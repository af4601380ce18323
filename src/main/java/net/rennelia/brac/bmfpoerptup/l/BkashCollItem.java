/*
 * A plain holder for one stored bKash collection row. DbHelper.queryBkash fills it field by field
 * within the package, and other code reads it through getters; it has no setters or logic.
 */
package net.rennelia.brac.bmfpoerptup.l;

/**
 * One row of bKashCollcList: a bKash collection and the state of its validation.
 */
public class BkashCollItem {
    /**
     * The local row id (_id); together with renneLiaId it picks the row that updateBkashCollection
     * changes.
     */
    int id;
    long renneLiaId;
    String voNo;
    String memNo;
    String memName;
    int amount;
    String walletNo;
    String trnDate;
    String colcDate;
    String detailsJson;
    /**
     * Status and reason text as stored; getBkashCollList selects rows by an exact Status match.
     */
    String status;
    String reason;

    public int getId() {
        return id;
    }

    public long getRenneLiaId() {
        return renneLiaId;
    }

    public String getVoNo() {
        return voNo;
    }

    public String getMemNo() {
        return memNo;
    }

    public String getMemName() {
        return memName;
    }

    public int getAmount() {
        return amount;
    }

    public String getWalletNo() {
        return walletNo;
    }

    public String getTrnDate() {
        return trnDate;
    }

    public String getColcDate() {
        return colcDate;
    }

    /**
     * The Distribution JSON: {"Distribution":[{"loanNo":"Savings","amount":"200"},...]}.
     */
    public String getDetailsJson() {
        return detailsJson;
    }

    public String getStatus() {
        return status;
    }

    public String getReason() {
        return reason;
    }
}
