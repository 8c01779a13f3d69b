package host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import sdkserver.SdkServer;

/**
 * Starts the SDK server stand-in on 127.0.0.1, points the app's server properties at it and runs the demo
 * app in Robolectric ({@link HostSession}), driven by commands on standard input.
 * Options: [--port N] [--announce] [--image-code] [--update] [--key K] (those of the stand-in).
 */
public class AppHost {

    public static void main(String[] args) throws Exception {
        int port = 8787;
        String key = "demo_game_key_1001";
        boolean announce = false, imageCode = false, update = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[++i]); break;
                case "--key": key = args[++i]; break;
                case "--announce": announce = true; break;
                case "--image-code": imageCode = true; break;
                case "--update": update = true; break;
                default:
                    System.err.println("usage: AppHost [--port N] [--announce] [--image-code] [--update] [--key K]");
                    System.exit(2);
            }
        }
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        SdkServer server = SdkServer.start(port, key);
        server.announce = announce;
        server.imageCode = imageCode;
        server.update = update;
        // Set before any app class loads: Api reads them in its static initializer.
        System.setProperty("mg.user.domain", server.base());
        System.setProperty("mg.pay.domain", server.base());
        System.out.println("SDK server stand-in on " + server.base());

        Result result = new JUnitCore().run(HostSession.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
