// Stand-in for the host program: starts the embedded Equinox and runs the application named by -application.
package com.pelnelio.studio;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Usage: {@code studio -application ID [-data WORKSPACE] ARGS...}. The remaining arguments become the
 * application's application.args; the workspace defaults to ~/workspace, as in Eclipse.
 */
public final class Studio
{
    public static void main(String[] args) throws Exception
    {
        String application = null;
        File workspace = new File(System.getProperty("user.home"), "workspace");
        List<String> rest = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if ("-application".equals(args[i]) && i + 1 < args.length)
                application = args[++i];
            else if ("-data".equals(args[i]) && i + 1 < args.length)
                workspace = new File(args[++i]);
            else
                rest.add(args[i]);
        }
        if (application == null) {
            System.err.println("Usage: studio -application ID [-data WORKSPACE] [ARGS...]");
            System.exit(2);
        }
        Object result = 1;
        try {
            Platform.start(workspace, application);
            result = Platform.run(rest.toArray(new String[0]));
        } finally {
            Platform.stop();
        }
        System.exit(result instanceof Integer ? (Integer) result : 0);
    }
}
