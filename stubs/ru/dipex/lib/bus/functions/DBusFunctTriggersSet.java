// Stand-in for the bus library's thresholds write (ru.dipex.lib.bus). An SDNF value is two bytes:
// whole units, then hundredths in the low 7 bits with bit 7 the sign; 0xFF 0xFF is no value.
package ru.dipex.lib.bus.functions;

import java.nio.ByteBuffer;

public class DBusFunctTriggersSet {

    private final ByteBuffer body;

    public DBusFunctTriggersSet(int l_datasize) {
        body = ByteBuffer.allocate(l_datasize);
    }

    public void put_byte(byte l_value) {
        body.put(l_value);
    }

    public void put_sdnf(Float l_value) {
        if(null == l_value) {
            body.put((byte)0xFF).put((byte)0xFF);
            return;
        }
        int hundredths = Math.round(Math.abs(l_value) * 100.0f);
        body.put((byte)(hundredths / 100));
        body.put((byte)((hundredths % 100) | ((0 > l_value) ? 0x80 : 0)));
    }

    public byte[] get_body() {
        return body.array();
    }
}
