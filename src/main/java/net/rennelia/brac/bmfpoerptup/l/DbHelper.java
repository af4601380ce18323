/*
 * Creates the SQLite schema on first use and serves the app's reads and writes through one handle.
 * A caller makes a helper, calls open, runs its calls and then closes it. Reads return row maps
 * keyed by bracketed names for SimpleAdapter, or model objects. Collections in Transact feed
 * savings balances, loan repayment and overdue figures, daily lists, SMS state and reports. W.P.
 * entries wait in WPTrans until they are posted into Transact. Registering a PO wipes the previous
 * PO's data in one transaction.
 */
package net.rennelia.brac.bmfpoerptup.l;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.rennelia.brac.bmfpoerptup.App;
import net.rennelia.brac.bmfpoerptup.AppUtil;

/**
 * The device's database: the PO, the VOs, members and loans downloaded by sync, the collections
 * made here (Transact: Sent 0 not uploaded, 1 uploaded, 2 downloaded history), W.P. entries,
 * bKash collections and the seasonal loan survey.
 */
public class DbHelper extends SQLiteOpenHelper {

    /**
     * The only item type queryMembers takes; it does not change the query.
     */
    public enum DbItem {MEMBERS}

    /**
     * onCreate runs these in order on a new database; with version 1 and an empty onUpgrade, a
     * change here reaches only new installs.
     */
    static final String[] SCHEMA = {
            "CREATE TABLE POList(CONo TEXT, COName TEXT, BranchCode TEXT, BranchName TEXT, OpenDate TEXT, Spacer TEXT, ProjectCode TEXT, SLNo INTEGER, DeviceId TEXT, BkashTrxSl INTEGER, ProgramName TEXT, Role TEXT, SyncDate TEXT, DownloadStatus INTEGER DEFAULT 0, SMSStatus INTEGER DEFAULT 0, BkashStatus INTEGER DEFAULT 0)",
            "CREATE TABLE VOList(OrgNo INTEGER PRIMARY KEY, OrgName TEXT, ColcDate TEXT)",
            "CREATE TABLE CMembers(OrgNo INTEGER, OrgMemNo INTEGER, MemberName TEXT, PhoneNo TEXT, SavingsOB INTEGER DEFAULT 0, TargetAmtSav INTEGER DEFAULT 0, PRIMARY KEY(OrgNo, OrgMemNo))",
            "CREATE TABLE LoanList(LoanNo INTEGER PRIMARY KEY, OrgNo INTEGER, OrgMemNo INTEGER, ProductSymbol TEXT, ProductName TEXT, LoanSlNo INTEGER, DisbDate TEXT, PrincipalAmt INTEGER, TotalPayable INTEGER, InstlAmt INTEGER, InstlPassed INTEGER)",
            "CREATE TABLE Transact(_id INTEGER PRIMARY KEY AUTOINCREMENT, OrgNo INTEGER, OrgMemNo INTEGER, LoanNo INTEGER DEFAULT 0, ProductType TEXT, ColcAmt INTEGER, WithdrawAmt INTEGER DEFAULT 0, ColcDate TEXT, ColcMethod INTEGER DEFAULT 1, TrxId TEXT, Sent INTEGER DEFAULT 0, SMSStatus INTEGER DEFAULT 0)",
            "CREATE TABLE WPTrans(_id INTEGER PRIMARY KEY AUTOINCREMENT, OrgNo INTEGER, OrgMemNo INTEGER, LoanNo INTEGER, ProductType TEXT, ColcAmt INTEGER, ColcMethod INTEGER, ColcDate TEXT)",
            "CREATE TABLE GoodLoans(OrgNo INTEGER, OrgMemNo INTEGER, MaxAmt INTEGER, Taken INTEGER)",
            "CREATE TABLE bKashCollcList(_id INTEGER PRIMARY KEY AUTOINCREMENT, renneLiaId INTEGER, ProjectCode TEXT, OrgNo TEXT, OrgMemNo TEXT, MemberName TEXT, AmountReceived INTEGER, Walletno TEXT, TDate TEXT, ColcDate TEXT, Distribution TEXT, Status TEXT, Reason TEXT, bKashTRN TEXT)",
            "CREATE TABLE SurveySL(_id INTEGER PRIMARY KEY AUTOINCREMENT, SDate TEXT, OrgNo TEXT, OrgMemNo TEXT, Age INTEGER, Education INTEGER, Home INTEGER, OI_No INTEGER, OI_DL INTEGER, OI_OB INTEGER, OI_PB INTEGER, OI_OTHERS INTEGER, OI_ISOURCE INTEGER, CI_NO INTEGER, CI_0_5 INTEGER, CI_5_10 INTEGER, CI_10_PLUS INTEGER, CI_TOTAL INTEGER, MA_CC INTEGER, MA_OC INTEGER, MA_CR INTEGER, PL_O_O INTEGER, PL_O_P INTEGER, PL_L_O INTEGER, PL_L_P INTEGER, OA_LAND INTEGER, OA_TV INTEGER, OA_MC INTEGER, OA_FR INTEGER, PI_NGO INTEGER, PI_BANK INTEGER, PI_REL INTEGER, PI_WS INTEGER, PI_OS INTEGER, Complete INTEGER, UpdateAt TEXT, SentAt TEXT)",
            "CREATE TABLE SLSVOList(OrgNo TEXT, OrgName TEXT)",
            "CREATE TABLE SLSMemList(OrgNo TEXT, OrgMemNo TEXT, MemberName TEXT)"};

    /**
     * The tables of one PO's data, emptied when another PO is assigned.
     */
    static final String[] PO_DATA = {"VOList", "CMembers", "LoanList", "Transact", "WPTrans", "GoodLoans", "bKashCollcList", "SurveySL", "SLSVOList", "SLSMemList"};

    /**
     * SQL for the total loan repayments of the LoanList row aliased l, or 0 when there are none.
     * It is pasted into queries that must name LoanList as l; e.g. repayments of 500 and 500 give
     * 1000.
     */
    static final String REPAID = "IFNULL((SELECT SUM(t.ColcAmt) FROM Transact t WHERE t.LoanNo=l.LoanNo AND t.ProductType='L'), 0)";

    /**
     * Set by open; methods that query or write use it, so open must come first.
     */
    private SQLiteDatabase db;

    public DbHelper(Context context) {
        // Database file name and schema version 1.
        super(context, "bmfpoerp.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        for (String sql : SCHEMA)
            database.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    public void open() {
        db = getWritableDatabase();
    }

    public void execute(String sql, Object[] args) {
        // execSQL with bind arguments does not take null, so a null list becomes an empty array.
        db.execSQL(sql, args == null ? new Object[0] : args);
    }

    /**
     * Runs one statement on a helper of its own.
     */
    public static void execSql(String sql, Object[] args) {
        // A fresh helper for each call keeps this independent of any open instance; finally closes
        // it even when the statement fails.
        DbHelper helper = new DbHelper(App.getContext());
        helper.open();
        try {
            helper.execute(sql, args);
        } finally {
            helper.close();
        }
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor rawQuery(String sql, String[] args) {
        return db.rawQuery(sql, args);
    }

    /**
     * Every row as a map keyed by the given names, in column order.
     */
    ArrayList<HashMap<String, String>> queryRows(String sql, String[] keys, Object... args) {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        // Arguments are bound as text; SQLite applies the column's INTEGER affinity when
        // comparing, so VO 12 bound as '12' still matches OrgNo 12.
        Cursor c = db.rawQuery(sql, strings(args));
        try {
            while (c.moveToNext()) {
                HashMap<String, String> row = new HashMap<>();
                for (int i = 0; i < keys.length; i++)
                    row.put(keys[i], c.isNull(i) ? "" : c.getString(i));
                rows.add(row);
            }
        } finally {
            c.close();
        }
        return rows;
    }

    int queryInt(String sql, Object... args) {
        Cursor c = db.rawQuery(sql, strings(args));
        try {
            // First column of the first row, or 0 when there is no row.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    static String[] strings(Object[] args) {
        String[] out = new String[args.length];
        for (int i = 0; i < args.length; i++)
            out[i] = String.valueOf(args[i]);
        return out;
    }

    //##############################################################################################
    //region PO

    public BranchInfo getBranchInfo() {
        BranchInfo info = new BranchInfo();
        // Only the first row is read; savePoInfo leaves at most one.
        Cursor c = db.rawQuery("SELECT CONo, COName, BranchCode, BranchName, ProjectCode, DeviceId, Role, SyncDate, DownloadStatus, SMSStatus, BkashStatus FROM POList LIMIT 1", null);
        try {
            // With no row the object keeps its empty defaults and a null sync date.
            if (c.moveToFirst()) {
                info.orgNo = c.getString(0);
                info.coName = c.getString(1);
                info.branchCode = c.getString(2);
                info.branchName = c.getString(3);
                info.projectCode = c.getString(4);
                info.deviceId = c.isNull(5) ? "" : c.getString(5);
                info.role = c.isNull(6) ? "" : c.getString(6);
                info.syncDate = AppUtil.parseDate(c.getString(7));
                info.downloadStatus = c.getInt(8);
                info.smsStatus = c.getInt(9);
                info.bkashEnabled = c.getInt(10) > 0;
            }
        } finally {
            c.close();
        }
        // Each read replaces the shared current instance.
        BranchInfo.setCurrent(info);
        return info;
    }

    /**
     * Registers the device to this PO; the data of any earlier PO is dropped.
     */
    public void savePoInfo(String cono, String coname, String branchCode, String branchName, String openDate, String spacer,
                           String projectCode, int slNo, String deviceId, int bkashTrxSl, String programName) {
        // The deletes and the insert commit together; a failure in any of them leaves the previous
        // PO and its data as they were.
        db.beginTransaction();
        try {
            db.execSQL("DELETE FROM POList");
            for (String table : PO_DATA)
                db.execSQL("DELETE FROM " + table);
            db.execSQL("INSERT INTO POList(CONo, COName, BranchCode, BranchName, OpenDate, Spacer, ProjectCode, SLNo, DeviceId, BkashTrxSl, ProgramName) VALUES(?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{cono, coname, branchCode, branchName, openDate, spacer, projectCode, slNo, deviceId, bkashTrxSl, programName});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    //endregion
    //##############################################################################################

    //##############################################################################################
    //region VOs, members and loans

    ListItem toVo(Cursor c) {
        // Expects a cursor positioned on OrgNo, OrgName, ColcDate, in that column order.
        return new ListItem(c.getLong(0), c.getString(1), c.getString(0), null, null, null, null, null, AppUtil.parseDate(c.getString(2)));
    }

    public ListItem getVoItem(Long voNo) {
        Cursor c = db.rawQuery("SELECT OrgNo, OrgName, ColcDate FROM VOList WHERE OrgNo=?", strings(new Object[]{voNo}));
        try {
            // Null when the VO is not stored.
            return c.moveToFirst() ? toVo(c) : null;
        } finally {
            c.close();
        }
    }

    public List<ListItem> getVOList() {
        List<ListItem> vos = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT OrgNo, OrgName, ColcDate FROM VOList ORDER BY OrgNo", null);
        try {
            while (c.moveToNext())
                vos.add(toVo(c));
        } finally {
            c.close();
        }
        return vos;
    }

    public ArrayList<HashMap<String, String>> queryMembers(DbItem itemType, Long vono) {
        String sql = "SELECT OrgNo, OrgMemNo, MemberName FROM CMembers";
        // A null VO lists every member, ordered by VO and then member.
        if (vono == null)
            return queryRows(sql + " ORDER BY OrgNo, OrgMemNo", new String[]{"[OrgNo]", "[OrgMemNo]", "[MemberName]"});
        return queryRows(sql + " WHERE OrgNo=? ORDER BY OrgMemNo", new String[]{"[OrgNo]", "[OrgMemNo]", "[MemberName]"}, vono);
    }

    /**
     * The member with the savings balance: the downloaded opening balance plus every savings
     * entry since.
     */
    public UserSession getMember(Long voNo, Long memNo) {
        UserSession s = new UserSession();
        s.voNo = voNo;
        s.memberNo = memNo;
        // Defaults to today's midnight and is replaced by the VO's collection date when the VO row
        // has one.
        s.targetDate = AppUtil.todayMidnight();
        // Balance = SavingsOB + savings collected − withdrawn; e.g. opening 1000, deposits 200 and
        // 300 and a withdrawal of 100 give 1400. The last column is the PO's name.
        Cursor c = db.rawQuery("SELECT m.MemberName, m.PhoneNo, m.TargetAmtSav, m.SavingsOB + IFNULL((SELECT SUM(t.ColcAmt - t.WithdrawAmt) FROM Transact t WHERE t.OrgNo=m.OrgNo AND t.OrgMemNo=m.OrgMemNo AND t.ProductType='S'), 0), v.ColcDate, (SELECT COName FROM POList) " +
                "FROM CMembers m LEFT JOIN VOList v ON v.OrgNo=m.OrgNo WHERE m.OrgNo=? AND m.OrgMemNo=?", strings(new Object[]{voNo, memNo}));
        try {
            // An unknown member leaves the session with only VO, member and date set.
            if (c.moveToFirst()) {
                s.memberName = c.getString(0);
                s.phoneNo = c.isNull(1) ? "" : c.getString(1);
                s.savingsTarget = c.getInt(2);
                s.savingsBalance = c.getInt(3);
                if (!c.isNull(4))
                    s.targetDate = AppUtil.parseDate(c.getString(4));
                s.officerName = c.getString(5);
            }
        } finally {
            c.close();
        }
        return s;
    }

    public LoanInfo getLoan(int loanNo) {
        Cursor c = db.rawQuery("SELECT l.OrgNo, l.OrgMemNo, l.DisbDate, l.PrincipalAmt, l.TotalPayable, l.InstlAmt, l.InstlPassed, " + REPAID + " FROM LoanList l WHERE l.LoanNo=?",
                new String[]{String.valueOf(loanNo)});
        try {
            // Null when the loan is not stored.
            if (!c.moveToFirst())
                return null;
            LoanInfo loan = new LoanInfo();
            loan.loanNo = loanNo;
            loan.voNo = c.getLong(0);
            loan.memberNo = c.getLong(1);
            loan.disbDate = AppUtil.parseDate(c.getString(2));
            loan.disbAmount = c.getInt(3);
            loan.totalPayable = c.getInt(4);
            loan.target = c.getInt(5);
            loan.installmentsPassed = c.getInt(6);
            loan.totalRepaid = c.getInt(7);
            return loan;
        } finally {
            c.close();
        }
    }

    /**
     * Sums repayments strictly before the given date-time; the comparison is textual, so dateTime
     * must use ColcDate's format.
     */
    int getLoanRepaidBefore(int loanNo, String dateTime) {
        return queryInt("SELECT IFNULL(SUM(ColcAmt), 0) FROM Transact WHERE LoanNo=? AND ProductType='L' AND ColcDate<?", loanNo, dateTime);
    }

    /**
     * The member's savings row ([LoanNo] "Savings") followed by a row for each loan, with today's
     * receipt and the overdue amount.
     */
    public ArrayList<HashMap<String, String>> getLoanRows(Long voNo, Long memNo) {
        // Both queries share these keys, so the savings row and the loan rows have the same shape.
        String[] keys = {"[StName]", "[ProductSymbol]", "[LoanNo]", "[TargetAmtLoan]", "[ReceAmt]", "[ODText]", "[ODAmt]"};
        // First row: savings with target TargetAmtSav and today's savings collections, overdue
        // columns blank; it is missing when CMembers has no row for the member.
        ArrayList<HashMap<String, String>> rows = queryRows("SELECT 'Savings', 'S', 'Savings', TargetAmtSav, " +
                "IFNULL((SELECT SUM(ColcAmt) FROM Transact t WHERE t.OrgNo=m.OrgNo AND t.OrgMemNo=m.OrgMemNo AND t.ProductType='S' AND date(t.ColcDate)=date('now','localtime')), 0), '', '' " +
                "FROM CMembers m WHERE OrgNo=? AND OrgMemNo=?", keys, voNo, memNo);
        // A loan is overdue when the amount due so far (InstlAmt × InstlPassed) exceeds REPAID;
        // e.g. 500 × 10 = 5000 against 4200 repaid shows 'OD:' and 800, otherwise both columns are
        // empty.
        rows.addAll(queryRows("SELECT ProductName, ProductSymbol, LoanNo, InstlAmt, " +
                "IFNULL((SELECT SUM(ColcAmt) FROM Transact t WHERE t.LoanNo=l.LoanNo AND t.ProductType='L' AND date(t.ColcDate)=date('now','localtime')), 0), " +
                "CASE WHEN InstlAmt * InstlPassed > " + REPAID + " THEN 'OD:' ELSE '' END, " +
                "CASE WHEN InstlAmt * InstlPassed > " + REPAID + " THEN InstlAmt * InstlPassed - " + REPAID + " ELSE '' END " +
                "FROM LoanList l WHERE OrgNo=? AND OrgMemNo=? ORDER BY LoanSlNo", keys, voNo, memNo));
        return rows;
    }

    //endregion
    //##############################################################################################

    //##############################################################################################
    //region Transactions

    public void addSavingsTrx(UserSession session, String type, int amount, int mode, String trxId) {
        // LoanNo is 0 for savings. Sent and SMSStatus take their default 0, so the entry counts as
        // not uploaded and its SMS as pending.
        db.execSQL("INSERT INTO Transact(OrgNo, OrgMemNo, LoanNo, ProductType, ColcAmt, ColcDate, ColcMethod, TrxId) VALUES(?,?,0,?,?,?,?,?)",
                new Object[]{session.getVoNo(), session.getMemberNo(), type, amount, AppUtil.nowDateTimeString(), mode, trxId});
    }

    public void addLoanTrx(LoanInfo loan, String type, int amount, int mode, String trxId) {
        db.execSQL("INSERT INTO Transact(OrgNo, OrgMemNo, LoanNo, ProductType, ColcAmt, ColcDate, ColcMethod, TrxId) VALUES(?,?,?,?,?,?,?,?)",
                new Object[]{loan.getVoNo(), loan.getMemberNo(), loan.getLoanNo(), type, amount, AppUtil.nowDateTimeString(), mode, trxId});
    }

    /**
     * Whether an entry with this bKash trx id is stored; an empty type or loan number matches any.
     */
    public boolean isTrxExists(String loanNo, String type, String trxId) {
        String sql = "SELECT COUNT(*) FROM Transact WHERE TrxId=?";
        ArrayList<Object> args = new ArrayList<>();
        args.add(trxId);
        // Each non-empty filter adds its condition and its argument together, which keeps
        // placeholders and values aligned.
        if (!type.isEmpty()) {
            sql += " AND ProductType=?";
            args.add(type);
        }
        if (!loanNo.isEmpty()) {
            sql += " AND LoanNo=?";
            args.add(loanNo);
        }
        return queryInt(sql, args.toArray()) > 0;
    }

    /**
     * Collections made here today (only one VO's when vono is given), in VO and member order.
     */
    public ArrayList<HashMap<String, String>> getTodayCollections(Long vono) {
        // Savings rows show 'Savings' in the loan column; Sent<2 drops downloaded history but
        // keeps both uploaded and unsent entries made here. Method 2 shows as bKash and any other
        // value as Cash.
        String sql = "SELECT t.OrgNo, v.OrgName, t.OrgMemNo, m.MemberName, CASE t.ProductType WHEN 'S' THEN 'Savings' ELSE t.LoanNo END, t.ColcAmt, " +
                "CASE t.ColcMethod WHEN 2 THEN 'bKash' ELSE 'Cash' END FROM Transact t LEFT JOIN VOList v ON v.OrgNo=t.OrgNo " +
                "LEFT JOIN CMembers m ON m.OrgNo=t.OrgNo AND m.OrgMemNo=t.OrgMemNo WHERE t.Sent<2 AND date(t.ColcDate)=date('now','localtime')";
        String[] keys = {"[OrgNo]", "[OrgName]", "[OrgMemNo]", "[MemberName]", "[LoanNo]", "[ColcAmt]", "[ColcMethod]"};
        if (vono == null)
            return queryRows(sql + " ORDER BY t.OrgNo, t.OrgMemNo, t._id", keys);
        return queryRows(sql + " AND t.OrgNo=? ORDER BY t.OrgMemNo, t._id", keys, vono);
    }

    public ArrayList<HashMap<String, String>> getSavingsCollections(Long voNo, Long memNo) {
        return queryRows("SELECT strftime('%d-%m-%Y', t.ColcDate), m.TargetAmtSav, t.WithdrawAmt, t.ColcAmt, CASE t.ColcMethod WHEN 2 THEN 'bKash' ELSE 'Cash' END " +
                        "FROM Transact t JOIN CMembers m ON m.OrgNo=t.OrgNo AND m.OrgMemNo=t.OrgMemNo WHERE t.ProductType='S' AND t.OrgNo=? AND t.OrgMemNo=? ORDER BY t.ColcDate",
                new String[]{"[ColcDate]", "[TargetAmtSav]", "[WithdrawAmt]", "[ColcAmt]", "[ColcMethod]"}, voNo, memNo);
    }

    public ArrayList<HashMap<String, String>> getLoanCollections(int loanNo) {
        return queryRows("SELECT strftime('%d-%m-%Y', t.ColcDate), l.InstlAmt, t.ColcAmt, CASE t.ColcMethod WHEN 2 THEN 'bKash' ELSE 'Cash' END " +
                        "FROM Transact t JOIN LoanList l ON l.LoanNo=t.LoanNo WHERE t.ProductType='L' AND t.LoanNo=? ORDER BY t.ColcDate",
                new String[]{"[ColcDate]", "[TargetAmtLoan]", "[ColcAmt]", "[ColcMethod]"}, loanNo);
    }

    /**
     * Per day: {date, first loan, second loan, savings}; "H" holds the two loan numbers and "B"
     * the totals.
     */
    public HashMap<String, String[]> getMiniStatement(Long voNo, Long memNo) {
        // Keyed by day (YYYY-MM-DD) for collection rows, plus "H" and "B".
        HashMap<String, String[]> cols = new HashMap<>();
        // Index 0 is unused, so loans[1] and loans[2] line up with row columns 1 and 2; they stay
        // empty when the member has fewer loans.
        String[] loans = {"", "", ""};
        int[] totals = new int[4];
        Cursor c = db.rawQuery("SELECT LoanNo FROM LoanList WHERE OrgNo=? AND OrgMemNo=? ORDER BY LoanSlNo LIMIT 2", strings(new Object[]{voNo, memNo}));
        // i starts at 1, and LIMIT 2 keeps it within the array.
        for (int i = 1; c.moveToNext(); i++)
            loans[i] = c.getString(0);
        c.close();
        c = db.rawQuery("SELECT date(ColcDate), ProductType, LoanNo, ColcAmt FROM Transact WHERE OrgNo=? AND OrgMemNo=? ORDER BY ColcDate", strings(new Object[]{voNo, memNo}));
        while (c.moveToNext()) {
            String day = c.getString(0);
            String[] row = cols.get(day);
            if (row == null) {
                row = new String[]{AppUtil.reformatDate(day, "dd-MM-yy"), "", "", ""};
                cols.put(day, row);
            }
            // Savings go to column 3, the first loan's entries to 1 and the second's to 2; entries
            // of any other loan are skipped, but their day still gets a row.
            int col = c.getString(1).equals("S") ? 3 : c.getString(2).equals(loans[1]) ? 1 : c.getString(2).equals(loans[2]) ? 2 : 0;
            if (col == 0)
                continue;
            // Adds to the day's cell; e.g. 200 then 300 on one day gives "500".
            row[col] = String.valueOf((row[col].isEmpty() ? 0 : Integer.parseInt(row[col])) + c.getInt(3));
            totals[col] += c.getInt(3);
        }
        c.close();
        // Day keys are dates, so they cannot clash with "H" and "B".
        cols.put("H", new String[]{"", loans[1], loans[2], ""});
        cols.put("B", new String[]{"", String.valueOf(totals[1]), String.valueOf(totals[2]), String.valueOf(totals[3])});
        return cols;
    }

    //endregion
    //##############################################################################################

    //##############################################################################################
    //region SMS

    /**
     * The member's entries made here whose SMS has the given state (0 not sent, 1 sent).
     */
    public ArrayList<LedgerEntry> getLedgerEntries(Long voNo, Long memNo, int smsStatus) {
        ArrayList<LedgerEntry> entries = new ArrayList<>();
        // Sent<2 keeps only entries made here, leaving out downloaded history.
        Cursor c = db.rawQuery("SELECT _id, OrgNo, OrgMemNo, ColcAmt, ColcDate, ProductType, (SELECT COName FROM POList) FROM Transact WHERE OrgNo=? AND OrgMemNo=? AND SMSStatus=? AND Sent<2 ORDER BY _id",
                strings(new Object[]{voNo, memNo, smsStatus}));
        try {
            while (c.moveToNext())
                entries.add(new LedgerEntry(c.getInt(0), c.getInt(1), c.getLong(2), null, c.getString(6), null, c.getInt(3), null,
                        AppUtil.parseDate(c.getString(4)), c.getString(5), null, null, null));
        } finally {
            c.close();
        }
        return entries;
    }

    /**
     * Marks the entries an SMS told of as sent; pendingId lists their ids, e.g. "12, 13".
     */
    public void deletePendingSms(String pendingId) {
        // Each part is trimmed before binding, so spaces after commas are allowed; every id is a
        // separate update.
        for (String id : pendingId.split(","))
            db.execSQL("UPDATE Transact SET SMSStatus=1 WHERE _id=?", new Object[]{id.trim()});
    }

    public ArrayList<HashMap<String, String>> loadSmsPending() {
        // Status text: Sent when SMSStatus is 1, else No Phone when the phone is null or empty,
        // else Pending.
        return queryRows("SELECT t.OrgNo, t.OrgMemNo, m.MemberName, m.PhoneNo, t.ColcAmt, CASE t.ProductType WHEN 'S' THEN 'Savings' ELSE 'Loan ' || t.LoanNo END, " +
                        "CASE WHEN t.SMSStatus=1 THEN 'Sent' WHEN IFNULL(m.PhoneNo, '')='' THEN 'No Phone' ELSE 'Pending' END " +
                        "FROM Transact t LEFT JOIN CMembers m ON m.OrgNo=t.OrgNo AND m.OrgMemNo=t.OrgMemNo WHERE t.Sent<2 ORDER BY t._id",
                new String[]{"[OrgNo]", "[OrgMemNo]", "[MemberName]", "[PhoneNo]", "[ColcAmt]", "[ColcFor]", "[SMSStatus]"});
    }

    //endregion
    //##############################################################################################

    //##############################################################################################
    //region W.P. transactions

    public void saveWPSavings(UserSession session, int mode, int amount) {
        // W.P. entries stay out of Transact, so they change no balance or daily total until
        // posted.
        db.execSQL("INSERT INTO WPTrans(OrgNo, OrgMemNo, LoanNo, ProductType, ColcAmt, ColcMethod, ColcDate) VALUES(?,?,0,'S',?,?,?)",
                new Object[]{session.getVoNo(), session.getMemberNo(), amount, mode, AppUtil.nowDateTimeString()});
    }

    public void saveWPRepayment(LoanInfo loan, int mode, int amount) {
        db.execSQL("INSERT INTO WPTrans(OrgNo, OrgMemNo, LoanNo, ProductType, ColcAmt, ColcMethod, ColcDate) VALUES(?,?,?,'L',?,?,?)",
                new Object[]{loan.getVoNo(), loan.getMemberNo(), loan.getLoanNo(), amount, mode, AppUtil.nowDateTimeString()});
    }

    public ArrayList<HashMap<String, String>> getWPTransactions() {
        return queryRows("SELECT w._id, w.OrgNo, w.OrgMemNo, m.MemberName, w.ColcDate, CASE w.ProductType WHEN 'S' THEN 'Savings' ELSE w.LoanNo END, w.ColcAmt " +
                        "FROM WPTrans w LEFT JOIN CMembers m ON m.OrgNo=w.OrgNo AND m.OrgMemNo=w.OrgMemNo ORDER BY w._id",
                new String[]{"[_id]", "[OrgNo]", "[OrgMemNo]", "[MemberName]", "[ColcDate]", "[LoanNo]", "[ColcAmt]"});
    }

    public Integer getWPTotal() {
        // Sum over every W.P. entry; 0 when the table is empty.
        return queryInt("SELECT IFNULL(SUM(ColcAmt), 0) FROM WPTrans");
    }

    /**
     * Turns the W.P. entry into a real collection, made now.
     */
    public void postWPTransaction(int id) {
        db.beginTransaction();
        try {
            // The collection takes the posting time, not the W.P. entry's date. Insert and delete
            // share one transaction, so a failure leaves the entry as it was.
            db.execSQL("INSERT INTO Transact(OrgNo, OrgMemNo, LoanNo, ProductType, ColcAmt, ColcDate, ColcMethod) SELECT OrgNo, OrgMemNo, LoanNo, ProductType, ColcAmt, ?, ColcMethod FROM WPTrans WHERE _id=?",
                    new Object[]{AppUtil.nowDateTimeString(), id});
            db.execSQL("DELETE FROM WPTrans WHERE _id=?", new Object[]{id});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteWPTransaction(int id) {
        db.execSQL("DELETE FROM WPTrans WHERE _id=?", new Object[]{id});
    }

    //endregion
    //##############################################################################################

    //##############################################################################################
    //region bKash collections

    List<BkashCollItem> queryBkash(String where, Object... args) {
        List<BkashCollItem> items = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT b._id, b.renneLiaId, b.OrgNo, b.OrgMemNo, b.MemberName, b.AmountReceived, b.Walletno, b.TDate, b.ColcDate, b.Distribution, b.Status, b.Reason " +
                "FROM bKashCollcList b" + where + " ORDER BY b._id", strings(args));
        try {
            while (c.moveToNext()) {
                BkashCollItem item = new BkashCollItem();
                item.id = c.getInt(0);
                item.renneLiaId = c.getLong(1);
                item.voNo = c.getString(2);
                item.memNo = c.getString(3);
                item.memName = c.getString(4);
                item.amount = c.getInt(5);
                item.walletNo = c.getString(6);
                item.trnDate = c.getString(7);
                item.colcDate = c.getString(8);
                item.detailsJson = c.getString(9);
                item.status = c.getString(10);
                item.reason = c.getString(11);
                items.add(item);
            }
        } finally {
            c.close();
        }
        return items;
    }

    public List<BkashCollItem> getAllBkashCollections() {
        return queryBkash("");
    }

    public List<BkashCollItem> getBkashCollections(String fromDate, String toDate) {
        // BETWEEN compares TDate with both bounds as text, inclusive at both ends, so the bounds
        // must use TDate's format.
        return queryBkash(" WHERE b.TDate BETWEEN ? AND ?", fromDate, toDate);
    }

    public List<BkashCollItem> getBkashCollList(String status) {
        return queryBkash(" WHERE b.Status=?", status);
    }

    public void updateBkashCollection(int id, long renneLiaId, String distribution, String status, String reason, String trxId) {
        // Both the local id and renneLiaId must match; otherwise nothing is updated.
        db.execSQL("UPDATE bKashCollcList SET Distribution=?, Status=?, Reason=?, bKashTRN=? WHERE _id=? AND renneLiaId=?",
                new Object[]{distribution, status, reason, trxId, id, renneLiaId});
    }

    //endregion
    //##############################################################################################

    //##############################################################################################
    //region Reports

    static final String[] REPORT_KEYS = {"[No]", "[Name]", "[Target]", "[Amount]"};

    /**
     * The VO's overdue loans (due so far and overdue amount) and their total.
     */
    public ArrayList<HashMap<String, String>> loadOrdReport(Long voNo) {
        // Only loans whose amount due so far exceeds REPAID. Target is the amount due and Amount
        // the overdue part; e.g. due 3000 with 2400 repaid gives 600. withTotal then appends the
        // total row.
        return withTotal(queryRows("SELECT l.LoanNo, l.OrgMemNo || ' - ' || m.MemberName, l.InstlAmt * l.InstlPassed, l.InstlAmt * l.InstlPassed - " + REPAID + " " +
                "FROM LoanList l LEFT JOIN CMembers m ON m.OrgNo=l.OrgNo AND m.OrgMemNo=l.OrgMemNo " +
                "WHERE l.OrgNo=? AND l.InstlAmt * l.InstlPassed > " + REPAID + " ORDER BY l.OrgMemNo", REPORT_KEYS, voNo));
    }

    /**
     * Each VO's loan installments due today against the repayments collected today.
     */
    public ArrayList<HashMap<String, String>> getLrtaReportRows() {
        // Target is a VO's installment total only when that VO's collection date is today, and 0
        // otherwise; Amount is today's loan repayments in that VO.
        return withTotal(queryRows("SELECT v.OrgNo, v.OrgName, IFNULL((SELECT SUM(InstlAmt) FROM LoanList l WHERE l.OrgNo=v.OrgNo AND date(v.ColcDate)=date('now','localtime')), 0), " +
                "IFNULL((SELECT SUM(ColcAmt) FROM Transact t WHERE t.OrgNo=v.OrgNo AND t.ProductType='L' AND date(t.ColcDate)=date('now','localtime')), 0) " +
                "FROM VOList v ORDER BY v.OrgNo", REPORT_KEYS));
    }

    /**
     * Appends a Total row with a blank [No]. Each row needs numeric [Target] and [Amount]; e.g.
     * 3000/600 and 2000/400 give a Total of 5000/1000.
     */
    static ArrayList<HashMap<String, String>> withTotal(ArrayList<HashMap<String, String>> rows) {
        int target = 0, amount = 0;
        for (HashMap<String, String> row : rows) {
            target += Integer.parseInt(row.get("[Target]"));
            amount += Integer.parseInt(row.get("[Amount]"));
        }
        HashMap<String, String> total = new HashMap<>();
        total.put("[No]", "");
        total.put("[Name]", "Total");
        total.put("[Target]", String.valueOf(target));
        total.put("[Amount]", String.valueOf(amount));
        rows.add(total);
        return rows;
    }

    public ArrayList<HashMap<String, String>> getGoodLoans(Long voNo) {
        // These keys have no brackets, unlike the other row maps.
        return queryRows("SELECT g.OrgMemNo, m.MemberName, g.MaxAmt, g.Taken FROM GoodLoans g LEFT JOIN CMembers m ON m.OrgNo=g.OrgNo AND m.OrgMemNo=g.OrgMemNo WHERE g.OrgNo=? ORDER BY g.OrgMemNo",
                new String[]{"MemNo", "MemName", "MaxAmt", "Taken"}, voNo);
    }

    public ArrayList<HashMap<String, String>> getVLDReport(Long voNo) {
        // Grouped by the day part of DisbDate, newest first; getVLDReportDetails takes that day
        // string back.
        return queryRows("SELECT date(DisbDate), COUNT(*), SUM(PrincipalAmt) FROM LoanList WHERE OrgNo=? GROUP BY date(DisbDate) ORDER BY date(DisbDate) DESC",
                new String[]{"[DisbDate]", "[LoanCount]", "[DisbAmount]"}, voNo);
    }

    public ArrayList<HashMap<String, String>> getVLDReportDetails(Long voNo, String disbDate) {
        // Matches the day part of DisbDate, so disbDate must be in date()'s YYYY-MM-DD form.
        return queryRows("SELECT m.MemberName, l.LoanNo, l.LoanSlNo, date(l.DisbDate), l.PrincipalAmt FROM LoanList l LEFT JOIN CMembers m ON m.OrgNo=l.OrgNo AND m.OrgMemNo=l.OrgMemNo " +
                        "WHERE l.OrgNo=? AND date(l.DisbDate)=? ORDER BY l.OrgMemNo",
                new String[]{"[MemberName]", "[LoanNo]", "[LoanSlNo]", "[DisbDate]", "[PrincipalAmt]"}, voNo, disbDate);
    }

    //endregion
    //##############################################################################################
}
