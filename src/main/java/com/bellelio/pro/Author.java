/*
 * Keeps one author's personal data, scores and accounts in memory and writes them to the author,
 * authoraccounts and socialitems tables. Callers fill it through the setters and addAccount. The
 * lookup methods then return the id of a stored author, the save methods insert rows, and the
 * update methods change rows under an id, including moving social items to another id. Every
 * author and social item write goes through execute, which opens a fresh connection per statement,
 * so the steps of one save or update are not grouped. Every query built here binds the tenant id.
 */
package com.bellelio.pro;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log4jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;

/**
 * A person who wrote social items, with the accounts he or she was seen under. Stored in the
 * author table, the accounts in authoraccounts.
 */
public class Author {

    private String id;
    /**
     * Kept as a Long so it binds as a number; getTenantId returns its decimal text, or null.
     */
    private Long tenantId;
    private String itemId;
    private String name;
    private String fname;
    private String mname;
    private String lname;
    private String email;
    /**
     * Unset scores and birth date are written as 0.
     */
    private double influenceScore = 0;
    private int enterpriseScore = 0;
    private int spamScore = 0;
    private String gender;
    private long birthDate = 0;
    private String locale;
    private String locationName;
    private String bio;
    /**
     * Kept in insertion order, which decides which match checkIfAccountsExistsInDatabase returns;
     * addAccount keeps null out.
     */
    private List<AuthorAccount> accounts = new LinkedList<AuthorAccount>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTenantId() {
        return tenantId == null ? null : tenantId.toString();
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    /**
     * @param itemId the social item the author came from
     */
    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public void setMname(String mname) {
        this.mname = mname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setInfluenceScore(double influenceScore) {
        this.influenceScore = influenceScore;
    }

    public void setEnterpriseScore(int enterpriseScore) {
        this.enterpriseScore = enterpriseScore;
    }

    public void setSpamScore(int spamScore) {
        this.spamScore = spamScore;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setGender(int gender) {
        this.gender = String.valueOf(gender);
    }

    public void setBirthDate(long birthDate) {
        this.birthDate = birthDate;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public void addAccount(AuthorAccount pAccount) {
        if (pAccount != null) {
            accounts.add(pAccount);
        }
    }

    /**
     * @return the id of the stored author that already owns one of the accounts, otherwise null
     */
    public String checkIfAccountsExistsInDatabase() {
        // An empty list returns null without a query. Example: with accounts A then B, where only
        // B is stored under author x, A yields null, so x is returned.
        for (AuthorAccount lvAccount : accounts) {
            String lvId = lvAccount.accountExists(tenantId);
            if (lvId != null) {
                return lvId;
            }
        }
        return null;
    }

    /**
     * The social items that carry the current id of this author now carry personId.
     */
    public int updateSocialItemAuthor(String personId) {
        // Binds the new personId first, then the current id and tenant that select the rows;
        // returns the changed row count or -1.
        return execute("UPDATE socialitems SET personId = ? WHERE personId = ? AND tenantId = ?", personId, id, tenantId);
    }

    public void updateAuthorInDatabaseWithNoBIOUpdate() {
        // Rewrites every personal column except bio; its result is dropped, so the account updates
        // below run even if it failed.
        execute("UPDATE author SET name = ?, firstName = ?, middleName = ?, lastName = ?, email = ?, influenceScore = ?, "
                + "enterpriseScore = ?, spamScore = ?, gender = ?, birthday = ?, locale = ?, locationName = ? "
                + "WHERE id = ? AND tenantId = ?",
                name, fname, mname, lname, email, influenceScore, enterpriseScore, spamScore, gender, birthDate,
                locale, locationName, id, tenantId);
        for (AuthorAccount lvAccount : accounts) {
            // An account without a stored row is not saved here, unlike in updateAuthorAccounts.
            lvAccount.updateAccount(tenantId, id);
        }
    }

    /**
     * @return the id of a stored author of the tenant with the same email (or name when no email is known), otherwise null
     */
    public String getContactIdFromPersonalData() {
        // Email wins: name is matched only when email is null or empty.
        boolean lvUseEmail = email != null && !email.isEmpty();
        if (!lvUseEmail && (name == null || name.isEmpty())) {
            return null;
        }
        LoggerI log = Log4jImp.getInstance();
        try {
            Class.forName("com.mysql.jdbc.Driver");
        } catch (ClassNotFoundException e) {
            return null;
        }
        ODBCAccess odbcAccess = new ODBCAccess();
        if (!odbcAccess.Connect()) {
            return null;
        }
        try {
            odbcAccess.CreatePrepareStatement("SELECT id FROM author WHERE tenantId = ? AND deletionTime = 0 AND "
                    + (lvUseEmail ? "email" : "name") + " = ?");
            odbcAccess.SetField(1, tenantId);
            odbcAccess.SetField(2, lvUseEmail ? email : name);
            ResultSet r = odbcAccess.Select();
            // When several rows match, only the first is used; it is read before the finally block
            // disconnects.
            return r.next() ? r.getString("id") : null;
        } catch (Exception e) {
            log.exception(e, "Author: getContactIdFromPersonalData [%s]", id);
            // Callers can't tell a failure from no match, since both give null.
            return null;
        } finally {
            odbcAccess.Disconnect();
        }
    }

    public int saveNewAuthorInDatabase() {
        // deletionTime is fixed at 0 so getContactIdFromPersonalData can find the row; the 15
        // values fill the 15 placeholders in order.
        return execute("INSERT INTO author (id, tenantId, name, firstName, middleName, lastName, email, influenceScore, "
                + "enterpriseScore, spamScore, gender, birthday, locale, locationName, bio, deletionTime) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0)",
                id, tenantId, name, fname, mname, lname, email, influenceScore, enterpriseScore, spamScore, gender,
                birthDate, locale, locationName, bio);
    }

    /**
     * Saves the accounts under authorId, or under the author's own id when it is null.
     */
    public void saveAuthorAccounts(String authorId) {
        for (AuthorAccount lvAccount : accounts) {
            lvAccount.saveAccount(tenantId, authorId == null ? id : authorId);
        }
    }

    /**
     * Updates the accounts stored under authorId and saves the others under it.
     */
    public void updateAuthorAccounts(String authorId) {
        for (AuthorAccount lvAccount : accounts) {
            // A result below 1 means no row was updated, so the account is saved under authorId
            // instead.
            if (lvAccount.updateAccount(tenantId, authorId) < 1) {
                lvAccount.saveAccount(tenantId, authorId);
            }
        }
    }

    /**
     * Binds values to placeholders by position, values[0] to index 1, runs the statement and
     * returns its row count; a missing driver, no connection or any exception all return -1.
     */
    private int execute(String query, Object... values) {
        LoggerI log = Log4jImp.getInstance();
        try {
            Class.forName("com.mysql.jdbc.Driver");
        } catch (ClassNotFoundException e) {
            return -1;
        }
        ODBCAccess odbcAccess = new ODBCAccess();
        if (!odbcAccess.Connect()) {
            return -1;
        }
        try {
            odbcAccess.CreatePrepareStatement(query);
            for (int i = 0; i < values.length; i++) {
                odbcAccess.SetField(i + 1, values[i]);
            }
            return odbcAccess.InsertUpdate();
        } catch (Exception e) {
            log.exception(e, "Author [%s]: %s", id, query);
            return -1;
        } finally {
            // Runs after the return too, so every call closes its own connection.
            odbcAccess.Disconnect();
        }
    }
}
