package com.selnelor.dlna.file;

/**
 * A digital media server.
 */
public class DMSDevice extends DLNADevice {
}
