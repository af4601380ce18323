/*
 * Holds the single registered PO row with its branch, device and sync fields, plus a static
 * current instance. DbHelper.getBranchInfo replaces that instance each time it reads the row, and
 * refresh updates an existing object in place. Fields default to empty strings, so an object built
 * when POList has no row reports isPO false.
 */
package net.rennelia.brac.bmfpoerptup.l;

import java.util.Date;

import net.rennelia.brac.bmfpoerptup.App;

/**
 * The PO row of POList: the officer this device is registered to, the branch and the sync state.
 */
public class BranchInfo {
    /**
     * Null until getBranchInfo or refresh has run once.
     */
    private static BranchInfo current;

    String orgNo = "";
    String coName = "";
    String branchCode = "";
    String branchName = "";
    String projectCode = "";
    String deviceId = "";
    String role = "";
    Date syncDate;
    int downloadStatus;
    int smsStatus;
    /**
     * True when the stored BkashStatus is above 0.
     */
    boolean bkashEnabled;

    public static BranchInfo getCurrent() {
        return current;
    }

    static void setCurrent(BranchInfo info) {
        current = info;
    }

    public boolean isPO() {
        // An empty PO number means no PO row was read.
        return !orgNo.isEmpty();
    }

    public boolean hasPoData() {
        return isPO();
    }

    public boolean isBkashEnabled() {
        return bkashEnabled;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public int getSmsStatus() {
        return smsStatus;
    }

    public Date getSyncDate() {
        return syncDate;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getRole() {
        return role;
    }

    public String getBranchCode() {
        return branchCode;
    }

    public String getBranchName() {
        return branchName;
    }

    /**
     * The PO's number (cono).
     */
    public String getOrgNo() {
        return orgNo;
    }

    public String getCoName() {
        return coName;
    }

    public String getProjectCode() {
        return projectCode;
    }

    /**
     * Reads the stored PO row again into this object.
     */
    public void refresh() {
        // Opens its own helper on the application context, so callers need no database at hand.
        DbHelper db = new DbHelper(App.getContext());
        db.open();
        // getBranchInfo also sets current to its new object; the last line points current back at
        // this one.
        BranchInfo fresh = db.getBranchInfo();
        db.close();
        orgNo = fresh.orgNo;
        coName = fresh.coName;
        branchCode = fresh.branchCode;
        branchName = fresh.branchName;
        projectCode = fresh.projectCode;
        deviceId = fresh.deviceId;
        role = fresh.role;
        syncDate = fresh.syncDate;
        downloadStatus = fresh.downloadStatus;
        smsStatus = fresh.smsStatus;
        bkashEnabled = fresh.bkashEnabled;
        current = this;
    }

    @Override
    public String toString() {
        return "PO: " + orgNo + " - " + coName;
    }
}
