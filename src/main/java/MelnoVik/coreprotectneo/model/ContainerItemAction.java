/*
 * Item movement directions for containers, each with an integer id; fromId returns null for an
 * unknown id.
 */
package MelnoVik.coreprotectneo.model;

public enum ContainerItemAction {
    REMOVED(0),
    ADDED(1);

    /**
     * An explicit id, so the mapping does not depend on declaration order.
     */
    private final int id;

    ContainerItemAction(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static ContainerItemAction fromId(int id) {
        for (ContainerItemAction action : values()) {
            if (action.id == id) {
                return action;
            }
        }
        return null;
    }
}
