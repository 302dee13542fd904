/*
 * Checks the customer-service WebViewActivity and FileDownloadActivity under Robolectric.
 * Robolectric records started activities without launching them, so each test builds the activity
 * from the recorded or hand-made intent. Downloads run against a MockWebServer, and waitFor polls
 * the download button's label while idling the main looper until the activity shows the awaited
 * state.
 */
package com.solravex.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solravex.app.kf53.FileDownloadActivity;
import com.solravex.app.kf53.JSAndroid;
import com.solravex.app.kf53.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

/** The customer-service page and its file downloads. */
@RunWith(RobolectricTestRunner.class)
public class CustomServiceTest {

    @Test
    public void customServerPageHasItsBridgeAndOpensDownloads() {
        Harness h = new Harness().start();
        // The page opens through the BACK channel; the intent the app started is then built into
        // the activity by hand.
        h.callOn(Harness.BACK, "f2n_go_custom_server_activity", new HashMap<>());
        Intent intent = shadowOf(h.app).getNextStartedActivity();
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView page = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ShadowWebView shadow = shadowOf(page);
        assertEquals(activity.getString(R.string.custom_server_url), shadow.getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());

        // The bridge registered as "android" is the object the page's scripts call; what writeData
        // stores, giveInformation returns.
        JSAndroid bridge = (JSAndroid) shadow.getJavascriptInterface("android");
        bridge.writeData("ticket-7");
        assertEquals("ticket-7", bridge.giveInformation(""));

        // A download offer becomes a FileDownloadActivity intent; the file name comes from the
        // content disposition, not from the URL path.
        shadow.getDownloadListener().onDownloadStart("https://example.com/f?id=3", "ua",
                "attachment; filename=\"report.pdf\"", "application/pdf", 2048);
        Intent download = shadowOf(h.app).getNextStartedActivity();
        assertEquals(FileDownloadActivity.class.getName(), download.getComponent().getClassName());
        assertEquals("https://example.com/f?id=3", download.getStringExtra("file_url"));
        assertEquals("report.pdf", download.getStringExtra("file_name"));
        assertEquals(2048, download.getLongExtra("file_size", 0));

        // openAndroid finishes the page.
        bridge.openAndroid("");
        assertTrue(activity.isFinishing());
    }

    private static FileDownloadActivity open(String url, String name, long size) {
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("file_url", url).putExtra("file_name", name).putExtra("file_size", size);
        // setClass gives the intent the component a started intent would carry.
        intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), FileDownloadActivity.class);
        return Robolectric.buildActivity(FileDownloadActivity.class, intent).setup().get();
    }

    /**
     * Waits at most about five seconds, 500 rounds of 10 ms, idling the main looper each round so
     * the download's posted UI updates run; returns the button whether or not the label arrived,
     * so callers assert its text.
     */
    private static Button waitFor(FileDownloadActivity activity, String until) throws InterruptedException {
        Button btn = activity.findViewById(R.id.btn);
        for (int i = 0; i < 500 && !until.contentEquals(btn.getText()); i++) {
            Thread.sleep(10);
            Harness.idle();
        }
        return btn;
    }

    @Test
    public void downloadShowsProgressThenOpensTheFileThroughTheProvider() throws Exception {
        byte[] body = new byte[50_000];
        // The last byte is 7, so a short or zero-filled file would not match the body.
        body[49_999] = 7;
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(new Buffer().write(body)));
        server.start();
        Harness h = new Harness();
        // With the storage permission granted first, the tap starts the download directly.
        shadowOf(h.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FileDownloadActivity activity = open(server.url("/files/1").toString(), "Report.PDF", body.length);
        activity.findViewById(R.id.btn).performClick();
        // 打开 is the label once the file is complete; the state text and a full progress bar are
        // checked with it.
        Button btn = waitFor(activity, "打开");
        assertEquals("打开", btn.getText().toString());
        assertTrue(btn.isEnabled());
        assertEquals("已下载", ((TextView) activity.findViewById(R.id.tv_state)).getText().toString());
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progress_bar)).getProgress());
        server.shutdown();

        // Tapping the finished button views the file: the type is what ContentUtil maps "pdf" to,
        // the suffix getFileTypeSurifx lowercases from "Report.PDF"; the data is a content URI of
        // the app's file provider with read access granted, and reading it yields the downloaded
        // bytes.
        btn.performClick();
        Intent view = shadowOf(h.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("com.solravex.app.fileprovider", view.getData().getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = h.app.getContentResolver().openInputStream(view.getData())) {
            assertArrayEquals(body, in.readAllBytes());
        }

        // Opened again, the finished file needs no new download.
        assertEquals("打开", ((TextView) open("http://unused/", "Report.PDF", body.length).findViewById(R.id.btn)).getText().toString());
    }

    @Test
    public void failedDownloadOffersRetryAndEscapingNameIsDisabled() throws Exception {
        MockWebServer server = new MockWebServer();
        // The connection drops during the body, so only part of the 10,000 bytes arrives.
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[10_000])).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        server.start();
        FileDownloadActivity activity = open(server.url("/x").toString(), "notes.txt", 10_000);
        // This activity has no storage permission, so the tap asks for it and nothing downloads
        // until the result comes back granted.
        activity.findViewById(R.id.btn).performClick();
        // Without the storage permission the tap asks for it; the download starts once it is granted.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(0x101, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Button btn = waitFor(activity, "重新下载");
        assertEquals("重新下载", btn.getText().toString());
        assertTrue(btn.isEnabled());
        assertEquals("文件下载失败，请检查网络", ((TextView) activity.findViewById(R.id.tv_state)).getText().toString());
        // No partial notes.txt stays in FileReceive under the external cache directory after the
        // failure.
        assertFalse(new File(activity.getExternalCacheDir(), "FileReceive/notes.txt").exists());
        server.shutdown();

        // An error status fails too, and its body is not kept as the file.
        server = new MockWebServer();
        // A 404 carrying 10,000 bytes, the expected size, still ends in the retry label and leaves
        // no gone.txt.
        server.enqueue(new MockResponse().setResponseCode(404).setBody(new Buffer().write(new byte[10_000])));
        server.start();
        // This time the permission is granted first, so the tap downloads without asking.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FileDownloadActivity missing = open(server.url("/y").toString(), "gone.txt", 10_000);
        missing.findViewById(R.id.btn).performClick();
        assertEquals("重新下载", waitFor(missing, "重新下载").getText().toString());
        assertFalse(new File(missing.getExternalCacheDir(), "FileReceive/gone.txt").exists());
        server.shutdown();

        // A name with ../ would leave FileReceive, so its button is disabled.
        Button escaping = open("http://unused/", "../notes.txt", 10).findViewById(R.id.btn);
        assertFalse(escaping.isEnabled());
    }
}
