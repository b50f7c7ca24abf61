/*
 * Stand-in for Taverna's API (stubs/): a helper of the small replacement, not Taverna's code.
 */
package net.sf.taverna.t2.reference.impl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

/**
 * Runs a query with its values as parameters and reads each row of the result.
 */
public final class SqlQuery {

    /**
     * Reads one row of a result.
     *
     * @param <T> what a row becomes
     */
    public interface RowReader<T> {
        T read(ResultSet row) throws SQLException;
    }

    private SqlQuery() {
    }

    /**
     * @return one element per row, in the order of the result
     */
    public static <T> List<T> list(DataSource dataSource, String sql, RowReader<T> reader,
            Object... values) throws SQLException {
        try (Connection connection = dataSource.getConnection();
                PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                statement.setObject(i + 1, values[i]);
            }
            List<T> rows = new ArrayList<>();
            try (ResultSet result = statement.executeQuery()) {
                while (result.next()) {
                    rows.add(reader.read(result));
                }
            }
            return rows;
        }
    }
}
