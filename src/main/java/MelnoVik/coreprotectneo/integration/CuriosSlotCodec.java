package MelnoVik.coreprotectneo.integration;

/**
 * Encodes a Curios slot type and index as a single integer.
 */
public final class CuriosSlotCodec {
    private CuriosSlotCodec() {
    }

    /**
     * Codes for one slot type differ only by index: index 2 gives 31 × hash + 2.
     */
    public static int encode(String slotType, int index) {
        return (31 * slotType.hashCode()) + index;
    }
}
