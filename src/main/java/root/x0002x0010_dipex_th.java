/*
 * Decodes readings from a bus device that reports internal temperature, relative humidity,
 * external temperature and a data port bit, and converts its threshold triggers to and from
 * configuration records. event accepts either a DBusPacket carrying a DBusFunctEvent or a raw
 * 7-byte answer. It updates the cached reading fields, then publishes every non-null cached value
 * into the caller's measures map. The cached fields and the answer timestamp are shared between
 * calls, and event is synchronized over them. get_configuration and set_configuration share record
 * ids and the order "flags byte, then three runs of eight values", so the two must change
 * together.
 */
package root;

import c5277_configuration.BlockendCR;
import c5277_configuration.BlockstartCR;
import c5277_configuration.ChannelBlockstartCR;
import c5277_configuration.ChoiceboxCR;
import c5277_configuration.ConfigurationRecord;
import c5277_configuration.TextfieldCR;

import c5277_interfaces.LogHandler;
import c5277_interfaces.Packet;
import c5277_interfaces.enums.ECommandType;
import c5277_interfaces.enums.ELogType;
import c5277_interfaces.enums.EMeasureType;
import c5277_interfaces.enums.EProcResult;

import java.util.HashMap;

import ru.dipex.lib.bus.DBusDevice;
import ru.dipex.lib.bus.DBusPacket;
import ru.dipex.lib.bus.functions.DBusFunctEvent;
import ru.dipex.lib.bus.functions.DBusFunctTriggersResp;
import ru.dipex.lib.bus.functions.DBusFunctTriggersSet;

public class x0002x0010_dipex_th extends DBusDevice {
    
    /**
     * Used as the size both when reading triggers in get_configuration and when building them in
     * set_configuration.
     */
    private static final int THRESHOLDS_DATASIZE = 49;
        
    /**
     * Last known readings, kept across calls so that each event republishes all of them. Null
     * means the value was never received or the answer sent 0xFF 0xFF for it.
     */
    private Float int_temp;
    private Float int_hum;
    private Float ext_temp;
    /**
     * Holds the raw port value; only bit 0 is published, as a Boolean.
     */
    private Integer data_port; 
    /**
     * Clock time of the last decoded 7-byte answer. Because it starts at 0, the first event calls
     * inquire whenever the clock reads above two minutes.
     */
    private long timestamp = 0;
            
    public x0002x0010_dipex_th(LogHandler l_log, long l_time_delta) {
        
        super(l_log, l_time_delta);
        this.version = "0.2.1";        
    }    
    
    @Override
    public synchronized EProcResult event(Packet l_bp, HashMap<Integer, Object> l_measures) {
    
        // Stays INVALID_DATA for other packet kinds, non-event functions, the inquire path and raw
        // packets whose length is not 7.
        EProcResult result = EProcResult.INVALID_DATA;
        try {
            if (l_bp instanceof DBusPacket) {         
                DBusPacket dbp = (DBusPacket)l_bp;
                if(dbp.get_function() instanceof DBusFunctEvent) {
                    // no polled answer for over two minutes: request fresh data instead of using the event
                    if(inst.get_currentTimeMillis() - timestamp > 1000 * 60 * 2)
                        inquire();
                    else {
                        
                        DBusFunctEvent dbfe = (DBusFunctEvent)dbp.get_function();
                        // Only the field named by the measure type changes; the others keep their
                        // cached value. Channel 1 selects internal temperature and any other
                        // channel selects the external one.
                        switch(dbfe.get_measure_type()) {
                            // The Short is masked to an unsigned int, so a raw -1 becomes 65535
                            // rather than a negative number.
                            case DATA_PORT: data_port = ((Short)dbfe.get_value()) & 0x0000FFFF; break;
                            case TEMPERATURE: 
                                if(1 == dbfe.get_channel_num()) 
                                    int_temp = (Float)dbfe.get_value();
                                else 
                                    ext_temp = (Float)dbfe.get_value();
                                break;
                            case RELATIVE_HUMIDITY: int_hum = (Float)dbfe.get_value(); break;
                        }   

                        // Keys OR a prefix into the measure id: 0x1000000 for the internal
                        // readings and data port, 0x2000000 for external temperature, matching the
                        // channel ids built in get_configuration.
                        if(null != data_port)
                            l_measures.put(0x1000000 | EMeasureType.DATA_PORT.get_id(), 0 != (data_port & 1));
                        if(null != int_temp)
                            l_measures.put(0x1000000 | EMeasureType.TEMPERATURE.get_id(), int_temp);
                        if(null != int_hum)
                            l_measures.put(0x1000000 | EMeasureType.RELATIVE_HUMIDITY.get_id(), int_hum);
                        if(null != ext_temp)
                            l_measures.put(0x2000000 | EMeasureType.TEMPERATURE.get_id(), ext_temp);                    
                        result = EProcResult.OK;
                    }
                }
            }
            else if(7 == l_bp.get_length()){
                    // decode answer
                int data = l_bp.get_data()[0] & 0xFF;
                // Byte 0: if neither 0x40 nor 0x20 is set, the port is unknown; otherwise bit 0x40
                // gives the state. For example, 0x60 gives 1, 0x20 gives 0 and 0x00 gives null.
                if(0 != (data & 0x60)) {
                    data_port = (0 != (data & 0x40))?1:0;
                } 
                else data_port = null;
                // Each value is a pair of bytes, and 0xFF 0xFF marks it unknown.
                if(0xFF == (l_bp.get_data()[1] & 0xFF) && 0xFF == (l_bp.get_data()[2] & 0xFF) )
                    int_temp = null;
                else {
                    // The whole part comes from the first byte, hundredths from the low 7 bits of
                    // the second, and the sign from its top bit. Bytes 0x17 0x85 give 23 + 5/100 =
                    // 23.05, then negated to -23.05.
                    int_temp = (l_bp.get_data()[1] & 0xFF) + (l_bp.get_data()[2] & 0x7F) / 100.0f;
                    if(0 != (l_bp.get_data()[2] & 0x80))
                        int_temp *= -1.0f;
                }
                if(0xFF == (l_bp.get_data()[3] & 0xFF) && 0xFF == (l_bp.get_data()[4] & 0xFF) )
                    int_hum = null;
                else 
                    int_hum = (l_bp.get_data()[3] & 0xFF) + (l_bp.get_data()[4] & 0x7F) / 100.0f;
                if(0xFF == (l_bp.get_data()[5] & 0xFF) && 0xFF == (l_bp.get_data()[6] & 0xFF) )
                    ext_temp = null;
                else {
                    ext_temp = (l_bp.get_data()[5] & 0xFF) + (l_bp.get_data()[6] & 0x7F) / 100.0f;
                    if(0 != (l_bp.get_data()[6] & 0x80))
                        ext_temp *= -1.0f;
                }
                if(null != data_port)
                    l_measures.put(0x1000000 | EMeasureType.DATA_PORT.get_id(), 0 != (data_port & 1));
                if(null != int_temp)
                    l_measures.put(0x1000000 | EMeasureType.TEMPERATURE.get_id(), int_temp);
                if(null != int_hum)  
                    l_measures.put(0x1000000 | EMeasureType.RELATIVE_HUMIDITY.get_id(), int_hum);
                if(null != ext_temp)
                    l_measures.put(0x2000000 | EMeasureType.TEMPERATURE.get_id(), ext_temp);                                
                // Only a decoded answer refreshes the timestamp, which holds off the inquire call
                // in the event path for the next two minutes.
                timestamp = inst.get_currentTimeMillis();
                result = EProcResult.OK;
            }
        }
        catch(Exception ex) {
            // Any exception, such as a failed cast of an event value, yields FAULT.
            log(ELogType.ERR, ex);
            result = EProcResult.FAULT;
        }
        
        return result;
    }    

    @Override
    public EProcResult exec(ECommandType l_command, int l_channel_num, byte[] l_param) {
        // No commands are handled for this device.
        return EProcResult.UNSUPPORTED;
    }    
    
    @Override
    public byte[] get_init_data() {
        return null;
    }    

    @Override
    public EProcResult get_configuration(HashMap<Integer, ConfigurationRecord> l_records, boolean l_uid_addressing) {
        
        // REJECTED is returned when no triggers come back or their body is empty.
        EProcResult result = EProcResult.REJECTED;
        try {
            DBusFunctTriggersResp  triggers = get_triggers(THRESHOLDS_DATASIZE);
            if (null != triggers && null != triggers.get_body() && 0 != triggers.get_body().length) {
                
                // The first byte holds one inform-by-changes bit per channel: bit 0 internal
                // temperature, bit 1 humidity, bit 2 external temperature, bit 3 data port.
                int flags = triggers.get_byte() & 0xFF;
                Float value;
                // f counts map keys. Records are added in id order from 0, so each key equals its
                // record id (0 to 37), and set_configuration looks records up by those ids.
                int f = 0;
                
                l_records.put(f++, new BlockstartCR(0, "Thresholds", true));
                l_records.put(f++, new ChannelBlockstartCR(1, Integer.toString(0x1000000 | EMeasureType.TEMPERATURE.get_id())));
                l_records.put(f++, new ChoiceboxCR(2, "Inform by changes", (0 == (flags & 1))? "0":"1", BOOLEAN_MAP));
                for(int index = 0; index < 8; index++) {
                    // get_sdnf returns the next value in sequence, so the 24 reads follow the
                    // order internal temperature, humidity, external temperature. A null value
                    // shows as an empty field.
                    value = triggers.get_sdnf();
                    // The pattern allows an optional minus sign, up to three integer digits and up
                    // to two decimals, e.g. -12.5.
                    l_records.put(f++, new TextfieldCR(3 + index, "N" + Integer.toString(index + 1), (null == value)?"":value.toString(), "^-{0,1}[0-9]{1,3}(\\.[0-9]{1,2}){0,1}"));
                }
                l_records.put(f++, new BlockendCR(11));
                l_records.put(f++, new ChannelBlockstartCR(12, Integer.toString(0x1000000 | EMeasureType.RELATIVE_HUMIDITY.get_id())));
                l_records.put(f++, new ChoiceboxCR(13, "Inform by changes", (0 == (flags & 2))? "0":"1", BOOLEAN_MAP));
                for(int index = 0; index < 8; index++){
                    value = triggers.get_sdnf();
                    l_records.put(f++, new TextfieldCR(14 + index, "N" + Integer.toString(index + 1), (null == value)?"":value.toString(), "^([0-9]{1,3}\\.[0-9]{1,2}){0,1}"));
                }
                l_records.put(f++, new BlockendCR(22));
                l_records.put(f++, new ChannelBlockstartCR(23, Integer.toString(0x2000000 | EMeasureType.TEMPERATURE.get_id())));
                l_records.put(f++, new ChoiceboxCR(24, "Inform by changes", (0 == (flags & 4))? "0":"1", BOOLEAN_MAP));
                for(int index = 0; index < 8; index++) {
                    value = triggers.get_sdnf();
                    l_records.put(f++, new TextfieldCR(25 + index, "N" + Integer.toString(index + 1), (null == value)?"":value.toString(), "^-{0,1}[0-9]{1,3}(\\.[0-9]{1,2}){0,1}"));
                }
                l_records.put(f++, new BlockendCR(33));
                // The data port block carries only the flag, with no thresholds.
                l_records.put(f++, new ChannelBlockstartCR(34, Integer.toString(0x1000000 | EMeasureType.DATA_PORT.get_id())));
                l_records.put(f++, new ChoiceboxCR(35, "Inform by changes", (0 == (flags & 8))? "0":"1", BOOLEAN_MAP));
                l_records.put(f++, new BlockendCR(36));
                // Closes the outer Thresholds block opened with id 0.
                l_records.put(f++, new BlockendCR(37));
                result = EProcResult.OK;
            }
        }
        catch(Exception ex) {
            log(ELogType.ERR, ex);
            result = EProcResult.FAULT;
        }
        return result;
    }    

    @Override
    public EProcResult set_configuration(HashMap<Integer, ConfigurationRecord> l_records, boolean l_uid_addressing) {
        
        // Stays FAULT if an exception occurs before set_triggers runs.
        EProcResult result = EProcResult.FAULT;
        try {
                
            DBusFunctTriggersSet triggers = new DBusFunctTriggersSet(THRESHOLDS_DATASIZE);
            int flags = 0;
            ConfigurationRecord record =  l_records.get(2);
            // A flag bit is set when its record exists and holds a non-blank value other than "0",
            // e.g. "1". A missing record leaves the bit clear.
            flags |= (null != record && null != record.get_value() && !(record.get_value().trim().isEmpty()) && !record.get_value().equals("0"))? 1 : 0;
            record =  l_records.get(13);
            flags |= (null != record && null != record.get_value() && !(record.get_value().trim().isEmpty()) && !record.get_value().equals("0"))? 2 : 0;
            record =  l_records.get(24);
            flags |= (null != record && null != record.get_value() && !(record.get_value().trim().isEmpty()) && !record.get_value().equals("0"))? 4 : 0;
            record =  l_records.get(35);
            flags |= (null != record && null != record.get_value() && !(record.get_value().trim().isEmpty()) && !record.get_value().equals("0"))? 8 : 0;
            // The flags byte is written first, then 24 values in the same order get_configuration
            // reads them.
            triggers.put_byte((byte)flags);
            for(int f = 0; f < 8; f++) {
                record =  l_records.get(3 + f);
                String value = (null != record && null != record.get_value()) ? record.get_value().trim() : null;
                // Blank or missing fields are written as null, so each slot keeps its place in the
                // sequence.
                if(null != value && !value.isEmpty()) {
                    // The anchored match is removed from the front, and an empty remainder means
                    // the whole value matched. "-12.5" leaves nothing and is stored; "12.345"
                    // leaves "5" and is stored as null with a warning.
                    if(value.replaceAll("^-{0,1}[0-9]{1,3}(\\.[0-9]{1,2}){0,1}", "").isEmpty())
                        triggers.put_sdnf(Float.parseFloat(value));
                    else {
                        log(ELogType.WRN, "invalid int temp value:" + value);
                        triggers.put_sdnf(null);
                    }
                } else triggers.put_sdnf(null);
            }
            for(int f = 0; f < 8; f++) {
                record =  l_records.get(14 + f);
                String value = (null != record && null != record.get_value()) ? record.get_value().trim() : null;
                if(null != value && !value.isEmpty()) {
                    // Humidity uses a pattern without a minus sign, e.g. 45.5 is accepted.
                    if(value.replaceAll("^([0-9]{1,3}\\.[0-9]{1,2}){0,1}", "").isEmpty())
                        triggers.put_sdnf(Float.parseFloat(value));
                    else {
                        log(ELogType.WRN, "invalid int hum value:" + value);
                        triggers.put_sdnf(null);
                    }
                } else triggers.put_sdnf(null);
            }
            for(int f = 0; f < 8; f++) {
                record =  l_records.get(25 + f);
                String value = (null != record && null != record.get_value()) ? record.get_value().trim() : null;
                if(null != value && !value.isEmpty()) {
                    if(value.replaceAll("^-{0,1}[0-9]{1,3}(\\.[0-9]{1,2}){0,1}", "").isEmpty())
                        triggers.put_sdnf(Float.parseFloat(value));
                    else {
                        log(ELogType.WRN, "invalid ext temp value:" + value);
                        triggers.put_sdnf(null);
                    }
                } else triggers.put_sdnf(null);
            }
            // The result of set_triggers becomes the method's result.
            result = set_triggers(triggers);
        }
        catch(Exception ex) {
            log(ELogType.ERR, ex);
        }
        return result;
    } 
}
