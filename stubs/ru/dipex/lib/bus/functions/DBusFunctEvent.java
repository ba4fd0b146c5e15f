// Stand-in for the bus library's event function (ru.dipex.lib.bus): a measure the sensor sends by itself.
package ru.dipex.lib.bus.functions;

import c5277_interfaces.enums.EMeasureType;

public class DBusFunctEvent {

    private final EMeasureType measure_type;
    private final int channel_num;
    private final Object value;

    public DBusFunctEvent(EMeasureType l_measure_type, int l_channel_num, Object l_value) {
        measure_type = l_measure_type;
        channel_num = l_channel_num;
        value = l_value;
    }

    public EMeasureType get_measure_type() {
        return measure_type;
    }

    public int get_channel_num() {
        return channel_num;
    }

    public Object get_value() {
        return value;
    }
}
