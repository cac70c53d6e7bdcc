/*
 * Turns a String into UTF-8 bytes for DiskCache and back; encode casts, so a value that is not a
 * String throws ClassCastException.
 */
package com.velritia.collage.util.cache;

import java.nio.charset.StandardCharsets;

/**
 * Stores a String in DiskCache as UTF-8.
 */
public class StringSerializer implements DiskCache.Serializer {

    @Override
    public byte[] encode(Object value) {
        return ((String) value).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public Object decode(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }
}
