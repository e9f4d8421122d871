/*
 * One unit of queued SQL work that WriteQueue runs on the shared connection during a flush.
 */
package MelnoVik.coreprotectneo.database;

import java.sql.SQLException;

@FunctionalInterface
public interface SqlTask {
    void run(DatabaseConnection connection) throws SQLException;
}
