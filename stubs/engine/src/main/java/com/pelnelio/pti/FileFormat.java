// Stand-in for the adapter library's file formats.
package com.pelnelio.pti;

/**
 * Raw debug message file (own format): one debug message per line, its bytes as two-digit hex
 * separated by spaces between RAW_PREFIX and RAW_SUFFIX, e.g. "[03 00 02 68 69 00]".
 */
public final class FileFormat
{
    public static final String RAW_PREFIX = "[";
    public static final String RAW_SUFFIX = "]";

    private FileFormat() { }
}
