/*
 * Block action kinds, each with a fixed integer id; fromId maps an id back and returns null for
 * unknown ids.
 */
package MelnoVik.coreprotectneo.model;

public enum BlockAction {
    BREAK(0),
    PLACE(1),
    INTERACT(2),
    OPEN(3),
    CLOSE(4);

    /**
     * An explicit id rather than ordinal(), so reordering the constants keeps the mapping.
     */
    private final int id;

    BlockAction(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static BlockAction fromId(int id) {
        for (BlockAction action : values()) {
            if (action.id == id) {
                return action;
            }
        }
        return null;
    }
}
