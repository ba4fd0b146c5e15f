// Stand-in for the host program's command types (c5277_interfaces); no caller here names one.
package c5277_interfaces.enums;

public enum ECommandType {
}
