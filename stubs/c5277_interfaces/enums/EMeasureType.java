// Stand-in for the host program's measure types (c5277_interfaces); the host can't be had here.
// Ids stay below 0x1000000: the driver puts the channel in the bits above.
package c5277_interfaces.enums;

public enum EMeasureType {
    DATA_PORT(1), TEMPERATURE(2), RELATIVE_HUMIDITY(3);

    private final int id;

    EMeasureType(int l_id) {
        id = l_id;
    }

    public int get_id() {
        return id;
    }
}
