package MelnoVik.coreprotectneo.database;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class WriteQueue {
    private final ConcurrentLinkedQueue<SqlTask> tasks = new ConcurrentLinkedQueue<>();

    public void add(SqlTask task) {
        // Safe to call from any thread.
        tasks.add(task);
    }

    public boolean isEmpty() {
        return tasks.isEmpty();
    }

    public void flush(DatabaseConnection connection) {
        if (tasks.isEmpty()) {
            return;
        }

        List<SqlTask> batch = new ArrayList<>();
        SqlTask task;
        // Only the tasks present now are drained. Tasks added while the batch runs wait for the
        // next flush.
        while ((task = tasks.poll()) != null) {
            batch.add(task);
        }

        for (SqlTask t : batch) {
            try {
                t.run(connection);
            } catch (Exception e) {
                // The first failure stops the batch and is rethrown unchecked with its cause. The
                // caller rolls the batch back, so all its other tasks are queued again, ahead of
                // those added since; only the failing one is dropped.
                batch.remove(t);
                while ((task = tasks.poll()) != null) {
                    batch.add(task);
                }
                tasks.addAll(batch);
                throw new RuntimeException("Failed to execute queued SQL task", e);
            }
        }
    }
}
