// Stand-in for the analyzer engine's decoding failure.
package com.ember.workbench.decoder;

public class DecoderException extends Exception {
	private static final long serialVersionUID = 1L;

	public DecoderException(String message) {
		super(message);
	}
}
