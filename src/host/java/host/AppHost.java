package host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import sdkserver.SdkServer;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the SDK server stand-in on 127.0.0.1, points the app's server properties at it and runs the demo
 * app in Robolectric ({@link HostSession}), driven by commands on standard input.
 * Options: [--port N] [--announce] [--image-code] [--update] [--key K] (those of the stand-in).
 */
public class AppHost {

    public static void main(String[] args) throws Exception {
        int port = 8787;
        String key = "demo_game_key_1001";
        List<String> flags = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--port") && i + 1 < args.length) port = Integer.parseInt(args[++i]);
            else if (args[i].equals("--key") && i + 1 < args.length) key = args[++i];
            else if (args[i].matches("--announce|--image-code|--update")) flags.add(args[i]);
            else {
                System.err.println("usage: AppHost [--port N] [--announce] [--image-code] [--update] [--key K]");
                System.exit(2);
            }
        }
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        SdkServer server = SdkServer.start(port, key);
        server.announce = flags.contains("--announce");
        server.imageCode = flags.contains("--image-code");
        server.update = flags.contains("--update");
        // Set before any app class loads: Api reads them in its static initializer.
        System.setProperty("mg.user.domain", server.base());
        System.setProperty("mg.pay.domain", server.base());
        System.out.println("SDK server stand-in on " + server.base());

        int code = 1;
        try {
            Result result = new JUnitCore().run(HostSession.class);
            for (Failure f : result.getFailures()) System.out.println(f.getTrace());
            code = result.wasSuccessful() ? 0 : 1;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        server.stop();
        System.exit(code);
    }
}
