// Replacement for com.supermicro.ipmi (stubs/, not the original library): names of the IPMI sensor
// types and descriptions of SEL events.
package com.supermicro.ipmi;

public class GlobalDefine {
    private static final String[] SENSOR_TYPES = { "Reserved", "Temperature", "Voltage", "Current", "Fan",
        "Physical Security", "Platform Security", "Processor", "Power Supply", "Power Unit", "Cooling Device",
        "Other Units-based Sensor", "Memory", "Drive Slot", "POST Memory Resize", "System Firmware Progress",
        "Event Logging Disabled", "Watchdog 1", "System Event", "Critical Interrupt", "Button/Switch",
        "Module/Board", "Microcontroller/Coprocessor", "Add-in Card", "Chassis", "Chip Set", "Other FRU",
        "Cable/Interconnect", "Terminator", "System Boot Initiated", "Boot Error", "OS Boot",
        "OS Critical Stop", "Slot/Connector", "System ACPI Power State", "Watchdog 2", "Platform Alert",
        "Entity Presence", "Monitor ASIC/IC", "LAN", "Management Subsystem Health", "Battery",
        "Session Audit", "Version Change", "FRU State" };

    private static final String[] THRESHOLD_EVENTS = { "Lower Non-critical - going low",
        "Lower Non-critical - going high", "Lower Critical - going low", "Lower Critical - going high",
        "Lower Non-recoverable - going low", "Lower Non-recoverable - going high",
        "Upper Non-critical - going low", "Upper Non-critical - going high", "Upper Critical - going low",
        "Upper Critical - going high", "Upper Non-recoverable - going low",
        "Upper Non-recoverable - going high" };

    /** sensorType: 00h to FFh. */
    public static String getSensorType(int sensorType) {
        if (sensorType < SENSOR_TYPES.length) {
            return SENSOR_TYPES[sensorType];
        }
        return sensorType >= 0xC0 ? "OEM Reserved" : "Unknown";
    }

    /**
     * dirType: the direction bit (80h, set for a deassertion) with the event/reading type. The
     * offset is the low nibble of data1.
     */
    public static String getEventType(byte dirType, byte sensorType, byte data1, byte data2, byte data3,
            byte[] productID, byte sensorNumber) {
        int readingType = dirType & 0x7F;
        int offset = data1 & 0x0F;
        String direction = (dirType & 0x80) != 0 ? "Deasserted" : "Asserted";
        String event;
        if (readingType == 0x01 && offset < THRESHOLD_EVENTS.length) {
            event = THRESHOLD_EVENTS[offset];
        } else if (readingType >= 0x02 && readingType <= 0x0C) {
            event = "Generic discrete, offset " + offset;
        } else if (readingType == 0x6F) {
            event = "Sensor-specific, offset " + offset;
        } else if (readingType >= 0x70) {
            event = "OEM, offset " + offset;
        } else {
            event = "Reading type " + ByteUtility.byteToHex((byte) readingType) + "h, offset " + offset;
        }
        return event + " - " + direction;
    }
}
