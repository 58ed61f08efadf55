package com.bellelio.pro;

import com.database.properties.ReadProperties;
import com.re.common.ODBCAccess;
import com.re.common.ODBCDataSource;

import community.CommunitySite;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.PropertyConfigurator;

/**
 * Joins the back end for a test as Main does (log4j and the data sources from ../config), over a
 * database holding only stubs/seed.sql and the community site stand-in on a free port.
 */
final class BackEnd {

    static CommunitySite site;

    static void start() throws Exception {
        PropertyConfigurator.configure(Keys.LOCALPATH_PROPERTIES + "log4j.properties");
        ReadProperties properties = new ReadProperties(Keys.LOCALPATH_PROPERTIES + "bellelio.properties");
        ODBCDataSource.getInstance().createDataSource1(properties.getPrimary_connection(), properties.getPrimary_user(), properties.getPrimary_password());
        ODBCDataSource.getInstance().createDataSource2(properties.getSecondary_connection(), properties.getSecondary_user(), properties.getSecondary_password());
        if (site == null) {
            site = new CommunitySite(0, "../stubs/community.json");
        }
        for (String table : column("SHOW TABLES")) {
            execute("DELETE FROM " + table);
        }
        String seed = new String(Files.readAllBytes(Paths.get("../stubs/seed.sql"))).replaceAll("(?m)^--.*$", "");
        for (String statement : seed.split(";")) {
            if (!statement.trim().isEmpty()) {
                execute(statement);
            }
        }
        execute("UPDATE telligentprofiles SET siteurl = ?", "http://localhost:" + site.getPort() + "/");
        // what the running service remembers between cycles
        DataBaseConnection.getInstance().getTopicThreadsMap().clear();
        DataBaseConnection.getInstance().latestItemReceivedTime.clear();
    }

    /** One load cycle of Main: tenants of no address (so tenant -1 only), profiles, items. */
    static void cycle() {
        DataBaseConnection.getInstance().loadTenants(null, null);
        DataBaseConnection.getInstance().loadProfiles();
        DataBaseConnection.getInstance().manageItems();
    }

    static int execute(String sql, Object... values) throws Exception {
        ODBCAccess odbcAccess = prepare(sql, values);
        try {
            return odbcAccess.InsertUpdate();
        } finally {
            odbcAccess.Disconnect();
        }
    }

    /** The first column of each row the query gives. */
    static List<String> column(String sql, Object... values) throws Exception {
        ODBCAccess odbcAccess = prepare(sql, values);
        try {
            List<String> lvValues = new ArrayList<String>();
            ResultSet r = odbcAccess.Select();
            while (r.next()) {
                lvValues.add(r.getString(1));
            }
            return lvValues;
        } finally {
            odbcAccess.Disconnect();
        }
    }

    private static ODBCAccess prepare(String sql, Object... values) throws Exception {
        ODBCAccess odbcAccess = new ODBCAccess();
        if (!odbcAccess.Connect()) {
            throw new IllegalStateException("no database");
        }
        odbcAccess.CreatePrepareStatement(sql);
        for (int i = 0; i < values.length; i++) {
            odbcAccess.SetField(i + 1, values[i]);
        }
        return odbcAccess;
    }

    static String value(String sql, Object... values) throws Exception {
        List<String> lvValues = column(sql, values);
        return lvValues.isEmpty() ? null : lvValues.get(0);
    }

    static long epoch(String date) {
        return java.time.OffsetDateTime.parse(date).toEpochSecond();
    }
}
