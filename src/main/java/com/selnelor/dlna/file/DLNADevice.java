package com.selnelor.dlna.file;

/**
 * A DLNA device found on the network, known by its UUID and name.
 */
public abstract class DLNADevice {
    private String UUID;
    private String name;

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
