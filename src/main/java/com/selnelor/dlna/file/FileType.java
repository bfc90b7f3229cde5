package com.selnelor.dlna.file;

/**
 * The kind of a DLNA file or item.
 */
public enum FileType {
    UNKNOW, VIDEO, AUDIO, IMAGE, DIRECTORY
}
