/*
 * Downloads an APK from a caller-supplied URL into the app cache, optionally checks its SHA-256,
 * and hands it to the system package installer. downloadAndInstall checks the input and the
 * install permission on the calling thread. It then runs downloadApk on a new background thread
 * and switches to the UI thread for installApk. Each call ends in exactly one of resolve,
 * install_failed or download_failed. Every download uses the same cache file name, so overlapping
 * calls write to one file.
 */
package website.petrovitchbro.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

@CapacitorPlugin(name = "ApkInstaller")
public class ApkInstallerPlugin extends Plugin {

    /**
     * Fixed name inside the cache directory; each download deletes this file and writes it again.
     */
    private static final String APK_NAME = "petrovitchbro-update.apk";

    @PluginMethod
    public void downloadAndInstall(PluginCall call) {
        String url = call.getString("url");
        // Optional; when null or empty, the download is saved without any hash check.
        String sha256 = call.getString("checksumSha256");
        if (url == null || url.isEmpty()) {
            call.reject("url is required");
            return;
        }

        // From Android 8.0, an app needs the user-granted permission to install unknown apps;
        // rejecting here avoids downloading a file that could not be installed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!getContext().getPackageManager().canRequestPackageInstalls()) {
                call.reject("install_permission_required");
                return;
            }
        }

        // Network I/O cannot run on the main thread, so the download runs on a plain thread, and
        // that thread rejects the call directly if the download fails.
        new Thread(() -> {
            try {
                File apk = downloadApk(url, sha256);
                // The installer activity is started on the UI thread; the call resolves once
                // startActivity returns, not when the install completes.
                getActivity().runOnUiThread(() -> {
                    try {
                        installApk(apk);
                        call.resolve();
                    } catch (Exception e) {
                        call.reject("install_failed", e);
                    }
                });
            } catch (Exception e) {
                call.reject("download_failed", e);
            }
        }).start();
    }

    private File downloadApk(String urlStr, String expectedSha256) throws Exception {
        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Timeouts are in milliseconds: 30 s to connect and 120 s between reads.
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(120000);
        conn.setInstanceFollowRedirects(true);

        File cacheDir = getContext().getCacheDir();
        File apkFile = new File(cacheDir, APK_NAME);
        // Clears any earlier download so a failed new download never leaves an old APK under this
        // name.
        if (apkFile.exists()) {
            apkFile.delete();
        }

        // digest stays null when no checksum was given, which turns off hashing in the copy loop
        // and the comparison below.
        MessageDigest digest = null;
        if (expectedSha256 != null && !expectedSha256.isEmpty()) {
            digest = MessageDigest.getInstance("SHA-256");
        }

        // Streams the body in 8 KiB chunks, writing and hashing the same bytes so the hash matches
        // the file on disk.
        try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(apkFile)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                if (digest != null) {
                    digest.update(buf, 0, n);
                }
            }
        } finally {
            // The connection is disconnected even when the copy throws, after try-with-resources
            // has closed both streams.
            conn.disconnect();
        }

        if (digest != null) {
            String actual = bytesToHex(digest.digest());
            // bytesToHex yields lowercase, so the comparison ignores case and trims the expected
            // value; for example " AB12…" matches "ab12…".
            if (!actual.equalsIgnoreCase(expectedSha256.trim())) {
                // The mismatched file is removed before throwing; the SecurityException reaches
                // the caller as download_failed.
                apkFile.delete();
                throw new SecurityException("checksum_mismatch");
            }
        }

        return apkFile;
    }

    private void installApk(File apk) {
        // The file is shared through a FileProvider whose authority is the package name plus
        // ".fileprovider". That provider must exist and cover the cache directory, or
        // getUriForFile throws and the call is rejected with install_failed.
        Uri uri = FileProvider.getUriForFile(
                getContext(),
                getContext().getPackageName() + ".fileprovider",
                apk
        );
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The read grant lets the installer open the content URI, which it could not read
        // otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        getActivity().startActivity(intent);
    }

    /**
     * Each byte becomes two lowercase hex digits; %02x formats a byte as unsigned, so -1 becomes
     * "ff" and 10 becomes "0a".
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
