// Stand-in for the capture library's field types.
package com.pelnelio.capture.field;

/**
 * INT and BUILD_NUMBER decode to Integer, BOOLEAN to Boolean, EUI64 to Long, BYTES to byte[] and
 * STRING (char-terminated fields) to String. See DecodedFrame for the reading rules.
 */
public enum FieldType {
	INT, BOOLEAN, BYTES, EUI64, BUILD_NUMBER, STRING
}
