package com.cytetor.extlib.utils;

/**
 * Version of the extension library, carried in its log tags.
 */
public class Version {
    public static final String VERSION = "1.0";
}
