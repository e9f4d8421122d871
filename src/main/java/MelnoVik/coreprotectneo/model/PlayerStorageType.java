/*
 * Kinds of player storage, each with an integer id.
 */
package MelnoVik.coreprotectneo.model;

public enum PlayerStorageType {
    INVENTORY(0),
    ENDER_CHEST(1),
    BACKPACK(2),
    CURIOS(3);

    private final int id;

    PlayerStorageType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static PlayerStorageType fromId(int id) {
        for (PlayerStorageType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        // Unlike the other id enums, an unknown id falls back to INVENTORY instead of null, e.g.
        // fromId(9) gives INVENTORY.
        return INVENTORY;
    }
}
