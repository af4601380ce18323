/*
 * Loads, edits and stores one member's survey answers in the SurveySL table, and offers static
 * lookups of organizations and members. The two-key constructor reads the member's most recent row
 * into the Integer answer fields; when there is none, it only records the keys. Setters then
 * change answers, and save() writes them back, updating when a row exists and inserting otherwise.
 * Each database method opens its own DbHelper and closes it, with its cursor, in a finally block.
 * A static instance slot lets one record be shared between callers.
 */
package net.rennelia.brac.bmfpoerptup.l;

import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import net.rennelia.brac.bmfpoerptup.App;
import net.rennelia.brac.bmfpoerptup.AppUtil;

public class SurveyRecord {
    private static final String TAG = SurveyRecord.class.getSimpleName();
    /**
     * Shared slot set through setInstance; it is null until something stores a record, and access
     * is not synchronized.
     */
    private static SurveyRecord instance;

    /**
     * Set to true when the constructor reads an existing row or save() inserts one. save() uses it
     * to choose UPDATE over INSERT.
     */
    Boolean found = false;
    /**
     * Defaults to today at midnight, so a new record inserted by save() is dated today; loading an
     * existing row replaces it with that row's SDate.
     */
    Date surveyDate = AppUtil.todayMidnight();

    /**
     * Both keys must be non-empty for save() to insert. Because they start empty, a record built
     * with the no-argument constructor is never inserted until they are set.
     */
    String orgNo = "";
    String orgMemNo = "";

    // Data fields
    Integer age = 0;
    Integer education = 0;
    Integer home = 0;

    Integer oiNo = 0;
    Integer oiDl = 0;
    Integer oiOb = 0;
    Integer oiPb = 0;
    Integer oiOthers = 0;
    /**
     * Defaults to 2, unlike the other answers, which start at 0; that is the value written if no
     * setter changes it.
     */
    Integer oiSource = 2;

    Integer ciNo = 0;
    Integer ci05 = 0;
    Integer ci510 = 0;
    Integer ci10Plus = 0;

    Integer maCc = 0;
    Integer maOc = 0;
    Integer maCr = 0;

    Integer plOo = 0;
    Integer plOp  = 0;
    Integer plLo  = 0;
    Integer plLp  = 0;

    Integer oaLand = 0;
    Integer oaTv = 0;
    Integer oaMc = 0;
    Integer oaFr = 0;

    Integer piNgo = 0;
    Integer piBank = 0;
    Integer piRel = 0;
    Integer piWs = 0;
    Integer piOs = 0;

    Integer complete = 0;

    /**
     * Non-null only when the loaded row had an UpdateAt value; save() sets the column in the table
     * but does not change this field.
     */
    Date updateAt = null;

    /**
     * Leaves every field at its default, including the empty keys and found false, so save()
     * writes nothing until both keys are set.
     */
    public SurveyRecord() {
    }

    /**
     * Reads at most one row: ORDER BY SDate DESC LIMIT 1 picks the member's latest survey. Each
     * cursor index below must match its column's position in the SELECT list, so adding or
     * reordering columns means renumbering the reads.
     */
    public SurveyRecord(String orgNo, String orgMemNo) {
        DbHelper dbh = new DbHelper(App.getContext());
        dbh.open();
        Cursor c = null;
        try {
            c = dbh
                    .rawQuery(
                            "SELECT _id, SDate, OrgNo, OrgMemNo, Age, Education, Home, "
                            + "OI_No, OI_DL, OI_OB, OI_PB, OI_OTHERS, OI_ISOURCE, CI_NO, CI_0_5, "
                            + "CI_5_10, CI_10_PLUS, CI_TOTAL, "
                                    + "MA_CC, MA_OC, MA_CR, PL_O_O, PL_O_P, PL_L_O, PL_L_P, "
                                    +
                                    "OA_LAND, OA_TV, OA_MC, OA_FR, "
                            + "PI_NGO, PI_BANK, PI_REL, PI_WS, PI_OS, "
                            + "Complete, UpdateAt, SentAt "
                            +
                            "FROM SurveySL WHERE OrgNo=? AND OrgMemNo=? ORDER BY SDate DESC LIMIT 1",
                            new String[]{ orgNo, orgMemNo });
            c.moveToFirst();
            // After moveToFirst, isAfterLast is true only for an empty result, which leaves the
            // answers at their defaults.
            if (!c.isAfterLast()) {
                setId(c.getInt(0));
                setSurveyDate(c.getString(1));
                setOrgNo(c.getString(2));
                setOrgMemNo(c.getString(3));
                setAge(c.getInt(4));
                setEducation(c.getInt(5));
                setHome(c.getInt(6));
                setOiNo(c.getInt(7));
                setOiDl(c.getInt(8));
                setOiOb(c.getInt(9));
                setOiPb(c.getInt(10));
                setOiOthers(c.getInt(11));
                setOiSource(c.getInt(12));
                setCiNo(c.getInt(13));
                setCi05(c.getInt(14));
                setCi510(c.getInt(15));
                setCi10Plus(c.getInt(16));
                // setCiTotal discards the stored total; save() writes computeCiTotal() in its
                // place, so the three band values alone decide it.
                setCiTotal(c.getInt(17));
                setMaCc(c.getInt(18));
                setMaOc(c.getInt(19));
                setMaCr(c.getInt(20));
                setPlOo(c.getInt(21));
                setPlOp(c.getInt(22));
                setPlLo(c.getInt(23));
                setPlLp(c.getInt(24));
                setOaLand(c.getInt(25));
                setOaTv(c.getInt(26));
                setOaMc(c.getInt(27));
                setOaFr(c.getInt(28));
                setPiNgo(c.getInt(29));
                setPiBank(c.getInt(30));
                setPiRel(c.getInt(31));
                setPiWs(c.getInt(32));
                setPiOs(c.getInt(33));
                setComplete(c.getInt(34));
                // The null check keeps parseDate from being given a missing value, so updateAt
                // stays null and hasUpdateAt reports false.
                if (c.isNull(35)) {
                    this.updateAt = null;
                } else {
                    this.updateAt = AppUtil.parseDate(c.getString(35));
                }
                // found is set only after every field has been read. An exception part way through
                // leaves it false, and a later save() would then insert rather than update.
                found = true;
            } else {
                // With no row, the keys are kept so that save() can insert a new row for this
                // member dated surveyDate.
                setOrgNo(orgNo);
                setOrgMemNo(orgMemNo);
            }
        } catch (Exception ex) {
            // Failures are only logged; the caller gets a partly filled record and can check
            // getFound().
            Log.d(TAG, ex.getMessage());
        } finally {
            if (c != null)
                c.close();
            dbh.close();
        }
    }

    /**
     * Returns one map per survey row joined to its member, ordered by org, member and date, so a
     * member surveyed on several dates appears several times. Only members present in both
     * SurveySL and SLSMemList are listed. Map keys keep their square brackets, as in "[OrgNo]". On
     * an error, the rows read so far are returned.
     */
    public static ArrayList<HashMap<String, String>> listSurveyedMembers() {
        ArrayList<HashMap<String, String>> entries = new ArrayList<>();
        String query = "SELECT S.[OrgNo], S.[OrgMemNo], M.[MemberName], S.[SDate] FROM SurveySL S INNER JOIN SLSMemList M ON S.[OrgNo]=M.[OrgNo] AND S.[OrgMemNo]=M.[OrgMemNo] ORDER BY S.[OrgNo], S.[OrgMemNo], S.[SDate]";
        DbHelper dbh = new DbHelper(App.getContext());
        dbh.open();
        Cursor c = null;
        try {
            c = dbh.rawQuery(query, null);
            // moveToFirst is false for an empty result, which skips the do-while and returns an
            // empty list.
            if (c.moveToFirst()) {
                do {
                    HashMap<String, String> o = new HashMap<>();
                    o.put("[OrgNo]", c.getString(0));
                    o.put("[OrgMemNo]", c.getString(1));
                    o.put("[MemberName]", c.getString(2));
                    entries.add(o);
                } while (c.moveToNext());
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        } finally {
            if (c != null)
                c.close();
            dbh.close();
        }
        return entries;
    }

    /**
     * One map per SLSVOList row, keyed "[OrgNo]" and "[OrgName]" and sorted by OrgNo; an empty
     * query gives an empty list and a failed one gives the rows read so far.
     */
    public static ArrayList<HashMap<String, String>> listOrganizations() {
        ArrayList<HashMap<String, String>> entries = new ArrayList<>();
        String query = "SELECT [OrgNo], [OrgName] FROM SLSVOList ORDER BY [OrgNo]";
        DbHelper dbh = new DbHelper(App.getContext());
        dbh.open();
        Cursor c = null;
        try {
            c = dbh.rawQuery(query, null);
            if (c.moveToFirst()) {
                do {
                    HashMap<String, String> o = new HashMap<>();
                    o.put("[OrgNo]", c.getString(0));
                    o.put("[OrgName]", c.getString(1));
                    entries.add(o);
                } while (c.moveToNext());
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        } finally {
            if (c != null)
                c.close();
            dbh.close();
        }
        return entries;
    }

    /**
     * Overwrites the shared record; getInstance returns whatever was stored last, or null.
     */
    public static void setInstance(SurveyRecord instance) {
        SurveyRecord.instance = instance;
    }

    public static SurveyRecord getInstance() {
        return instance;
    }

    /**
     * Lists the members whose OrgNo equals org, passed as a bound argument rather than spliced
     * into the SQL. The maps use the same bracketed keys as listSurveyedMembers.
     */
    public static ArrayList<HashMap<String, String>> listMembersOfOrg(String org) {
        ArrayList<HashMap<String, String>> entries = new ArrayList<>();
        String query = "SELECT [OrgNo], [OrgMemNo], [MemberName] FROM SLSMemList WHERE [OrgNo]=? ORDER BY [OrgNo], [OrgMemNo]";
        DbHelper dbh = new DbHelper(App.getContext());
        dbh.open();
        Cursor c = null;
        try {
            c = dbh.rawQuery(query, new String[]{org});
            if (c.moveToFirst()) {
                do {
                    HashMap<String, String> o = new HashMap<>();
                    o.put("[OrgNo]", c.getString(0));
                    o.put("[OrgMemNo]", c.getString(1));
                    o.put("[MemberName]", c.getString(2));
                    entries.add(o);
                } while (c.moveToNext());
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        } finally {
            if (c != null)
                c.close();
            dbh.close();
        }
        return entries;
    }

    public String getOrgNo() {
        return orgNo;
    }

    /**
     * The constructor calls this with the _id column; save() does not need it because it matches
     * rows by date and member keys.
     */
    public void setId(Integer id) {
        // the row id is not kept
    }

    public Integer getPiBank() {
        return piBank;
    }

    public Integer getPiNgo() {
        return piNgo;
    }

    public Integer getPiOs() {
        return piOs;
    }

    public Integer getPiRel() {
        return piRel;
    }

    public Integer getPiWs() {
        return piWs;
    }

    public Integer getPlLo() {
        return plLo;
    }

    public Integer getPlLp() {
        return plLp;
    }

    public Integer getPlOo() {
        return plOo;
    }

    public Integer getPlOp() {
        return plOp;
    }

    public Date getSurveyDate() {
        return surveyDate;
    }

    /**
     * Day, abbreviated month and four-digit year, for display; SQL values come from formatSqlDate
     * instead.
     */
    public String formatDisplayDate() {
        return AppUtil.formatDate(getSurveyDate(), "dd-MMM-yyyy");
    }

    /**
     * This yyyy-MM-dd text is both the SDate that save() inserts and the value its UPDATE compares
     * with Date(SDate), so the two must share this format.
     */
    public String formatSqlDate() {
        return AppUtil.formatDate(getSurveyDate(), "yyyy-MM-dd");
    }

    /**
     * Sums only the three band counts; ciNo is not included. Bands of 2, 1 and 0 give 3. A band
     * set to null through its setter would throw on unboxing.
     */
    public Integer computeCiTotal() {
        return getCi05() + getCi510() + getCi10Plus();
    }

    /**
     * Tells whether the row had UpdateAt when it was loaded; a save() during this object's life
     * does not change the answer.
     */
    public Boolean hasUpdateAt() {
        return updateAt == null ? false : true;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public void setCi05(Integer ci05) {
        this.ci05 = ci05;
    }

    public void setCi10Plus(Integer ci10Plus) {
        this.ci10Plus = ci10Plus;
    }

    public void setCi510(Integer ci510) {
        this.ci510 = ci510;
    }

    public void setCiNo(Integer ciNo) {
        this.ciNo = ciNo;
    }

    /**
     * The total is always derived: save() stores computeCiTotal() in CI_TOTAL.
     */
    public void setCiTotal(Integer ciTotal) {
        // just ignore it
    }

    public void setComplete(Integer complete) {
        this.complete = complete;
    }

    public void setEducation(Integer education) {
        this.education = education;
    }

    public void setHome(Integer home) {
        this.home = home;
    }

    /**
     * True once a row exists for this record, either loaded by the constructor or inserted by
     * save().
     */
    public Boolean getFound() {
        return found;
    }

    /**
     * Chooses the statement from found: UPDATE when the constructor loaded a row or an earlier
     * save() inserted one, INSERT when both keys are non-empty, and nothing otherwise. Every
     * answer getter must return non-null, because each value is turned into a string with
     * toString().
     */
    public void save() {
        String query = "";
        if (found) {
            // match on survey date and member; UpdateAt is set to the current time
            query = "UPDATE SurveySL SET Age=?, Education=?, Home=?, OI_No=?, OI_DL=?, OI_OB=?, OI_PB=?, "
                    + "OI_OTHERS=?, OI_ISOURCE=?, CI_NO=?, CI_0_5=?, CI_5_10=?, CI_10_PLUS=?, CI_TOTAL=?, "
                    + "MA_CC=?, MA_OC=?, MA_CR=?, PL_O_O=?, PL_O_P=?, PL_L_O=?, PL_L_P=?, "
                    + "OA_LAND=?, OA_TV=?, OA_MC=?, OA_FR=?, PI_NGO=?, PI_BANK=?, PI_REL=?, PI_WS=?, PI_OS=?, " +
                    "Complete=?, UpdateAt = DateTime('now', 'localtime') " +
                    "WHERE Date(SDate)=? AND OrgNo=? AND OrgMemNo=?";
            // Argument order follows the placeholders: first the 31 SET values, then the survey
            // date, OrgNo and OrgMemNo for the WHERE clause. Date(SDate) drops any time part
            // stored in SDate so it compares equal to formatSqlDate(). If surveyDate was changed
            // after loading, the update targets that other day's row.
            DbHelper.execSql(query, new String[]{
                    getAge().toString(),
                    getEducation().toString(),
                    getHome().toString(),
                    getOiNo().toString(),
                    getOiDl().toString(),
                    getOiOb().toString(),
                    getOiPb().toString(),
                    getOiOthers().toString(),
                    getOiSource().toString(),
                    getCiNo().toString(),
                    getCi05().toString(),
                    getCi510().toString(),
                    getCi10Plus().toString(),
                    computeCiTotal().toString(),
                    getMaCc().toString(),
                    getMaOc().toString(),
                    getMaCr().toString(),
                    getPlOo().toString(),
                    getPlOp().toString(),
                    getPlLo().toString(),
                    getPlLp().toString(),
                    getOaLand().toString(),
                    getOaTv().toString(),
                    getOaMc().toString(),
                    getOaFr().toString(),
                    getPiNgo().toString(),
                    getPiBank().toString(),
                    getPiRel().toString(),
                    getPiWs().toString(),
                    getPiOs().toString(),
                    getComplete().toString(),
                    formatSqlDate(), getOrgNo(), getOrgMemNo() });
        } else if (getOrgNo().length() > 0 && getOrgMemNo().length() > 0) {
            // The column list and the placeholders each count 34. UpdateAt is not set here, so the
            // in-memory updateAt stays null after an insert.
            query = "INSERT INTO SurveySL(SDate, OrgNo, OrgMemNo, Age, Education, Home, "
                    + "OI_No, OI_DL, OI_OB, OI_PB, OI_OTHERS, OI_ISOURCE, CI_NO, CI_0_5, CI_5_10, CI_10_PLUS, "
                    + "CI_TOTAL,"
                    + " MA_CC, MA_OC, MA_CR, PL_O_O, PL_O_P, PL_L_O, PL_L_P, "
                    + "OA_LAND, OA_TV, OA_MC, OA_FR, PI_NGO, PI_BANK, PI_REL, PI_WS, PI_OS, Complete) VALUES"
                    +
                    "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            // The argument order must match the column list: date and keys first, then the answers
            // in column order, with computeCiTotal() in the CI_TOTAL slot.
            DbHelper.execSql(query, new String[]{formatSqlDate(), getOrgNo(), getOrgMemNo(),
                    getAge().toString(), getEducation().toString(),
                    getHome().toString(),
                    getOiNo().toString(),
                    getOiDl().toString(),
                    getOiOb().toString(),
                    getOiPb().toString(),
                    getOiOthers().toString(),
                    getOiSource().toString(),
                    getCiNo().toString(),
                    getCi05().toString(),
                    getCi510().toString(),
                    getCi10Plus().toString(),
                    computeCiTotal().toString(),
                    getMaCc().toString(),
                    getMaOc().toString(),
                    getMaCr().toString(),
                    getPlOo().toString(),
                    getPlOp().toString(),
                    getPlLo().toString(),
                    getPlLp().toString(),
                    getOaLand().toString(),
                    getOaTv().toString(),
                    getOaMc().toString(),
                    getOaFr().toString(),
                    getPiNgo().toString(),
                    getPiBank().toString(),
                    getPiRel().toString(),
                    getPiWs().toString(),
                    getPiOs().toString(),
                    getComplete().toString()
            });
            // the row now exists, so a later save updates it
            found = true;
        }
    }

    public void setMaCr(Integer maCr) {
        this.maCr = maCr;
    }

    public Integer getAge() {
        return age;
    }

    public void setMaCc(Integer maCc) {
        this.maCc = maCc;
    }

    public Integer getCi05() {
        return ci05;
    }

    public void setMaOc(Integer maOc) {
        this.maOc = maOc;
    }

    public Integer getCi10Plus() {
        return ci10Plus;
    }

    public void setOaFr(Integer oaFr) {
        this.oaFr = oaFr;
    }

    public Integer getCi510() {
        return ci510;
    }

    public void setOaLand(Integer oaLand) {
        this.oaLand = oaLand;
    }

    public Integer getCiNo() {
        return ciNo;
    }

    public void setOaMc(Integer oaMc) {
        this.oaMc = oaMc;
    }

    public Integer getComplete() {
        return complete;
    }

    public void setOaTv(Integer oaTv) {
        this.oaTv = oaTv;
    }

    public Integer getEducation() {
        return education;
    }

    public void setOiDl(Integer oiDl) {
        this.oiDl = oiDl;
    }

    public Integer getHome() {
        return home;
    }

    public void setOiSource(Integer oiSource) {
        this.oiSource = oiSource;
    }

    public void setOiNo(Integer oiNo) {
        this.oiNo = oiNo;
    }

    public Integer getMaCc() {
        return maCc;
    }

    public void setOiOb(Integer oiOb) {
        this.oiOb = oiOb;
    }

    public Integer getMaCr() {
        return maCr;
    }

    public void setOiOthers(Integer oiOthers) {
        this.oiOthers = oiOthers;
    }

    public Integer getMaOc() {
        return maOc;
    }

    public void setOiPb(Integer oiPb) {
        this.oiPb = oiPb;
    }

    /**
     * The org and member numbers are the keys save() matches on. Changing them on a loaded record
     * points the UPDATE at a different member's row.
     */
    public void setOrgMemNo(String orgMemNo) {
        this.orgMemNo = orgMemNo;
    }

    public Integer getOaFr() {
        return oaFr;
    }

    public void setOrgNo(String orgNo) {
        this.orgNo = orgNo;
    }

    public Integer getOaLand() {
        return oaLand;
    }

    public void setPiBank(Integer piBank) {
        this.piBank = piBank;
    }

    public Integer getOaMc() {
        return oaMc;
    }

    public void setPiNgo(Integer piNgo) {
        this.piNgo = piNgo;
    }

    public Integer getOaTv() {
        return oaTv;
    }

    public void setPiOs(Integer piOs) {
        this.piOs = piOs;
    }

    public Integer getOiDl() {
        return oiDl;
    }

    public void setPiRel(Integer piRel) {
        this.piRel = piRel;
    }

    public Integer getOiSource() {
        return oiSource;
    }

    public void setPiWs(Integer piWs) {
        this.piWs = piWs;
    }

    public Integer getOiNo() {
        return oiNo;

    }

    public void setPlLo(Integer plLo) {
        this.plLo = plLo;
    }

    public Integer getOiOb() {
        return oiOb;
    }

    public void setPlLp(Integer plLp) {
        this.plLp = plLp;
    }

    public Integer getOiOthers() {
        return oiOthers;
    }

    public void setPlOo(Integer plOo) {
        this.plOo = plOo;
    }

    public Integer getOiPb() {
        return oiPb;
    }

    public void setPlOp(Integer plOp) {
        this.plOp = plOp;
    }

    public String getOrgMemNo() {
        return orgMemNo;
    }

    /**
     * Expects SDate text in yyyy-MM-dd form, the pattern formatSqlDate writes, so a loaded date
     * goes back unchanged into the UPDATE's WHERE clause.
     */
    public void setSurveyDate(String value) {
        this.surveyDate = AppUtil.parseDate(value, "yyyy-MM-dd");
    }
}
