// Example that plays the host controller program (which can't be had here): it creates the driver
// as the host does and hands it a polled answer, a sensor event and the thresholds form.
package example;

import c5277_configuration.ChoiceboxCR;
import c5277_configuration.ConfigurationRecord;
import c5277_configuration.TextfieldCR;
import c5277_interfaces.Packet;
import c5277_interfaces.enums.EMeasureType;

import java.util.HashMap;

import root.x0002x0010_dipex_th;
import ru.dipex.lib.bus.DBusDevice;
import ru.dipex.lib.bus.DBusPacket;
import ru.dipex.lib.bus.functions.DBusFunctEvent;

public class Host {

    public static void main(String[] l_args) {
        x0002x0010_dipex_th driver = new x0002x0010_dipex_th((l_type, l_text) -> System.out.println("log " + l_type + ": " + l_text), 0);

        HashMap<Integer, Object> measures = new HashMap<>();
        // port bit set, internal -21.25, humidity 45.50, external 3.07
        byte[] answer = {0x60, 0x15, (byte)0x99, 0x2D, 0x32, 0x03, 0x07};
        System.out.println("polled answer: " + driver.event(new Packet(answer), measures) + " " + measures);

        measures = new HashMap<>();
        DBusPacket event = new DBusPacket(new DBusFunctEvent(EMeasureType.TEMPERATURE, 2, 4.5f));
        System.out.println("event: " + driver.event(event, measures) + " " + measures);

        HashMap<Integer, ConfigurationRecord> form = new HashMap<>();
        form.put(2, new ChoiceboxCR(2, "Inform by changes", "1", DBusDevice.BOOLEAN_MAP));
        form.put(3, new TextfieldCR(3, "N1", "-10.5", null));
        form.put(4, new TextfieldCR(4, "N2", "30", null));
        form.put(14, new TextfieldCR(14, "N1", "60.25", null));
        form.put(15, new TextfieldCR(15, "N2", "80", null));
        form.put(35, new ChoiceboxCR(35, "Inform by changes", "1", DBusDevice.BOOLEAN_MAP));
        System.out.println("set_configuration: " + driver.set_configuration(form, false));

        HashMap<Integer, ConfigurationRecord> records = new HashMap<>();
        System.out.println("get_configuration: " + driver.get_configuration(records, false));
        for(ConfigurationRecord record : records.values())
            System.out.println("  " + record.get_id() + " = " + record.get_value());
    }
}
