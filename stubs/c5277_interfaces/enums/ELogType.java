// Stand-in for the host program's log levels (c5277_interfaces); the host can't be had here.
package c5277_interfaces.enums;

public enum ELogType {
    ERR, WRN, INF
}
