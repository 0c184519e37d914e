// Stand-in for the platform library's access to the extension registry.
package com.pelnelio.java.utils.extension;

import com.pelnelio.java.utils.log.Log;

import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Stream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;

/**
 * Reads the Eclipse extension registry. Elements a handler fails on are logged and left out.
 */
public class Extension {
	private static final Extension INSTANCE = new Extension();

	public static Extension instance() {
		return INSTANCE;
	}

	/**
	 * Lazily loads the elements registered at the point with the full id, in registry order. Empty
	 * when no registry runs or nothing is registered.
	 */
	public <T> Stream<T> extensions(String pointId, IExtensionHandler<T> handler) {
		IExtensionRegistry reg = RegistryFactory.getRegistry();
		if (reg == null) return Stream.empty();
		return Arrays.stream(reg.getConfigurationElementsFor(pointId)).map(e -> {
			try {
				return handler.load(new Info(e));
			} catch (RuntimeException ex) {
				Log.warning("Extension of " + pointId + " from " + e.getContributor().getName() + " failed to load", ex);
				return null;
			}
		}).filter(Objects::nonNull);
	}

	private static class Info implements IExtensionInformation {
		private final IConfigurationElement element;

		Info(IConfigurationElement element) {
			this.element = element;
		}

		@Override
		public String getAttribute(String name) {
			return element.getAttribute(name);
		}

		@Override
		public Object instantiateClass(String className) {
			for (String attr : element.getAttributeNames()) {
				if (className != null && className.equals(element.getAttribute(attr))) {
					try {
						return element.createExecutableExtension(attr);
					} catch (CoreException e) {
						throw new IllegalStateException("Cannot create " + className, e);
					}
				}
			}
			throw new IllegalArgumentException("No attribute names class " + className);
		}
	}
}
