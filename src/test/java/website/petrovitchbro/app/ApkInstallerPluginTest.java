/*
 * Tests ApkInstaller.downloadAndInstall against a local HTTP server that serves a fixed byte
 * string as the update. Each test gets a new server on a free port, with install permission
 * granted. A matching SHA-256 must resolve and open the system installer through a FileProvider
 * content URI that has read permission. A wrong checksum, an empty url or a denied install
 * permission must each reject the call.
 */
package website.petrovitchbro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class ApkInstallerPluginTest extends BridgeCase {

    private static final byte[] APK = "not really an apk".getBytes();
    /**
     * Expected checksum for APK in uppercase hex; it must be changed together with APK, since the
     * first test passes it as the download's checksum and expects success.
     */
    private static final String APK_SHA256 = "1759B044E6F51968E04427A0385E3DA4BF45314A093997EE9E612349E63BDC4F";

    private HttpServer server;
    private String url;

    @Before
    public void serveUpdate() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build url; the
        // backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/update.apk", exchange -> {
            // The declared length equals the body's byte count, so one write completes the
            // response before the exchange is closed.
            exchange.sendResponseHeaders(200, APK.length);
            exchange.getResponseBody().write(APK);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/update.apk";
        // Without this the plugin would reject with install_permission_required before
        // downloading; the last test turns it off again.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Builds the JSON by concatenation with no escaping, which is enough for a local URL and hex
     * checksums.
     */
    private String options(String checksum) {
        return "{\"url\":\"" + url + "\",\"checksumSha256\":\"" + checksum + "\"}";
    }

    @Test
    public void rightChecksumOpensThePackageInstaller() throws Exception {
        assertNotNull(call("ApkInstaller", "downloadAndInstall", options(APK_SHA256)).getResolved());

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("application/vnd.android.package-archive", started.getType());
        // The authority is the app id plus .fileprovider, so the installer reads the APK through a
        // content URI instead of a file path.
        assertTrue(started.getData().toString().startsWith("content://website.petrovitchbro.app.fileprovider/"));
        assertTrue((started.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void wrongChecksumIsRejectedAndLeavesNoApk() throws Exception {
        assertEquals("download_failed",
                call("ApkInstaller", "downloadAndInstall", options("00ff")).getRejected());
        // Besides the rejection code, the staged download in the cache directory must be deleted
        // once its checksum fails.
        assertFalse(new File(activity.getCacheDir(), "petrovitchbro-update.apk").exists());
    }

    @Test
    public void missingUrlOrInstallPermissionIsRejected() throws Exception {
        assertEquals("url is required",
                call("ApkInstaller", "downloadAndInstall", "{\"url\":\"\"}").getRejected());
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        // This call's empty checksum would not match anything, yet the code is
        // install_permission_required, so permission is checked before any download or checksum.
        assertEquals("install_permission_required",
                call("ApkInstaller", "downloadAndInstall", options("")).getRejected());
    }
}
