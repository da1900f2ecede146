/*
 * Holds a device record with name, serial number, description and location strings, four int
 * codes, two boolean flags and a double battery value. It has no empty constructor, so all eleven
 * values are passed at once, and each field then has a plain getter and setter with no checks.
 */
package com.melrerix.wabeandroid.data;

public class traplinked {
    String name, serial_number, description, location;
    int type, status, transfer_mode, operation_mode;
    boolean trap_1,trap_2;
    /**
     * The int codes and the battery value are stored exactly as passed, and no range is enforced.
     */
    double battery_status;

    /**
     * Parameter order differs from field declaration order: battery_status comes fifth, between
     * status and description, and the four int parameters sit at positions three, four, seven and
     * ten, so mixing up two ints still compiles.
     */
    public traplinked(String name, String serial_number, int type, int status, double battery_status, String description, int transfer_mode, boolean trap_1, boolean trap_2, int operation_mode, String location) {
        this.name = name;
        this.serial_number = serial_number;
        this.type = type;
        this.status = status;
        this.battery_status = battery_status;
        this.description = description;
        this.transfer_mode = transfer_mode;
        this.trap_1 = trap_1;
        this.trap_2 = trap_2;
        this.operation_mode = operation_mode;
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Accessor names keep the underscores, so bean-style property names stay serial_number,
     * battery_status, transfer_mode, operation_mode, trap_1 and trap_2.
     */
    public String getSerial_number() {
        return serial_number;
    }

    public void setSerial_number(String serial_number) {
        this.serial_number = serial_number;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public double getBattery_status() {
        return battery_status;
    }

    public void setBattery_status(double battery_status) {
        this.battery_status = battery_status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getTransfer_mode() {
        return transfer_mode;
    }

    public void setTransfer_mode(int transfer_mode) {
        this.transfer_mode = transfer_mode;
    }

    public boolean isTrap_1() {
        return trap_1;
    }

    public void setTrap_1(boolean trap_1) {
        this.trap_1 = trap_1;
    }

    public boolean isTrap_2() {
        return trap_2;
    }

    public void setTrap_2(boolean trap_2) {
        this.trap_2 = trap_2;
    }

    public int getOperation_mode() {
        return operation_mode;
    }

    public void setOperation_mode(int operation_mode) {
        this.operation_mode = operation_mode;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
