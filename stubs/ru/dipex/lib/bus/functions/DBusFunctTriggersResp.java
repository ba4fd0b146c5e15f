// Stand-in for the bus library's thresholds answer (ru.dipex.lib.bus): reads a body back in the order
// DBusFunctTriggersSet wrote it.
package ru.dipex.lib.bus.functions;

import java.nio.ByteBuffer;

public class DBusFunctTriggersResp {

    private final ByteBuffer body;

    public DBusFunctTriggersResp(byte[] l_body) {
        body = ByteBuffer.wrap(l_body);
    }

    public byte[] get_body() {
        return body.array();
    }

    public byte get_byte() {
        return body.get();
    }

    public Float get_sdnf() {
        int whole = body.get() & 0xFF;
        int fraction = body.get() & 0xFF;
        if(0xFF == whole && 0xFF == fraction)
            return null;
        float value = (whole * 100 + (fraction & 0x7F)) / 100.0f;
        return (0 != (fraction & 0x80)) ? -value : value;
    }
}
