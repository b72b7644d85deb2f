/*
 * Runs the app's MainActivity under Robolectric against a local HTTPS server process. That process
 * is started once for the whole class and answers each request with whatever JSON serve last wrote
 * to target/test-contacts.json. Each test writes the body it wants and launches the screen. It
 * then lets the fetch's answer reach the main looper through idleUntil or deliver, and asserts on
 * the banner, the footer, the started intents and the toasts. The process and the file are shared
 * by all tests, so a test must write its body before it launches or fetches.
 */
package com.example.skmofficial;

import static com.example.skmofficial.MainActivityTest.idleUntil;
import static com.example.skmofficial.MainActivityTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The contacts fetch and the three buttons, against stubs/ContactsApi.java started on 127.0.0.1:443 for this class. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    /**
     * A relative path, resolved against the working directory. The server process starts in the
     * same directory, so both sides name the same file.
     */
    private static final Path CONTACTS = Path.of("target/test-contacts.json");
    private static final String WAIT = "ခနစောင့်ပါ...";
    /**
     * Set in startStandIn and destroyed in stopStandIn; it is static so one process serves every
     * test of the class.
     */
    private static Process standIn;

    @BeforeClass
    public static void startStandIn() throws Exception {
        // Written before the server starts, so the file exists by the first request;
        // Files.readAllBytes in the server's handler would throw on a missing file.
        serve("{\"contacts\": []}");
        // Starts a second JVM from this JVM's java.home, running the source file directly. Its
        // three arguments are the contacts path, the trust store path and that store's password,
        // so the test's trust store also serves as the server's key store. Both system properties
        // must be set, since ProcessBuilder rejects a null argument.
        standIn = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/ContactsApi.java", CONTACTS.toString(), System.getProperty("javax.net.ssl.trustStore"),
                System.getProperty("javax.net.ssl.trustStorePassword")).inheritIO().start();
        // Polls up to 300 times at 100 ms, about 30 seconds, and gives up early if the process has
        // exited.
        for (int i = 0; i < 300 && standIn.isAlive(); i++) {
            // A completed TCP connect means the port is listening; the socket is closed again at
            // once.
            try (Socket socket = new Socket("127.0.0.1", 443)) {
                return;
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("the contacts stand-in did not start");
    }

    @AfterClass
    public static void stopStandIn() {
        standIn.destroy();
    }

    private static void serve(String json) throws Exception {
        // Overwrites the file; the server rereads it on every request, so the next fetch sees this
        // body.
        Files.writeString(CONTACTS, json);
    }

    /**
     * For suffix "2" this gives viberno "092", viber "chan2", telegram "bot2" and text "banner 2".
     * Nothing is escaped, so the arguments must not contain quotes.
     */
    private static String entry(String facebook, String suffix) {
        return "{\"facebook\": \"" + facebook + "\", \"viber\": \"chan" + suffix + "\", \"viberno\": \"09" + suffix
                + "\", \"telegram\": \"bot" + suffix + "\", \"text\": \"banner " + suffix + "\"}";
    }

    /** Launches with two entries for this app and, between them, one for another package; waits for the fetch. */
    private static MainActivity launchWithContacts() throws Exception {
        // Entries 1 and 2 belong to com.allelin.skmofficial and entry 3 to another package. The
        // tests expect "banner 2", which is the last matching entry rather than the last entry
        // overall.
        serve("{\"contacts\": [" + entry("com.allelin.skmofficial", "1") + ", "
                + entry("com.allelin.skmofficial", "2") + ", " + entry("com.example.other", "3") + "]}");
        MainActivity activity = launch();
        assertTrue(idleUntil(() -> activity.textbanner.length() > 0));
        return activity;
    }

    private static void install(String... packageNames) {
        Context context = RuntimeEnvironment.getApplication();
        for (String packageName : packageNames) {
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            shadowOf(context.getPackageManager()).installPackage(info);
        }
    }

    /** Waits, without running the main looper, until Volley posts its answer there, then runs it. */
    private static void deliver() throws InterruptedException {
        // Sleeps while the main looper has nothing queued and fails after five seconds, then runs
        // what Volley posted. A condition wait would not work here, because the banner already
        // holds text before a refetch.
        for (long end = System.currentTimeMillis() + 5000; shadowOf(Looper.getMainLooper()).isIdle(); Thread.sleep(20)) {
            assertTrue(System.currentTimeMillis() < end);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the button and returns what it opened, or null. */
    private static Intent click(MainActivity activity, int button) {
        // Clears any intent left by an earlier click, so null really means this click started
        // nothing.
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(button).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void lastMatchingEntryFillsScreen_bodyWithoutContactsKeepsIt() throws Exception {
        MainActivity activity = launchWithContacts();
        TextView banner = activity.findViewById(R.id.textbanner);
        TextView footer = activity.findViewById(R.id.vbphonenumber);
        assertEquals("banner 2", banner.getText().toString());
        assertEquals("092", footer.getText().toString());

        // A body with no contacts key; the refetch must leave the texts from entry 2 in place.
        serve("{\"other\": []}");
        activity.getDataApi();
        deliver();
        assertEquals("banner 2", banner.getText().toString());
        assertEquals("092", footer.getText().toString());

        // The other version's screen, on the same body without contacts.
        com.allelin.skmofficial.MainActivity other =
                Robolectric.buildActivity(com.allelin.skmofficial.MainActivity.class).setup().get();
        // This screen is built directly rather than through launch; after the same body without
        // contacts, its banner stays empty.
        other.getDataApi();
        deliver();
        assertEquals("", ((TextView) other.findViewById(R.id.textbanner)).getText().toString());
    }

    @Test
    public void installedAppsOpenWithFetchedValues() throws Exception {
        // Registered before launch so the app finds both packages installed.
        install("com.viber.voip", "org.telegram.messenger");
        MainActivity activity = launchWithContacts();

        // Each button builds its URI from entry 2's values and is followed by the WAIT toast.
        assertEquals("viber://add?number=092", click(activity, R.id.viber).getDataString());
        assertEquals(WAIT, ShadowToast.getTextOfLatestToast());
        assertEquals("https://t.me/bot2", click(activity, R.id.telegram).getDataString());
        assertEquals(WAIT, ShadowToast.getTextOfLatestToast());
        Intent direct = click(activity, R.id.directViber);
        assertEquals(Intent.ACTION_VIEW, direct.getAction());
        assertEquals("viber://pa?chatURI=chan2&text=Hi", direct.getDataString());
        assertEquals(WAIT, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingAppsOnlyToast() throws Exception {
        // Nothing is installed, so each click starts nothing and shows its own toast text.
        MainActivity activity = launch();

        assertNull(click(activity, R.id.viber));
        assertEquals("ဘိုက်ဘာမရှိပါ", ShadowToast.getTextOfLatestToast());
        assertNull(click(activity, R.id.telegram));
        assertEquals("တယ်လီဂရမ်မရှိပါ", ShadowToast.getTextOfLatestToast());
        assertNull(click(activity, R.id.directViber));
        assertEquals("Viberမရှိပါ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineButtonsOnlyToast() throws Exception {
        install("com.viber.voip", "org.telegram.messenger");
        MainActivity activity = launch();
        // A null active network makes the device look offline, so the installed apps are not
        // opened.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        for (int button : new int[] {R.id.viber, R.id.telegram, R.id.directViber}) {
            // Every click shows the same text, so the reset keeps an earlier click's toast from
            // satisfying the check.
            ShadowToast.reset();
            assertNull(click(activity, button));
            assertEquals("\u200cအင်တာနက်ဖွင့်ပြီးမှနှိပ်ပါ", ShadowToast.getTextOfLatestToast());
        }
    }
}
