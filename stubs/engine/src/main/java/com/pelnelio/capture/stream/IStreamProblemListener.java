// Stand-in for the capture library's stream problem listener.
package com.pelnelio.capture.stream;

/**
 * Told of each problem a stream meets while loading, such as a record it can't read.
 */
public interface IStreamProblemListener {
	/** @param cause what went wrong, or null */
	void problem(String message, Throwable cause);
}
