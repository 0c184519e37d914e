// Stand-in for the platform library's extension handler.
package com.pelnelio.java.utils.extension;

/**
 * Turns one registered extension element into the object its point offers.
 */
public interface IExtensionHandler<T> {
	T load(IExtensionInformation metadata);
}
