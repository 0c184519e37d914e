// Stand-in for the platform library's message severities.
package com.pelnelio.java.utils.enums;

public enum Severity {
	INFO, WARNING, ERROR
}
