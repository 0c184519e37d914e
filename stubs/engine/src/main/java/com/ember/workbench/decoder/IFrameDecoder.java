// Stand-in for the analyzer engine's frame decoder.
package com.ember.workbench.decoder;

/** Decodes the frame in raw[start..end) (end exclusive). */
public interface IFrameDecoder {
	DecodedFrame decode(byte[] raw, int start, int end) throws DecoderException;
}
