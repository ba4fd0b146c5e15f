// Stand-in for the host program's raw bus packet (c5277_interfaces); the host can't be had here.
package c5277_interfaces;

public class Packet {

    private final byte[] data;

    public Packet(byte[] l_data) {
        data = l_data;
    }

    public int get_length() {
        return data.length;
    }

    public byte[] get_data() {
        return data;
    }
}
