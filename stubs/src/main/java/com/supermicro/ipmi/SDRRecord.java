// Replacement for com.supermicro.ipmi (stubs/, not the original library): the sensor names that the
// last IPMISDRCommand.getSDRs read.
package com.supermicro.ipmi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SDRRecord {
    /** "decimal sensor number" to the sensor's ID string. */
    public static final Map<String, String> sensorNumberToSensorName = new ConcurrentHashMap<>();
}
