// Stand-in for the bus library's device base (ru.dipex.lib.bus); the library and the sensor can't be
// had here. With no bus, the sensor's threshold memory is held here, and a request for a fresh polled
// answer is written to the log.
package ru.dipex.lib.bus;

import c5277_configuration.ConfigurationRecord;
import c5277_interfaces.LogHandler;
import c5277_interfaces.Packet;
import c5277_interfaces.enums.ECommandType;
import c5277_interfaces.enums.ELogType;
import c5277_interfaces.enums.EProcResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import ru.dipex.lib.bus.functions.DBusFunctTriggersResp;
import ru.dipex.lib.bus.functions.DBusFunctTriggersSet;

public abstract class DBusDevice {

    public static final Map<String, String> BOOLEAN_MAP = Map.of("0", "No", "1", "Yes");

    protected String version;
    protected final DBusDevice inst = this;
    private final LogHandler log_handler;
    private final long time_delta;
    private byte[] triggers;

    public DBusDevice(LogHandler l_log, long l_time_delta) {
        log_handler = l_log;
        time_delta = l_time_delta;
    }

    public abstract EProcResult event(Packet l_bp, HashMap<Integer, Object> l_measures);

    public abstract EProcResult exec(ECommandType l_command, int l_channel_num, byte[] l_param);

    public abstract byte[] get_init_data();

    public abstract EProcResult get_configuration(HashMap<Integer, ConfigurationRecord> l_records, boolean l_uid_addressing);

    public abstract EProcResult set_configuration(HashMap<Integer, ConfigurationRecord> l_records, boolean l_uid_addressing);

    public long get_currentTimeMillis() {
        return System.currentTimeMillis() + time_delta;
    }

    protected void log(ELogType l_type, Exception l_ex) {
        log(l_type, l_ex.toString());
    }

    protected void log(ELogType l_type, String l_text) {
        log_handler.log(l_type, l_text);
    }

    protected void inquire() {
        log(ELogType.INF, "inquire: polled answer requested");
    }

    protected DBusFunctTriggersResp get_triggers(int l_datasize) {
        return (null == triggers) ? null : new DBusFunctTriggersResp(Arrays.copyOf(triggers, l_datasize));
    }

    protected EProcResult set_triggers(DBusFunctTriggersSet l_triggers) {
        triggers = l_triggers.get_body();
        return EProcResult.OK;
    }
}
