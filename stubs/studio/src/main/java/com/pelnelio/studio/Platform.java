// Stand-in for the host program's launcher: a real, embedded Equinox on a flat classpath.
package com.pelnelio.studio;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * Starts one framework per JVM: the Eclipse runtime bundles in their start order, then every
 * bundle of the stand-in engine, the project and the host (symbolic names com.ember.* and
 * com.pelnelio.*). Every class comes from the classpath (boot delegation); {@link ClasspathBundles}
 * tells the framework which bundle a class belongs to.
 */
public final class Platform
{
    /** Runtime bundles, started in this order; the other libraries listed are installed only. */
    private static final String[] RUNTIME = { "org.apache.felix.scr", "org.eclipse.equinox.common",
        "org.eclipse.core.jobs", "org.eclipse.equinox.registry", "org.eclipse.equinox.preferences",
        "org.eclipse.core.contenttype", "org.eclipse.equinox.app", "org.eclipse.core.runtime",
        "org.eclipse.core.filesystem", "org.eclipse.core.expressions", "org.eclipse.core.resources" };
    private static final String[] LIBRARIES = { "org.osgi.service.component", "org.osgi.util.promise",
        "org.osgi.util.function", "org.osgi.service.event", "org.osgi.service.prefs", "com.sun.jna",
        "com.sun.jna.platform" };

    private static BundleContext context;
    /** The temporary folder of the configuration, install and user areas. */
    private static File area;

    private Platform() { }

    /** Starts the framework with the given workspace (-data) once; later calls return it as started. */
    public static synchronized BundleContext start(File workspace) throws Exception
    {
        return start(workspace, null);
    }

    /** As {@link #start(File)}, naming the application that {@link #run(Object)} runs. */
    public static synchronized BundleContext start(File workspace, String application) throws Exception
    {
        if (context != null)
            return context;
        area = Files.createTempDirectory("studio").toFile();
        Map<String, String> props = new HashMap<>();
        props.put("org.osgi.framework.bootdelegation", "*");
        props.put("osgi.parentClassloader", "app");
        props.put("osgi.instance.area", workspace.getAbsoluteFile().toURI().toString());
        props.put("osgi.configuration.area", new File(area, "configuration").toURI().toString());
        props.put("osgi.install.area", area.toURI().toString());
        props.put("osgi.user.area", new File(area, "user").toURI().toString());
        props.put("osgi.clean", "true");
        props.put("osgi.noShutdown", "true");
        props.put("eclipse.consoleLog", "true");
        props.put("eclipse.ignoreApp", "true");
        if (application != null)
            props.put("eclipse.application", application);
        EclipseStarter.setInitialProperties(props);
        BundleContext ctx = EclipseStarter.startup(new String[0], null);

        Map<String, Bundle> bundles = new LinkedHashMap<>();
        List<Bundle> own = new ArrayList<>();
        for (Map.Entry<String, String> found : manifests().entrySet()) {
            String name = found.getValue();
            boolean runtime = List.of(RUNTIME).contains(name) || List.of(LIBRARIES).contains(name);
            if (!runtime && !name.startsWith("com.pelnelio.") && !name.startsWith("com.ember."))
                continue;
            Bundle b = ctx.installBundle("reference:file:" + found.getKey());
            ClasspathBundles.add(found.getKey(), b);
            bundles.put(name, b);
            if (!runtime)
                own.add(b);
        }
        ctx.getBundle(0).adapt(FrameworkWiring.class).resolveBundles(null);
        for (String name : RUNTIME) {
            // The workspace schedules a job while it opens; held back, it runs once the workspace is open.
            boolean resources = "org.eclipse.core.resources".equals(name);
            if (resources)
                Job.getJobManager().suspend();
            if (bundles.containsKey(name))
                bundles.get(name).start(Bundle.START_TRANSIENT);
            if (resources)
                Job.getJobManager().resume();
        }
        own.sort((a, b) -> Boolean.compare(!a.getSymbolicName().startsWith("com.ember."),
                                           !b.getSymbolicName().startsWith("com.ember.")));
        for (Bundle b : own)
            b.start(Bundle.START_TRANSIENT);
        System.setProperty("eclipse.ignoreApp", "false");
        context = ctx;
        return ctx;
    }

    /** Runs the application named at start with the given application.args; returns its exit value. */
    public static Object run(Object args) throws Exception
    {
        return EclipseStarter.run(args);
    }

    /** Stops the framework: bundles stop (activators flush their preferences); removes its temporary folder. */
    public static synchronized void stop() throws Exception
    {
        context = null;
        EclipseStarter.shutdown();
        try (Stream<Path> files = Files.walk(area.toPath())) {
            files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }

    /** Code source path (jar or classes folder) of each manifest on the classpath, with its symbolic name. */
    private static Map<String, String> manifests() throws IOException
    {
        Map<String, String> found = new LinkedHashMap<>();
        Enumeration<URL> urls = Platform.class.getClassLoader().getResources("META-INF/MANIFEST.MF");
        while (urls.hasMoreElements()) {
            URL url = urls.nextElement();
            String name;
            try (InputStream in = url.openStream()) {
                name = new Manifest(in).getMainAttributes().getValue("Bundle-SymbolicName");
            }
            if (name == null)
                continue;
            String path = url.toString();
            path = path.startsWith("jar:") ? path.substring(4, path.indexOf("!/"))
                                           : path.substring(0, path.length() - "/META-INF/MANIFEST.MF".length());
            found.put(new File(java.net.URI.create(path)).getAbsolutePath(), name.split(";")[0].trim());
        }
        return found;
    }
}
