/*
 * Holds one author account record (a type label, handle id and name, image and profile links, a
 * relation code and an update time) and maps it to rows of the authoraccounts table. Instances are
 * filled through setters or from query rows, then inserted with saveAccount, updated with
 * updateAccount, or matched back to a row id with the lookup methods. Each database method first
 * loads the MySQL JDBC driver, and each one that queries opens its own ODBCAccess connection,
 * binds parameters by position and disconnects in a finally block, so no connection is shared
 * between calls. Database errors are caught and logged, not rethrown, and show up as null, a
 * negative code or zero.
 */
package com.bellelio.pro;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log4jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class AuthorAccount {

    /**
     * Type labels stored in the type column; getTypeFromString maps any case variant of these back
     * to the exact constant, but it never returns ACCOUNT_UNKNOWN.
     */
    public static String ACCOUNT_UNKNOWN = "Unknown";
    public static String ACCOUNT_FACEBOOK = "Facebook";
    public static String ACCOUNT_TWITTER = "Twitter";
    public static String ACCOUNT_BEDO = "debo";
    public static String ACCOUNT_BLOGGER = "blogger";
    public static String ACCOUNT_DELICIOUS = "delicious";
    public static String ACCOUNT_DEVIANART = "devianart";
    public static String ACCOUNT_DIGG = "digg";
    public static String ACCOUNT_EMAIL = "Email";
    public static String ACCOUNT_FLICKR = "flickr";
    public static String ACCOUNT_FRIENDFEED = "friendfee";
    public static String ACCOUNT_GOOGLEPLUS = "googleplus";
    public static String ACCOUNT_GOOGLE = "google";
    public static String ACCOUNT_LASTFM = "last.fm";
    public static String ACCOUNT_LINKEDIN = "linkedin";
    public static String ACCOUNT_MYSPACE = "myspace";
    public static String ACCOUNT_NEWSVINE = "newsvine";
    public static String ACCOUNT_NING = "ning";
    public static String ACCOUNT_ORKUT = "orkut";
    public static String ACCOUNT_PINTEREST = "pinterest";
    public static String ACCOUNT_REDDIT = "reddit";
    public static String ACCOUNT_RSS = "rss";
    public static String ACCOUNT_STUMBLEUPON = "stumbleupon";
    public static String ACCOUNT_TECHNORATI = "technoratir";
    public static String ACCOUNT_TUMBLR = "tumblr";
    public static String ACCOUNT_VIMEO = "vimeo";
    public static String ACCOUNT_WORDPRESS = "wordpress";
    public static String ACCOUNT_YAHOO = "yahoo";
    public static String ACCOUNT_YOUTUBE = "youtube";
    public static String ACCOUNT_ARTICLE = "article";
    public static String ACCOUNT_NOTE = "note";
    public static String ACCOUNT_TWDM = "twitter direct";
    public static String ACCOUNT_BELLELIO_WIKI = "Bellelio WiKi";
    public static String ACCOUNT_BELLELIO_BLOG = "Bellelio Blog";
    public static String ACCOUNT_BELLELIO_FORUM = "Bellelio Forum";
    public static String ACCOUNT_BELLELIO_STATUS = "Bellelio Status";
    public static String ACCOUNT_VOXEO = "Twitter Voxeo";
    public static String ACCOUNT_FACEBOOK_PM= "Facebook PM";
    public static String ACCOUNT_CHAT = "Chat";

    /**
     * Value of the id column; the update statements address a row by this id together with type,
     * and getAccounts groups several rows under one id.
     */
    private String authorId;
    /**
     * Stays "Unknown" until a setter or a loaded row replaces it, and is written to the type
     * column as is.
     */
    private String type = ACCOUNT_UNKNOWN;
    private String handleName = "";
    private String handleId = "";
    private String imageURL = "";
    /**
     * Seconds since the epoch; 0, the default, makes saveAccount and updateAccount store the
     * current time instead. getAccounts and getAccountsOfAuthor never read this column, so loaded
     * accounts keep 0.
     */
    private Long updateTime = 0L;
    /**
     * Set to -1 by the constructor, and otherwise taken from the relation column or setRelation;
     * saveAccount and updateAccount never write it, only updateAccountRelation does.
     */
    private int relation ;
	private String profileURL;

    public AuthorAccount() {
        authorId=null;
        relation=-1;
        profileURL = "";
    }

    public String getProfileURL() {
		return profileURL;
	}

	public void setProfileURL(String profileURL) {
		this.profileURL = profileURL;
	}

	public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    /**
     * Builds a JSON view of the account without authorId, reading handleName through its getter so
     * the handleId fallback applies. With org.json a null value removes its key, so a null profile
     * link or image leaves that key out. Any exception gives null instead of a partial object.
     */
    public JSONObject toJSON() {

        try {

            JSONObject lvJSON = new JSONObject();


            lvJSON.put("type", getType());
            lvJSON.put("handleName", getHandleName());
            lvJSON.put("handleId", getHandleId());
            lvJSON.put("imageURL", getImageURL());
            lvJSON.put("updateTime", getUpdateTime());
            lvJSON.put("relation", getRelation());
            lvJSON.put("profileURL", getProfileURL());

            return lvJSON;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Normalises a free-form label by comparing it, ignoring case, with each constant in turn and
     * returning the constant itself, so callers get the canonical spelling. Example: "TWITTER" or
     * "twitter" both give the Twitter constant.
     */
    public static String getTypeFromString(String lvType) {

        if (lvType == null) {
            return null;
        }

        if (lvType.equalsIgnoreCase(ACCOUNT_TWITTER)) {
            return ACCOUNT_TWITTER;
        }

        if (lvType.equalsIgnoreCase(ACCOUNT_FACEBOOK)) {
            return ACCOUNT_FACEBOOK;
        }

        if (lvType.equalsIgnoreCase(ACCOUNT_BEDO)) {
            return ACCOUNT_BEDO;
        }

        if (lvType.equalsIgnoreCase(ACCOUNT_BLOGGER)) {
            return ACCOUNT_BLOGGER;
        }

        if (lvType.equalsIgnoreCase(ACCOUNT_DELICIOUS)) {
            return ACCOUNT_DELICIOUS;
        }

        if (lvType.equalsIgnoreCase(ACCOUNT_DEVIANART)) {
            return ACCOUNT_DEVIANART;
        }

        if (lvType.equalsIgnoreCase(ACCOUNT_DIGG)) {
            return ACCOUNT_DIGG;
        }

        if (lvType.equalsIgnoreCase(ACCOUNT_EMAIL)) {
            return ACCOUNT_EMAIL;
        }

        if (lvType.equalsIgnoreCase(ACCOUNT_FLICKR)) {
            return ACCOUNT_FLICKR;
        }

        if (lvType.equalsIgnoreCase(ACCOUNT_FRIENDFEED)) {
            return ACCOUNT_FRIENDFEED;
        }

        if (lvType.equalsIgnoreCase(ACCOUNT_GOOGLEPLUS)) {
            return ACCOUNT_GOOGLEPLUS;
        }

        if (lvType.equalsIgnoreCase(ACCOUNT_GOOGLE)) {
            return ACCOUNT_GOOGLE;
        }

        if (lvType.equalsIgnoreCase(ACCOUNT_LASTFM)) {
            return ACCOUNT_LASTFM;
        }

        if (lvType.equalsIgnoreCase(ACCOUNT_LINKEDIN)) {
            return ACCOUNT_LINKEDIN;
        }

        if (lvType.equalsIgnoreCase(ACCOUNT_MYSPACE)) {
            return ACCOUNT_MYSPACE;
        }

        if (lvType.equalsIgnoreCase(ACCOUNT_NEWSVINE)) {
            return ACCOUNT_NEWSVINE;
        }

        if (lvType.equalsIgnoreCase(ACCOUNT_NING)) {
            return ACCOUNT_NING;
        }

        if (lvType.equalsIgnoreCase(ACCOUNT_ORKUT)) {
            return ACCOUNT_ORKUT;
        }

        if (lvType.equalsIgnoreCase(ACCOUNT_PINTEREST)) {
            return ACCOUNT_PINTEREST;
        }

        if (lvType.equalsIgnoreCase(ACCOUNT_REDDIT)) {
            return ACCOUNT_REDDIT;
        }

        if (lvType.equalsIgnoreCase(ACCOUNT_RSS)) {
            return ACCOUNT_RSS;
        }

        if (lvType.equalsIgnoreCase(ACCOUNT_STUMBLEUPON)) {
            return ACCOUNT_STUMBLEUPON;
        }

        if (lvType.equalsIgnoreCase(ACCOUNT_TECHNORATI)) {
            return ACCOUNT_TECHNORATI;
        }

        if (lvType.equalsIgnoreCase(ACCOUNT_TUMBLR)) {
            return ACCOUNT_TUMBLR;
        }

        if (lvType.equalsIgnoreCase(ACCOUNT_VIMEO)) {
            return ACCOUNT_VIMEO;
        }

        if (lvType.equalsIgnoreCase(ACCOUNT_WORDPRESS)) {
            return ACCOUNT_WORDPRESS;
        }

        if (lvType.equalsIgnoreCase(ACCOUNT_YAHOO)) {
            return ACCOUNT_YAHOO;
        }

        if (lvType.equalsIgnoreCase(ACCOUNT_YOUTUBE)) {
            return ACCOUNT_YOUTUBE;
        }

        if (lvType.equalsIgnoreCase(ACCOUNT_ARTICLE)) {
            return ACCOUNT_ARTICLE;
        }

        if (lvType.equalsIgnoreCase(ACCOUNT_NOTE)) {
            return ACCOUNT_NOTE;
        }

        if (lvType.equalsIgnoreCase(ACCOUNT_TWDM)) {
            return ACCOUNT_TWDM;
        }

        if (lvType.equalsIgnoreCase(ACCOUNT_BELLELIO_WIKI)) {
            return ACCOUNT_BELLELIO_WIKI;
        }

        if (lvType.equalsIgnoreCase(ACCOUNT_BELLELIO_BLOG)) {
            return ACCOUNT_BELLELIO_BLOG;
        }

        if (lvType.equalsIgnoreCase(ACCOUNT_BELLELIO_FORUM)) {
            return ACCOUNT_BELLELIO_FORUM;
        }

        if (lvType.equalsIgnoreCase(ACCOUNT_BELLELIO_STATUS)) {
            return ACCOUNT_BELLELIO_STATUS;
        }

        if (lvType.equalsIgnoreCase(ACCOUNT_VOXEO)) {
            return ACCOUNT_VOXEO;
        }

        if (lvType.equalsIgnoreCase(ACCOUNT_FACEBOOK_PM)) {
            return ACCOUNT_FACEBOOK_PM;
        }

        if (lvType.equalsIgnoreCase(ACCOUNT_CHAT)) {
            return ACCOUNT_CHAT;
        }

        if (lvType.equalsIgnoreCase(ACCOUNT_EMAIL)) {
            return ACCOUNT_EMAIL;
        }

        // Null input and any label not matched above, including "Unknown", both end here, so
        // callers must treat null as "no known type".
        return null;
    }

    /**
     * @return the authorId
     */
    public String getAuthorId() {
        return authorId;
    }

    /**
     * @param authorId the authorId to set
     */
    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    /**
     * @return the updateTime
     */
    public Long getUpdateTime() {
        return updateTime;
    }

    /**
     * @param updateTime the updateTime to set
     */
    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return the handle name, or the handleId when the name is shorter than two characters
     */
    public String getHandleName() {

        // A name of zero or one character counts as missing, so "x" gives handleId. The fallback
        // can itself return null or "" when handleId is null or still at its default.
        if (handleName != null && handleName.length() > 1) {
            return handleName;
        }

        return getHandleId();
    }

    /**
     * @param handleName the handleName to set
     */
    public void setHandleName(String handleName) {
        this.handleName = handleName;
    }

    /**
     * @return the handleId
     */
    public String getHandleId() {
        return handleId;
    }

    /**
     * @param handleId the handleId to set
     */
    public void setHandleId(String handleId) {
        this.handleId = handleId;
    }

    /**
     * @return the imageURL
     */
    public String getImageURL() {
        return imageURL;
    }

    /**
     * @param imageURL the imageURL to set
     */
    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    /**
     * Overwrites the stored row for authorId and this account's type with the current handle,
     * image, profile link and time. Returns -2 for a null authorId or an unusable image, -1 when
     * the driver or connection is unavailable or the statement throws, and otherwise what
     * InsertUpdate reports. tenantId is not part of the statement.
     */
    public int updateAccount(long tenantId, String authorId) {

        LoggerI log = Log4jImp.getInstance();
        log.debug("AuthorAccount: updateAccount[%s]", authorId);

        if (authorId == null) {
            return -2;
        }


        // An image link that is null or under five characters ends the call with -2 before any
        // connection is made, so the stored row keeps its values.
        if (getImageURL() == null || getImageURL().length() < 5) {
            log.debug("AuthorAccount: IGNORE UPDATE IMAGE NOT AVAILABLE [%s]", authorId);
            return -2;
        }

        try {
            // Loading the driver class by name registers it with JDBC before ODBCAccess connects;
            // if it is absent, the call ends here with -1.
            Class.forName("com.mysql.jdbc.Driver");
        } catch (ClassNotFoundException e) {
            return -1;
        }

        int lvResult = 0;

        ODBCAccess odbcAccess = new ODBCAccess();

        if (!odbcAccess.Connect()) {
            return -1;
        }

        try {
            // The user column receives handleId and fullname receives getHandleName(), which may
            // be handleId again when the name is too short.
            String lvQuery = "UPDATE authoraccounts set user = ? , fullname = ?, imageURL = ? , profileURL = ?,updateTime = ? WHERE id = ? AND type = ?";

            odbcAccess.CreatePrepareStatement(lvQuery);
            odbcAccess.SetField(1, getHandleId());
            odbcAccess.SetField(2, getHandleName());
            odbcAccess.SetField(3, getImageURL());
            odbcAccess.SetField(4, getProfileURL());
            // seconds since epoch unless an explicit update time was set
            Long updateTime = System.currentTimeMillis() / 1000;
            // getUpdateTime() is unboxed here, so a null update time throws inside the try and the
            // method returns -1. Example: update time 0 with the clock at 5250 ms stores 5.
            if (getUpdateTime() > 0) {
                updateTime = getUpdateTime();
            }
            odbcAccess.SetField(5, updateTime);
            odbcAccess.SetField(6, authorId);
            odbcAccess.SetField(7, getType());
            lvResult = odbcAccess.InsertUpdate();
            log.debug("AuthorAccount: updateAccount[%s]  handle [%s] result [%d]", authorId, getHandleName(), lvResult);

        } catch (Exception e) {
            log.exception(e, "EXCEPTION: updateFacebookAccount");
            lvResult = -1;
        } finally {
            odbcAccess.Disconnect();
        }

        return lvResult;

    }

    /**
     * Inserts a new row for this account under authorId and tenantId, with the same fallback rules
     * for the name and time as updateAccount. Returns -2 for a null authorId, -1 when the driver
     * or connection is unavailable, and otherwise what InsertUpdate reports.
     */
    public int saveAccount(Long tenantId, String authorId) {

        LoggerI log = Log4jImp.getInstance();
        // tenantId must be non-null, because its toString() runs here before any check and outside
        // the try.
        log.debug("AuthorAccount: saveAccount  tenantId [%s]  authorId[%s]", tenantId.toString(), authorId);

        if (authorId == null) {
            return -2;
        }


        try {
            Class.forName("com.mysql.jdbc.Driver");
        } catch (ClassNotFoundException e) {
            return -1;
        }

        int lvResult = 0;

        ODBCAccess odbcAccess = new ODBCAccess();

        if (!odbcAccess.Connect()) {
            return -1;
        }

        try {
            // authorId fills both the id and personId columns; relation is not part of the insert.
            String lvQuery = "INSERT INTO authoraccounts (id,tenantId, type, user, fullname, imageURL, updateTime,personId,profileURL)"
                    + "VALUES (?, ?, ?, ?, ?, ?, ?,?,?)";

            odbcAccess.CreatePrepareStatement(lvQuery);
            odbcAccess.SetField(1, authorId);
            odbcAccess.SetField(2, tenantId);
            odbcAccess.SetField(3, getType());
            odbcAccess.SetField(4, getHandleId());
            odbcAccess.SetField(5, getHandleName());
            odbcAccess.SetField(6, getImageURL());
            Long updateTime = System.currentTimeMillis() / 1000;
            if (getUpdateTime() > 0) {
                updateTime = getUpdateTime();
            }
            odbcAccess.SetField(7, updateTime);
            odbcAccess.SetField(8, authorId);
            odbcAccess.SetField(9, getProfileURL());

            // When the statement throws, lvResult keeps its initial 0, unlike updateAccount, which
            // reports -1 in that case.
            lvResult = odbcAccess.InsertUpdate();

        } catch (Exception e) {
            log.exception(e, "EXCEPTION: saveFacebookAccount");
        } finally {
            odbcAccess.Disconnect();
        }

        return lvResult;

    }

    /**
     * Finds the id of a row in the tenant whose type matches this account and whose user or
     * fullname equals either the handle id or the handle name. Returns null when nothing matches,
     * the driver or connection is missing, or the query throws.
     */
    public String getContactIdFromAccount(Long tenantId) {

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
            // Both handle values are checked against both columns, because a handle may have been
            // stored as user on one row and as fullname on another.
            String lvQuery = "SELECT id FROM authoraccounts WHERE tenantId = ? AND (user = ? OR fullname = ? OR user = ? OR fullname = ?) AND type = ?";

            odbcAccess.CreatePrepareStatement(lvQuery);
            odbcAccess.SetField(1, tenantId);
            odbcAccess.SetField(2, getHandleId());
            odbcAccess.SetField(3, getHandleId());
            odbcAccess.SetField(4, getHandleName());
            odbcAccess.SetField(5, getHandleName());
            odbcAccess.SetField(6, getType());

            ResultSet r = odbcAccess.Select();

            // Only the first row is read; with several matches the one returned depends on the
            // database's row order, since the query has no ORDER BY.
            if (r.next()) {
                return r.getString("id");
            } else {
                return null;
            }
        } catch (Exception e) {
            log.exception(e, "EXCEPTION: getContactIdFromAccount");
            return null;
        } finally {
            odbcAccess.Disconnect();
        }

    }

    /**
     * Loads every account row of the tenant whose id appears in the comma-separated listOfAuthors
     * and returns them grouped by id, with one list per id holding its rows. Returns null when the
     * driver or connection is unavailable or the query throws, and an empty map when nothing
     * matches.
     */
    public static Map<String, List<AuthorAccount>> getAccounts(String pUsername, Long tenantId, String listOfAuthors) {

        LoggerI log = Log4jImp.getInstance();
        log.debug("Agent[%s]: getAccounts [%s]", pUsername, listOfAuthors);

        try {
            Class.forName("com.mysql.jdbc.Driver");
        } catch (ClassNotFoundException e) {
            log.exception(e, "Agent[%s]: getAccounts - EXCEPTION drive name", pUsername);
            return null;
        }

        ODBCAccess odbcAccess = new ODBCAccess();

        if (!odbcAccess.Connect()) {
            return null;
        }

        try {
            List<String> lvAuthorIds = parseAuthorIds(listOfAuthors);
            // One "?" is appended per parsed id and each id is bound as a parameter rather than
            // pasted into the SQL. Example: "'a', \"b\", c" parses to a, b, c, giving "?,?,?"
            // bound at positions 2 to 4 after tenantId at 1.
            StringBuilder lvPlaceholders = new StringBuilder();
            for (int i = 0; i < lvAuthorIds.size(); i++) {
                if (i > 0) {
                    lvPlaceholders.append(',');
                }
                lvPlaceholders.append('?');
            }
            // With no ids the clause becomes "id in ( NULL )", which is still valid SQL and
            // matches no rows, so the result is an empty map rather than a syntax error.
            if (lvAuthorIds.isEmpty()) {
                lvPlaceholders.append("NULL");
            }
            String lvQuery = "SELECT id,type,user as handleId,fullname as handleName,imageURL,profileURL,relation FROM authoraccounts WHERE tenantId = ? and id in ( "
                    + lvPlaceholders + " )";
            log.debug("Agent[%s]:  getAccounts query [%s] ", pUsername, lvQuery);

            odbcAccess.CreatePrepareStatement(lvQuery);
            odbcAccess.SetField(1, tenantId);
            int lvIndex = 2;
            for (String lvAuthorId : lvAuthorIds) {
                odbcAccess.SetField(lvIndex++, lvAuthorId);
            }

            ResultSet r = odbcAccess.Select();
            // ConcurrentHashMap rejects null keys, so a row with a null id throws; the catch then
            // makes the whole call return null.
            Map<String, List<AuthorAccount>> lvAccountIdMap = new ConcurrentHashMap<String, List<AuthorAccount>>();
            while (r.next()) {
                AuthorAccount lvAccount = new AuthorAccount();
                String authorId = r.getString("id");
                lvAccount.setAuthorId(authorId);
                lvAccount.setType(r.getString("type"));
                lvAccount.setHandleId(r.getString("handleId"));
                lvAccount.setHandleName(r.getString("handleName"));
                lvAccount.setImageURL(r.getString("imageURL"));
                lvAccount.setProfileURL(r.getString("profileURL"));
                lvAccount.setRelation(r.getInt("relation"));

                // Rows with the same id are appended to one LinkedList in result order, so one
                // author can carry several accounts of different types.
                List<AuthorAccount> lvListAccounts = lvAccountIdMap.get(authorId);
                if (lvListAccounts == null) {
                    lvListAccounts = new LinkedList<AuthorAccount>();
                    lvListAccounts.add(lvAccount);
                    lvAccountIdMap.put(authorId, lvListAccounts);
                } else {
                    lvListAccounts.add(lvAccount);
                }
            }
            log.debug("Agent[%s]:  getAccounts", pUsername);

            return lvAccountIdMap;
        } catch (Exception e) {
            log.exception(e, "Agent[%s]:  getAccounts - EXCEPTION select", pUsername);
            return null;
        } finally {
            odbcAccess.Disconnect();
        }
    }

    /**
     * Splits a comma-separated id list, trims each token and strips one pair of matching outer
     * single or double quotes. Empty tokens are dropped and null input gives an empty list.
     * Example: " 'x' ,,\"y\" , z" gives x, y, z, and "''" gives "" which is dropped. A comma
     * inside quotes still splits the token.
     */
    private static List<String> parseAuthorIds(String listOfAuthors) {
        List<String> lvIds = new LinkedList<String>();
        if (listOfAuthors == null) {
            return lvIds;
        }
        for (String lvToken : listOfAuthors.split(",")) {
            String lvId = lvToken.trim();
            // The length test keeps a lone quote character from being stripped to nothing by the
            // substring below, so "'" is kept as "'".
            if (lvId.length() >= 2
                    && ((lvId.startsWith("'") && lvId.endsWith("'")) || (lvId.startsWith("\"") && lvId.endsWith("\"")))) {
                lvId = lvId.substring(1, lvId.length() - 1);
            }
            if (lvId.length() > 0) {
                lvIds.add(lvId);
            }
        }
        return lvIds;
    }

    /**
     * Sets only the relation column of the row with the given id and type, leaving every other
     * column alone. Returns -2 for a null authorId, -1 when the driver or connection is
     * unavailable, and otherwise what InsertUpdate reports. An exception leaves 0, and tenantId is
     * not used in the statement.
     */
    public static int updateAccountRelation(long tenantId, String authorId, int relation, String type) {

        LoggerI log = Log4jImp.getInstance();
        log.debug("updateAccountRelation: updateAccount[%s]", authorId);

        if (authorId == null) {
            return -2;
        }


        try {
            Class.forName("com.mysql.jdbc.Driver");
        } catch (ClassNotFoundException e) {
            return -1;
        }

        int lvResult = 0;

        ODBCAccess odbcAccess = new ODBCAccess();

        if (!odbcAccess.Connect()) {
            return -1;
        }

        try {
            String lvQuery = "UPDATE authoraccounts set relation = ? WHERE id = ? AND type = ?";

            odbcAccess.CreatePrepareStatement(lvQuery);
            odbcAccess.SetField(1, relation);
            odbcAccess.SetField(2, authorId);
            odbcAccess.SetField(3, type);
            lvResult = odbcAccess.InsertUpdate();

        } catch (Exception e) {
            log.exception(e, "EXCEPTION: updateAccountRelation");
        } finally {
            odbcAccess.Disconnect();
        }

        return lvResult;

    }

    /**
     * Returns the id of the first row in the given tenant whose fullname equals handleName
     * exactly, or null when there is none, the input is rejected, or the query fails.
     */
    public static String accountExistsFromHandleName(Long tenantId, String handleName) {

        LoggerI log = Log4jImp.getInstance();
        log.debug("accountExistsFromHandleName [%s]", handleName);

        try {
            Class.forName("com.mysql.jdbc.Driver");
        } catch (ClassNotFoundException e) {
            log.exception(e, "accountExistsFromHandleName - EXCEPTION drive name");
            return null;
        }


        // Names that are null, shorter than two characters, or contain "null" in any case are
        // refused, so "Null" and "nullable" both give null without a query. The driver is still
        // loaded before this check.
        if (handleName == null || handleName.toLowerCase().contains("null") || handleName.length() < 2) {
            return null;
        }

        ODBCAccess odbcAccess = new ODBCAccess();

        if (!odbcAccess.Connect()) {
            return null;
        }

        try {
            String lvQuery = "SELECT id,tenantId FROM authoraccounts WHERE fullname = ?";
            log.debug("accountExistsFromHandleName query [%s] ", lvQuery);

            odbcAccess.CreatePrepareStatement(lvQuery);
            odbcAccess.SetField(1, handleName);

            ResultSet r = odbcAccess.Select();

            // the query is not restricted by tenant, so pick the first row of the requested tenant
            while (r.next()) {
                long lvTenantId = r.getLong("tenantId");
                // tenantId is unboxed for the comparison, so a null tenant throws on the first row
                // and the catch returns null. Example: rows (A, 5) and (B, 7) with tenant 7 give
                // B.
                if (lvTenantId == tenantId) {
                    return r.getString("id");
                }
            }
            return null;
        } catch (Exception e) {
            log.exception(e, "accountExistsFromHandleName - EXCEPTION select");
            return null;
        } finally {
            odbcAccess.Disconnect();
        }
    }

    /**
     * Resolves this account to an existing row id in the tenant, using the raw handleId and
     * handleName fields rather than their getters, so the name getter's fallback does not apply.
     * Returns null when neither handle is usable.
     */
    public String accountExists(Long tenantId) {

        LoggerI log = Log4jImp.getInstance();
        log.debug("accountExists [%s] [%s]", handleId,handleName);

        try {
            Class.forName("com.mysql.jdbc.Driver");
        } catch (ClassNotFoundException e) {
            log.exception(e, "accountExists - EXCEPTION drive name");
            return null;
        }

        boolean lvUseHandleId = true;
        boolean lvUseHandleName =true;

        // A handle is usable only when it is non-null, at least two characters long and free of
        // "null" in any case; the same test applies to the name below.
        if (handleId == null || handleId.toLowerCase().contains("null") || handleId.length() < 2) {
            lvUseHandleId = false;
        }

        if (handleName == null || handleName.toLowerCase().contains("null") || handleName.length() < 2) {
            lvUseHandleName = false;
        }

        if ( lvUseHandleId == false && lvUseHandleName == false ) {
            return null;
        }

        String lvHandleId = handleId;
        String lvHandleName = handleName;

        // With only the id usable, the id is also used as the name, so both query parameters carry
        // handleId. Example: id "12345" with name "" searches user = 12345 OR fullname = 12345.
        if ( lvUseHandleId == true && lvUseHandleName == false  ) {
            lvHandleName = handleId;
        }

        if ( lvUseHandleId == false && lvUseHandleName == true  ) {
            lvHandleId = handleName;
        }

        // Whenever the name is usable, the lookup goes by fullname alone through
        // accountExistsFromHandleName, and the handle id is not consulted.
        if ( lvUseHandleName == true ) {
            return accountExistsFromHandleName(tenantId, lvHandleName);
        }

        ODBCAccess odbcAccess = new ODBCAccess();

        if (!odbcAccess.Connect()) {
            return null;
        }

        try {
            // Reached only when the name was rejected, so both parameters hold handleId; the first
            // matching row in database order wins.
            String lvQuery = "SELECT id FROM authoraccounts WHERE tenantId = ? AND (user = ? OR fullname = ?)";
            log.debug("accountExists query [%s] ", lvQuery);

            odbcAccess.CreatePrepareStatement(lvQuery);
            odbcAccess.SetField(1, tenantId);
            odbcAccess.SetField(2, lvHandleId);
            odbcAccess.SetField(3, lvHandleName);

            ResultSet r = odbcAccess.Select();

            if (r.next()) {
                return r.getString("id");
            } else {
                return null;
            }

        } catch (Exception e) {
            log.exception(e, "accountExists - EXCEPTION select");
            return null;
        } finally {
            odbcAccess.Disconnect();
        }
    }




    /**
     * Same resolution as accountExists, but for handle values passed in rather than held by an
     * instance: a usable name goes to accountExistsFromHandleName, a usable id alone is matched
     * against both user and fullname, and null means neither handle was usable or nothing matched.
     */
    public static String authorAccountExistsInDB(Long tenantId, String handleId, String handleName) {

        LoggerI log = Log4jImp.getInstance();
        log.debug("authorAccountExistsInDB");

        try {
            Class.forName("com.mysql.jdbc.Driver");
        } catch (ClassNotFoundException e) {
            log.exception(e, "accountExists - EXCEPTION drive name");
            return null;
        }

        boolean lvUseHandleId = true;
        boolean lvUseHandleName =true;

        if (handleId == null || handleId.toLowerCase().contains("null") || handleId.length() < 2) {
            lvUseHandleId = false;
        }

        if (handleName == null || handleName.toLowerCase().contains("null") || handleName.length() < 2) {
            lvUseHandleName = false;
        }

        if ( lvUseHandleId == false && lvUseHandleName == false ) {
            return null;
        }

        // The parameters are reassigned locally, so the caller's strings are not affected.
        if ( lvUseHandleId == true && lvUseHandleName == false  ) {
            handleName = handleId;
        }

        if ( lvUseHandleId == false && lvUseHandleName == true  ) {
            handleId = handleName;
        }

        if ( lvUseHandleName == true ) {
            return accountExistsFromHandleName(tenantId, handleName);
        }

        ODBCAccess odbcAccess = new ODBCAccess();

        if (!odbcAccess.Connect()) {
            return null;
        }

        try {
            String lvQuery = "SELECT id FROM authoraccounts WHERE tenantId = ? AND (user = ? OR fullname = ?)";
            log.debug("accountExists query [%s] ", lvQuery);

            odbcAccess.CreatePrepareStatement(lvQuery);
            odbcAccess.SetField(1, tenantId);
            odbcAccess.SetField(2, handleId);
            odbcAccess.SetField(3, handleName);

            ResultSet r = odbcAccess.Select();

            if (r.next()) {
                return r.getString("id");
            } else {
                return null;
            }

        } catch (Exception e) {
            log.exception(e, "accountExists - EXCEPTION select");
            return null;
        } finally {
            odbcAccess.Disconnect();
        }
    }


    /**
     * Appends to author, through addAccount, one AuthorAccount for each row of the tenant whose id
     * equals author.getId(), with the same columns getAccounts reads. author must be non-null,
     * because getId() is called in the first log line. Nothing is returned; on failure the problem
     * is only logged.
     */
    public static void getAccountsOfAuthor(Long tenantId,Author author) {

        LoggerI log = Log4jImp.getInstance();
        log.debug("AuthorAccount::getAccountsOfAuthor [%s]",author.getId());



        try {
            Class.forName("com.mysql.jdbc.Driver");
        } catch (ClassNotFoundException e) {
            log.exception(e, " AuthorAccount::getAccountsOfAuthor - EXCEPTION drive name");
            return ;
        }

        ODBCAccess odbcAccess = new ODBCAccess();

        if (!odbcAccess.Connect()) {
            return ;
        }

        try {
            String lvQuery = "SELECT id,type,user as handleId,fullname as handleName,imageURL,profileURL,relation FROM authoraccounts WHERE tenantId = ? and id = ?";
            log.debug("AuthorAccount::getAccountsOfAuthor getAccounts query [%s] ",  lvQuery);

            odbcAccess.CreatePrepareStatement(lvQuery);
            odbcAccess.SetField(1, tenantId);
            odbcAccess.SetField(2, author.getId());

            ResultSet r = odbcAccess.Select();

            while (r.next()) {
                AuthorAccount lvAccount = new AuthorAccount();
                String authorId = r.getString("id");
                lvAccount.setAuthorId(authorId);
                lvAccount.setType(r.getString("type"));
                lvAccount.setHandleId(r.getString("handleId"));
                lvAccount.setHandleName(r.getString("handleName"));
                lvAccount.setImageURL(r.getString("imageURL"));
                lvAccount.setProfileURL(r.getString("profileURL"));
                lvAccount.setRelation(r.getInt("relation"));

                // Accounts are added one by one, so if reading a later row throws, those already
                // added stay on author.
                author.addAccount(lvAccount);

            }
            log.debug("AuthorAccount::getAccountsOfAuthor Success");

        } catch (Exception e) {
            log.exception(e, "AuthorAccount::getAccountsOfAuthor - EXCEPTION select");
            // The return here only ends the method early; the finally block below still
            // disconnects.
            return ;
        } finally {
            odbcAccess.Disconnect();
        }
    }
}
