// Stand-in for the platform library's user-visible option.
package com.pelnelio.core.util;

public interface IUserOption {
	String description();

	String stringValue();
}
