// Stand-in host: one console verb, a host action typed as a line of input.
package host;

@FunctionalInterface
public interface Verb {
    /**
     * Runs the verb on the server thread with the words after its name. A missing or malformed
     * word throws IllegalArgumentException (or NumberFormatException / IndexOutOfBoundsException),
     * which the console answers with the verb's usage line.
     */
    void run(StandInServer server, String[] args) throws Exception;
}
