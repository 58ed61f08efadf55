/*
 * Wraps one JDBC connection and one prepared statement for a single query. Calls must follow the
 * order Connect, CreatePrepareStatement, SetField for each placeholder, Select or InsertUpdate,
 * then Disconnect. CreatePrepareStatement before a successful Connect throws on the null
 * connection.
 */
package com.re.common;

import com.re.common.logger.Log4jImp;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * One connection of the primary data source (the secondary when the primary can't be reached)
 * and the prepared statement run on it.
 */
public class ODBCAccess {

    private Connection connection = null;
    private PreparedStatement statement = null;

    /**
     * Falls back to the second data source only when the first is not configured or refuses a
     * connection; false means neither worked.
     */
    public boolean Connect() {
        connection = open(ODBCDataSource.getInstance().getDataSource1());
        if (connection == null) {
            connection = open(ODBCDataSource.getInstance().getDataSource2());
        }
        return connection != null;
    }

    private static Connection open(DataSource pDataSource) {
        if (pDataSource == null) {
            return null;
        }
        try {
            return pDataSource.getConnection();
        } catch (SQLException e) {
            Log4jImp.getInstance().exception(e, "Can not connect to the database");
            return null;
        }
    }

    public void CreatePrepareStatement(String query) throws SQLException {
        statement = connection.prepareStatement(query);
    }

    public void SetField(int index, Object value) throws SQLException {
        statement.setObject(index, value);
    }

    public ResultSet Select() throws SQLException {
        return statement.executeQuery();
    }

    // the rows changed; runs the LOAD DATA LOCAL INFILE statements too
    public int InsertUpdate() throws SQLException {
        return statement.executeUpdate();
    }

    /**
     * Close errors are ignored and both fields are cleared, so Connect can be called again on this
     * object.
     */
    public void Disconnect() {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException e) {
        }
        connection = null;
        statement = null;
    }
}
