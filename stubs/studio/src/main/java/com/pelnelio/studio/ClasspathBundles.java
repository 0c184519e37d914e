// Stand-in for the host program's launcher: maps classpath entries to the bundles installed from them.
package com.pelnelio.studio;

import java.io.File;
import java.net.URISyntaxException;
import java.security.CodeSource;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.osgi.framework.Bundle;
import org.osgi.framework.connect.FrameworkUtilHelper;

/**
 * With boot delegation every class is loaded from the classpath, so FrameworkUtil.getBundle finds
 * a class's bundle here, by the jar or classes folder the class came from.
 */
public class ClasspathBundles implements FrameworkUtilHelper
{
    private static final Map<String, Bundle> BUNDLES = new ConcurrentHashMap<>();

    static void add(String path, Bundle bundle)
    {
        BUNDLES.put(path, bundle);
    }

    @Override
    public Optional<Bundle> getBundle(Class<?> classFromBundle)
    {
        CodeSource source = classFromBundle.getProtectionDomain().getCodeSource();
        if (source == null || source.getLocation() == null)
            return Optional.empty();
        try {
            return Optional.ofNullable(BUNDLES.get(new File(source.getLocation().toURI()).getAbsolutePath()));
        } catch (URISyntaxException e) {
            return Optional.empty();
        }
    }
}
