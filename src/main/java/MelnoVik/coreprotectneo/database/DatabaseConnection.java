package MelnoVik.coreprotectneo.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A handle on the one shared connection. Closing it leaves the connection open: DatabaseManager
 * hands the same connection to every query and closes it itself on shutdown.
 */
public class DatabaseConnection implements AutoCloseable {
    private final Connection connection;

    public DatabaseConnection(Connection connection) {
        this.connection = connection;
    }

    public void execute(String sql) throws SQLException {
        try (Statement statement = connection.createStatement()) {
            statement.execute(sql);
        }
    }

    public PreparedStatement prepare(String sql) throws SQLException {
        return connection.prepareStatement(sql);
    }

    public Connection raw() {
        return connection;
    }

    @Override
    public void close() {
    }
}
