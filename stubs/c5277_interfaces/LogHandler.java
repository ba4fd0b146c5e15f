// Stand-in for the host program's log sink (c5277_interfaces); the host can't be had here.
package c5277_interfaces;

import c5277_interfaces.enums.ELogType;

public interface LogHandler {
    void log(ELogType l_type, String l_text);
}
