// Stand-in for the bus library's decoded packet (ru.dipex.lib.bus): a Packet that carries a bus function.
package ru.dipex.lib.bus;

import c5277_interfaces.Packet;

public class DBusPacket extends Packet {

    private final Object function;

    public DBusPacket(Object l_function) {
        super(new byte[0]);
        function = l_function;
    }

    public Object get_function() {
        return function;
    }
}
