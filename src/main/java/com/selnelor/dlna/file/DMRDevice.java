package com.selnelor.dlna.file;

/**
 * A digital media renderer.
 */
public class DMRDevice extends DLNADevice {
}
