// Stand-in for the host program's result codes (c5277_interfaces); the host can't be had here.
package c5277_interfaces.enums;

public enum EProcResult {
    OK, INVALID_DATA, FAULT, UNSUPPORTED, REJECTED
}
