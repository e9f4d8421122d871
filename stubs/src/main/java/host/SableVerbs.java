// Stand-in host: console verbs for the Sable stand-in.
package host;

final class SableVerbs {
    private SableVerbs() {
    }

    static void register() {
    }
}
