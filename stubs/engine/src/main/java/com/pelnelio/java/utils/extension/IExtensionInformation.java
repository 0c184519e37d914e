// Stand-in for the platform library's view of one extension element.
package com.pelnelio.java.utils.extension;

public interface IExtensionInformation {
	/** Value of the element's attribute, or null. */
	String getAttribute(String name);

	/** Instance of the class named by one of the element's attributes, loaded by its plug-in. */
	Object instantiateClass(String className);
}
