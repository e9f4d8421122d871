package MelnoVik.coreprotectneo;

import MelnoVik.coreprotectneo.database.DatabaseManager;

import host.StandInServer;

import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * One stand-in server for the whole test JVM (the mod's singletons live as long as the JVM), and a
 * console in a JVM of its own for what needs a fresh start.
 */
public final class TestHost {
    public static final StandInServer SERVER;
    private static final List<String> OUTPUT = new CopyOnWriteArrayList<>();

    static {
        try {
            SERVER = StandInServer.start(Files.createTempDirectory("coreprotectneo-test"));
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        SERVER.setOutput(OUTPUT::add);
    }

    private TestHost() {
    }

    /** Runs the actions, waits until the mod's queued replies are done and returns what was printed. */
    public static List<String> run(Runnable actions) {
        OUTPUT.clear();
        actions.run();
        SERVER.settle();
        return List.copyOf(OUTPUT);
    }

    public static Path database() {
        return SERVER.getServerDirectory().resolve("config/coreprotectneo/database.db");
    }

    /** The first column of every row of a query on the database file, after queued writes are committed. */
    public static List<Object> query(String sql, Object... params) {
        SERVER.onServerThread(() -> {
            DatabaseManager.getInstance().flushWrites();
            return null;
        });
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + database());
             PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                statement.setObject(i + 1, params[i]);
            }
            List<Object> values = new ArrayList<>();
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    values.add(rs.getObject(1));
                }
            }
            return values;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the stand-in console in a JVM of its own on the given input lines and returns its
     * standard output. System properties such as host.mods.unloaded go in as "-Dname=value".
     */
    public static List<String> runConsole(Path gameDir, List<String> lines, String... jvmOptions) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
        ManagementFactory.getRuntimeMXBean().getInputArguments().stream()
                .filter(arg -> arg.startsWith("-javaagent:"))
                .forEach(command::add);
        command.addAll(List.of(jvmOptions));
        command.addAll(List.of("-cp", System.getProperty("java.class.path"), "host.Console", gameDir.toString()));
        Process process = new ProcessBuilder(command)
                .redirectError(ProcessBuilder.Redirect.DISCARD)
                .start();
        process.getOutputStream().write((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        process.getOutputStream().close();
        List<String> output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8)
                .lines().toList();
        if (!process.waitFor(2, TimeUnit.MINUTES) || process.exitValue() != 0) {
            throw new IllegalStateException("Console failed: " + output);
        }
        return output;
    }
}
