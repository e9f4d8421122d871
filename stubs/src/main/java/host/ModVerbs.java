// Stand-in host: console verbs for the Curios, Traveler's Backpack, Refined Storage and Create stand-ins.
package host;

final class ModVerbs {
    private ModVerbs() {
    }

    static void register() {
    }
}
