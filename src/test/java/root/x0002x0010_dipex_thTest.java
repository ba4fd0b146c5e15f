/*
 * Tests the sensor driver through its public calls: raw 7-byte polled answers, bus events that
 * change its cached readings, and the thresholds form written with set_configuration and read back
 * with get_configuration. JUnit 4 makes a new instance for each test method, so each test starts
 * with a fresh driver, log list and measures map. Readings come back keyed by channel number,
 * shifted into the bits from 0x1000000 up, OR'd with the measure type id.
 */
package root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import c5277_configuration.ChoiceboxCR;
import c5277_configuration.ConfigurationRecord;
import c5277_configuration.TextfieldCR;
import c5277_interfaces.Packet;
import c5277_interfaces.enums.EMeasureType;
import c5277_interfaces.enums.EProcResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

import ru.dipex.lib.bus.DBusDevice;
import ru.dipex.lib.bus.DBusPacket;
import ru.dipex.lib.bus.functions.DBusFunctEvent;

public class x0002x0010_dipex_thTest {

    /**
     * Channel 1 gives 0x1000000 and channel 2 gives 0x2000000, so TEMPERATURE (id 2) on channel 2
     * is key 0x2000002; the event test below sends channel 2 and reads EXT_TEMP.
     */
    private static final int PORT = 0x1000000 | EMeasureType.DATA_PORT.get_id();
    private static final int INT_TEMP = 0x1000000 | EMeasureType.TEMPERATURE.get_id();
    private static final int INT_HUM = 0x1000000 | EMeasureType.RELATIVE_HUMIDITY.get_id();
    private static final int EXT_TEMP = 0x2000000 | EMeasureType.TEMPERATURE.get_id();
    private static final byte[] ANSWER = {0x40, 0x15, (byte)0x99, 0x2D, 0x32, 0x03, 0x07};

    private final List<String> log = new ArrayList<>();
    /**
     * The log lambda stores "TYPE text", so tests can count lines and check prefixes such as "ERR
     * " and "WRN ".
     */
    private final x0002x0010_dipex_th driver = new x0002x0010_dipex_th((l_type, l_text) -> log.add(l_type + " " + l_text), 0);
    private final HashMap<Integer, Object> measures = new HashMap<>();

    private EProcResult send_event(EMeasureType l_type, int l_channel_num, Object l_value) {
        // The map is cleared first so that each assertion sees only what the latest event put in.
        measures.clear();
        return driver.event(new DBusPacket(new DBusFunctEvent(l_type, l_channel_num, l_value)), measures);
    }

    private HashMap<Integer, ConfigurationRecord> write_and_read(HashMap<Integer, ConfigurationRecord> l_records) {
        // Both calls must return OK. The driver then gives back 38 records, more than were
        // written, so ids never written (4, 13) still read back with the driver's defaults.
        assertEquals(EProcResult.OK, driver.set_configuration(l_records, false));
        HashMap<Integer, ConfigurationRecord> records = new HashMap<>();
        assertEquals(EProcResult.OK, driver.get_configuration(records, false));
        assertEquals(38, records.size());
        return records;
    }

    private static void put_text(HashMap<Integer, ConfigurationRecord> l_records, int l_id, String l_value) {
        // The title "N" and the null regex are ignored by the TextfieldCR stub, which keeps only
        // the id and the value.
        l_records.put(l_id, new TextfieldCR(l_id, "N", l_value, null));
    }

    @Test
    public void polled_answer_gives_the_four_measures() {
        assertEquals(EProcResult.OK, driver.event(new Packet(ANSWER), measures));
        assertEquals(true, measures.get(PORT));
        assertEquals(-21.25f, measures.get(INT_TEMP));
        assertEquals(45.5f, measures.get(INT_HUM));
        assertEquals(3.07f, measures.get(EXT_TEMP));
    }

    @Test
    public void polled_answer_leaves_out_absent_readings_and_other_lengths() {
        // When every reading byte is 0xFF, the result is still OK but no measure is added. A
        // 6-byte packet gives INVALID_DATA, and the uncleared map shows it added nothing either.
        byte[] absent = {0x1F, -1, -1, -1, -1, -1, -1};
        assertEquals(EProcResult.OK, driver.event(new Packet(absent), measures));
        assertTrue(measures.isEmpty());
        assertEquals(EProcResult.INVALID_DATA, driver.event(new Packet(new byte[6]), measures));
        assertTrue(measures.isEmpty());
    }

    @Test
    public void event_needs_a_polled_answer_and_replaces_its_cached_value() {
        // With no polled answer cached yet, an event is INVALID_DATA and writes exactly one log
        // line.
        assertEquals(EProcResult.INVALID_DATA, send_event(EMeasureType.TEMPERATURE, 1, 5.5f));
        assertTrue(measures.isEmpty());
        assertEquals(1, log.size());
        driver.event(new Packet(ANSWER), new HashMap<>());
        // After the answer, each event returns all four cached measures with only the one it names
        // replaced. Earlier replacements stay, as 5.5 does after the channel 2 event.
        assertEquals(EProcResult.OK, send_event(EMeasureType.TEMPERATURE, 1, 5.5f));
        assertEquals(4, measures.size());
        assertEquals(5.5f, measures.get(INT_TEMP));
        assertEquals(3.07f, measures.get(EXT_TEMP));
        send_event(EMeasureType.TEMPERATURE, 2, -1.5f);
        assertEquals(-1.5f, measures.get(EXT_TEMP));
        assertEquals(5.5f, measures.get(INT_TEMP));
        send_event(EMeasureType.RELATIVE_HUMIDITY, 1, 60.25f);
        assertEquals(60.25f, measures.get(INT_HUM));
        send_event(EMeasureType.DATA_PORT, 1, (short)-2);
        assertEquals(false, measures.get(PORT));
    }

    @Test
    public void event_with_a_value_of_the_wrong_type_is_a_fault() {
        driver.event(new Packet(ANSWER), measures);
        // A Double where a Float is expected gives FAULT, and the first log line is at ERR level.
        assertEquals(EProcResult.FAULT, send_event(EMeasureType.TEMPERATURE, 1, 5.5));
        assertTrue(log.get(0).startsWith("ERR "));
    }

    @Test
    public void thresholds_read_back_as_written() {
        HashMap<Integer, ConfigurationRecord> records = new HashMap<>();
        records.put(2, new ChoiceboxCR(2, "Inform by changes", "1", DBusDevice.BOOLEAN_MAP));
        // The choice value "yes" reads back as "1", and the text " 45.25 " reads back trimmed. Id
        // 13, which was never written, reads "0", and text id 4 reads "".
        records.put(24, new ChoiceboxCR(24, "Inform by changes", "yes", DBusDevice.BOOLEAN_MAP));
        records.put(35, new ChoiceboxCR(35, "Inform by changes", "0", DBusDevice.BOOLEAN_MAP));
        put_text(records, 3, "-3.5");
        put_text(records, 14, " 45.25 ");
        put_text(records, 32, "0.07");
        records = write_and_read(records);
        assertEquals("1", records.get(2).get_value());
        assertEquals("0", records.get(13).get_value());
        assertEquals("1", records.get(24).get_value());
        assertEquals("0", records.get(35).get_value());
        assertEquals("-3.5", records.get(3).get_value());
        assertEquals("", records.get(4).get_value());
        assertEquals("45.25", records.get(14).get_value());
        assertEquals("0.07", records.get(32).get_value());
    }

    @Test
    public void invalid_thresholds_are_logged_and_read_back_empty() {
        HashMap<Integer, ConfigurationRecord> records = new HashMap<>();
        // Four of the seven values (1234, 12.345, "50" at 14, "abc") each log a WRN line and read
        // back empty. Accepted values read back in Float form, so "-7" becomes "-7.0".
        put_text(records, 3, "1234");
        put_text(records, 4, "12.345");
        put_text(records, 5, "-7");
        put_text(records, 14, "50");
        put_text(records, 15, "50.5");
        put_text(records, 25, "abc");
        put_text(records, 26, "12");
        records = write_and_read(records);
        assertEquals("", records.get(3).get_value());
        assertEquals("", records.get(4).get_value());
        assertEquals("-7.0", records.get(5).get_value());
        assertEquals("", records.get(14).get_value());
        assertEquals("50.5", records.get(15).get_value());
        assertEquals("", records.get(25).get_value());
        assertEquals("12.0", records.get(26).get_value());
        assertEquals(4, log.size());
        assertTrue(log.stream().allMatch(l_line -> l_line.startsWith("WRN ")));
    }

    @Test
    public void no_thresholds_held_is_rejected() {
        HashMap<Integer, ConfigurationRecord> records = new HashMap<>();
        // With nothing set, the result is REJECTED and the map stays empty.
        assertEquals(EProcResult.REJECTED, driver.get_configuration(records, false));
        assertTrue(records.isEmpty());
    }

    @Test
    public void exec_is_unsupported_and_there_is_no_init_data() {
        // The result is UNSUPPORTED even with a null command and an empty parameter.
        assertEquals(EProcResult.UNSUPPORTED, driver.exec(null, 1, new byte[0]));
        assertNull(driver.get_init_data());
    }
}
