/*
 * The start: plays the phone for the app. Not part of the app; runs under
 * Robolectric from the test class path.
 *
 *   host.Start [ACTIVITY [EXTRA...]] [STEP...]
 *
 * ACTIVITY  an activity class of the app (e.g. .activity.LoginActivity or its full name), started
 *           as `am start -n` would; without it the app starts from its launcher activity.
 * EXTRA     --es KEY TEXT | --ei KEY INT | --el KEY LONG | --ez KEY true|false
 * STEP      tap ID        taps the view on screen whose id name is ID (or, failing that, whose text
 *                         is ID); a view that takes no tap passes it to the row or view it sits in
 *           type ID TEXT  types TEXT into the text field ID on screen, which takes the focus
 *           scroll ID     drags a finger up over the list or scroll view ID by about a screen
 *           sms ID        types into ID the last code that the server sent to the phone by SMS
 *           back          presses the back key
 *           offline       the phone loses its network (the app's requests fail), until online
 *           wait MS       lets MS milliseconds of the phone's time pass (each other step is
 *                         followed by a second of it)
 *           account PLATFORM KEY=VALUE,...  gives the phone an account of QQ, SINA or WEIXIN for
 *                         sign-in (e.g. account QQ uid=u1,openid=o1,screen_name=Reader)
 * After the start and after each step it prints the foreground activity, the texts on screen of its
 * views with their id names, its dialogs and any new toast, the server calls made (a reply that
 * is not text as its size and type), and writes a PNG of
 * the screen to target/host/ where Robolectric's graphics can draw it.
 */
package host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.net.ServerSocket;

public final class Start {

    /** Separates the arguments in the system property that carries them into the Robolectric sandbox. */
    static final String SEPARATOR = "\u0001";

    public static void main(String[] args) throws Exception {
        System.setProperty("host.args", String.join(SEPARATOR, args));
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        // The app's RequestManager reads bsread.server from its first request on, which can come
        // while the application starts; so the port is chosen here and the server starts on it in
        // the sandbox (Phone), before the first screen.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("host.port", String.valueOf(port));
        System.setProperty("bsread.server", "http://127.0.0.1:" + port);

        Result result = new JUnitCore().run(Phone.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("!! the phone stopped: " + failure.getMessage());
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
