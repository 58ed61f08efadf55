/*
 * Process-wide holder of two MySQL data sources, created lazily by the synchronized getInstance.
 * createDataSource1 and createDataSource2 must run before ODBCAccess.Connect, since until then
 * both getters return null and every connection attempt fails.
 */
package com.re.common;

import javax.sql.DataSource;

import com.mysql.cj.jdbc.MysqlDataSource;

/**
 * The primary and secondary data sources (Connector/J's own) that ODBCAccess connects through.
 */
public class ODBCDataSource {

    private static ODBCDataSource instance = null;
    private DataSource dataSource1 = null;
    private DataSource dataSource2 = null;

    public static synchronized ODBCDataSource getInstance() {
        if (instance == null) {
            instance = new ODBCDataSource();
        }
        return instance;
    }

    public void createDataSource1(String url, String user, String password) {
        dataSource1 = createDataSource(url, user, password);
    }

    public void createDataSource2(String url, String user, String password) {
        dataSource2 = createDataSource(url, user, password);
    }

    DataSource getDataSource1() {
        return dataSource1;
    }

    DataSource getDataSource2() {
        return dataSource2;
    }

    private static DataSource createDataSource(String url, String user, String password) {
        // A null or empty URL leaves that source null, so leaving the secondary URL unset disables
        // the fallback; no connection is opened here.
        if (url == null || url.isEmpty()) {
            return null;
        }
        MysqlDataSource lvDataSource = new MysqlDataSource();
        lvDataSource.setURL(url);
        lvDataSource.setUser(user);
        lvDataSource.setPassword(password);
        return lvDataSource;
    }
}
