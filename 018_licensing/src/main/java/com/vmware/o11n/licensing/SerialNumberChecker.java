package com.vmware.o11n.licensing;

/**
 * Syntax checks on serial numbers.
 */
public interface SerialNumberChecker {

    boolean checkSerialNumberSyntax(String serial);

    /**
     * @return the serial in canonical form (upper case, ambiguous letters replaced)
     */
    String formatSerial(String serial);

    /**
     * Decodes the serial number.
     *
     * @throws SerialNumException when the serial cannot be decoded
     */
    void serialDecode(String serial);
}
