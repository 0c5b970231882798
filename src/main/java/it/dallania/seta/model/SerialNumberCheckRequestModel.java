package it.dallania.seta.model;

/**
 * Request body for the ticket check by serial number. The field name "serial_number" is the key.
 */
public class SerialNumberCheckRequestModel {

    String serial_number;

    public String getSerial_number() {
        return serial_number;
    }

    public void setSerial_number(String serial_number) {
        this.serial_number = serial_number;
    }
}
