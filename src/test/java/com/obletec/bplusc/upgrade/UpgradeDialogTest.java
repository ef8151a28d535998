/*
 * Drives UpgradeDialog through downloading an upgrade package from PlatformServer, which serves a
 * temporary folder. The setup writes 300 KiB of seeded random bytes as client.apk, points
 * platformUrl at the server, registers free space and resets the static currentStatus. The
 * teardown cancels the download task and deletes the downloaded file. Tests open the dialog with
 * start(), press its popup button with click(), and use waitFor() to pump the main looper until
 * the install intent or the failure popup appears. acks() reads the InstallSoftAck answers that
 * the app logs.
 */
package com.obletec.bplusc.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elbeto.client.R;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.database.entity.DownloadInfo;
import com.obletec.bplusc.reader.listeningbook.ListeningBookManager;
import com.obletec.bplusc.util.StorageUtil;
import com.obletec.bplusc.util.UrlConstants;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import stubs.PlatformServer;

/**
 * Starts UpgradeDialog with a package URL of the platform stand-in and clicks its buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeDialogTest {

    /**
     * 300 * 1024 = 307200 bytes. This is the downloadedSize the ack reports, and 307200 / 1048576
     * ≈ 0.29 shows as "0.3M".
     */
    private final byte[] upgradePackage = new byte[300 * 1024];
    private File served;
    private HttpServer server;
    private String filesUrl;
    private ActivityController<UpgradeDialog> controller;

    @Before
    public void serve() throws Exception {
        // A fixed seed gives the same bytes on every run, so the byte-for-byte comparison of the
        // downloaded file is repeatable.
        new Random(1).nextBytes(upgradePackage);
        served = Files.createTempDirectory("served").toFile();
        Files.write(new File(served, "client.apk").toPath(), upgradePackage);
        server = PlatformServer.start(0, served.getPath());
        UrlConstants.platformUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        filesUrl = UrlConstants.platformUrl + "files/";
        // Called only to create the storage folders before the free space of the storage root is
        // registered.
        StorageUtil.getBooksDir();
        // Registers ample free space. The failure test lowers it to a single block to trigger the
        // space check.
        ShadowStatFs.registerStats(StorageUtil.getStorageRoot(), 1000, 1000, 1000);
        // currentStatus is static and survives between tests, so each test starts from idle.
        UpgradeDialog.currentStatus = UpgradeDialog.STATUS_IDLE;
    }

    @After
    public void stop() {
        // Stops any download still running, so it does not outlive the test and write into the
        // next test's files.
        controller.get().resetDownloadTask();
        controller.destroy();
        server.stop(0);
        new File(StorageUtil.getStorageRoot(), "client.apk").delete();
    }

    @Test
    public void confirmStartsTheDownloadRefreshesTheShelfAndClosesThePopup() throws Exception {
        // The shelf is set up first so the dialog has a list to refresh. Its ListView is the first
        // child of the content view.
        ActivityController<LocalMainActivity> shelf = Robolectric.buildActivity(LocalMainActivity.class).setup();
        ListView books = (ListView) ((ViewGroup) shelf.get().findViewById(android.R.id.content)).getChildAt(0);
        int shown = books.getCount();
        File book = new File(StorageUtil.getBooksDir(), "upgrade-test.txt");
        book.createNewFile();
        try {
            // false means the shelf is not finished when the installer opens. The test that passes
            // true checks that case.
            UpgradeDialog dialog = start(filesUrl + "client.apk", false);
            click(UpgradeDialog.activePopup);
            assertFalse(UpgradeDialog.activePopup.isShowing());
            assertSame(dialog.progressBar, ShadowDialog.getLatestDialog().findViewById(R.id.progress_bar));
            // The count grows by one, the file created after the shelf was first listed, which
            // shows the confirm click reloads the shelf.
            assertEquals(shown + 1, books.getCount());
            // Waits for the download to finish so the teardown does not race it.
            waitFor(() -> installer(dialog) != null);
        } finally {
            book.delete();
            shelf.destroy();
        }
    }

    @Test
    public void confirmWithoutNetworkOnlyShowsTheHint() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the click only shows a toast: the popup stays up, no progress
        // dialog is made, and the status stays idle.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        UpgradeDialog dialog = start(filesUrl + "client.apk", false);
        click(UpgradeDialog.activePopup);
        assertEquals(dialog.getString(R.string.network_error_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(UpgradeDialog.activePopup.isShowing());
        assertNull(dialog.progressBar);
        assertEquals(UpgradeDialog.STATUS_IDLE, UpgradeDialog.currentStatus);
    }

    @Test
    public void progressBroadcastSetsTheBarAndTheTexts() {
        UpgradeDialog dialog = start(filesUrl + "client.apk", false);
        // Dialog 1 is the progress dialog whose bar and texts the broadcast updates.
        dialog.showDialog(1);
        DownloadInfo info = new DownloadInfo();
        info.status = 2;
        // 1572864 bytes is 1.5 MiB of 6291456 = 6.0 MiB. The bar therefore reads 1572864 * 100 /
        // 6291456 = 25, and the texts read "1.5M/6.0M   " and "25%". totalSize is a string, while
        // downloadedSize is a number.
        info.downloadedSize = 1572864;
        info.totalSize = "6291456";
        broadcast(info);
        assertEquals(25, dialog.progressBar.getProgress());
        assertEquals("1.5M/6.0M   ", dialog.sizeText.getText().toString());
        assertEquals("25%", dialog.percentText.getText().toString());
    }

    @Test
    public void finishedDownloadOpensTheInstallerAcksAndClosesTheShelf() throws Exception {
        ActivityController<LocalMainActivity> shelf = Robolectric.buildActivity(LocalMainActivity.class).setup();
        // true asks the dialog to finish the shelf once the installer opens, which isFinishing
        // checks below.
        UpgradeDialog dialog = start(filesUrl + "client.apk", true);
        click(UpgradeDialog.activePopup);
        waitFor(() -> installer(dialog) != null);

        Intent install = installer(dialog);
        File apk = new File(install.getData().getPath());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is saved in the storage root under the last segment of its URL.
        assertEquals(new File(StorageUtil.getStorageRoot(), "client.apk"), apk);
        assertArrayEquals(upgradePackage, Files.readAllBytes(apk.toPath()));
        assertEquals("100%", dialog.percentText.getText().toString());
        // 307200 bytes shows as 0.3M of 0.3M, with the same trailing spaces as during progress.
        assertEquals("0.3M/0.3M   ", dialog.sizeText.getText().toString());
        assertTrue(shelf.get().isFinishing());
        assertEquals(UpgradeDialog.STATUS_IDLE, UpgradeDialog.currentStatus);

        // The ack reaches the log asynchronously, so it is awaited separately from the installer.
        waitFor(() -> !acks().isEmpty());
        String ack = acks().get(0);
        // ackType 1 with result 0 and statusCode 0 is the successful case. The start and finish
        // times vary, so \d+ matches them.
        assertTrue(ack, ack.matches("InstallSoftAck \\{ackType=1, clientVersion=1.0, downloadedSize=307200, "
                + "finishTime=\\d+, result=0, startTime=\\d+, statusCode=0}"));
        shelf.destroy();
    }

    @Test
    public void failuresRemoveTheProgressAndThePartialFileAndShowTheFailurePopup() throws Exception {
        // The server answers an HTTP error: status 8.
        fails(filesUrl + "missing.apk", "errorCode=2");

        // Too little free space: status 6.
        ShadowStatFs.registerStats(StorageUtil.getStorageRoot(), 1000, 1, 1);
        // With a single free block the space check fails. The ack carries statusCode=2 and a toast
        // shows no_free_space_alert.
        UpgradeDialog dialog = fails(filesUrl + "client.apk", "statusCode=2");
        assertEquals(dialog.getString(R.string.no_free_space_alert), ShadowToast.getTextOfLatestToast());

        // The server can't be reached: status 4.
        ServerSocket closed = new ServerSocket(0);
        // The port is bound and then closed at once, so nothing listens there and the connection
        // is refused.
        closed.close();
        fails("http://127.0.0.1:" + closed.getLocalPort() + "/files/client.apk", "errorCode=99");

        // A transfer broken off before its length: status 4.
        ServerSocket broken = new ServerSocket(0);
        // Reads one request and answers with a Content-Length of 100 but only 10 body bytes, then
        // closes, so the download ends before its stated length.
        new Thread(() -> {
            try (Socket socket = broken.accept()) {
                socket.getInputStream().read(new byte[1024]);
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n0123456789".getBytes());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }).start();
        fails("http://127.0.0.1:" + broken.getLocalPort() + "/client.apk", "errorCode=99");
        // Closed only after fails() returns, by which point the failure popup has already been
        // waited for.
        broken.close();
    }

    @Test
    public void retryDownloadsAgain() throws Exception {
        // late.apk is absent at first, so the first try fails with errorCode=2. The file is
        // written before the retry button is pressed.
        UpgradeDialog dialog = fails(filesUrl + "late.apk", "errorCode=2");
        Files.write(new File(served, "late.apk").toPath(), upgradePackage);
        // The latest dialog is the failure popup left by fails(), and its button starts the
        // download again.
        click(ShadowDialog.getLatestDialog());
        waitFor(() -> installer(dialog) != null);
        File apk = new File(installer(dialog).getData().getPath());
        assertArrayEquals(upgradePackage, Files.readAllBytes(apk.toPath()));
        apk.delete();
    }

    @Test
    public void upgradeStopsThePlayingAudiobook() throws Exception {
        MediaPlayer player = new MediaPlayer();
        // Puts the player into the manager's private field by reflection so that the upgrade has a
        // player to stop. The finally block clears the field so later tests see no player.
        Field playerField = ListeningBookManager.class.getDeclaredField("player");
        playerField.setAccessible(true);
        playerField.set(ListeningBookManager.getInstance(), player);
        try {
            UpgradeDialog dialog = start(filesUrl + "client.apk", false);
            click(UpgradeDialog.activePopup);
            assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());
            assertFalse(UpgradeDialog.activePopup.isShowing());
            assertSame(dialog.progressBar, ShadowDialog.getLatestDialog().findViewById(R.id.progress_bar));
            waitFor(() -> installer(dialog) != null);
        } finally {
            playerField.set(ListeningBookManager.getInstance(), null);
        }
    }

    /**
     * Starts a download of url that is to fail, with a partial file of an earlier try in its place;
     * the stand-in is to receive an InstallSoftAck with the failure's code.
     */
    private UpgradeDialog fails(String url, String ackCode) throws Exception {
        // fails() can run several times in one test, so it destroys the previous dialog and resets
        // the static status before the new dialog can download.
        if (controller != null) {
            controller.destroy();
        }
        UpgradeDialog.currentStatus = UpgradeDialog.STATUS_IDLE;
        UpgradeDialog dialog = start(url, false);
        // A file named after the URL's last segment stands for a partial earlier download, and it
        // must be gone after the failure.
        File partial = new File(StorageUtil.getStorageRoot(), url.substring(url.lastIndexOf('/') + 1));
        partial.createNewFile();
        // The number of acks logged so far; the new ack is the first one past this index.
        int acks = acks().size();
        click(UpgradeDialog.activePopup);
        Dialog progress = ShadowDialog.getLatestDialog();
        // Pumps the looper until the failure popup replaces the progress dialog as the latest
        // dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != progress);
        Dialog failure = ShadowDialog.getLatestDialog();
        // Robolectric's removeDialog forgets the dialog without dismissing it (a device also
        // dismisses it), so the check is that dialog 1 is gone.
        assertNull(shadowOf(dialog).getDialogById(1));
        assertTrue(failure.isShowing());
        assertEquals(dialog.getString(R.string.upgrade_failed),
                ((TextView) failure.findViewById(R.id.popup_message)).getText().toString());
        assertFalse(partial.exists());
        waitFor(() -> acks().size() > acks);
        String ack = acks().get(acks);
        assertTrue(ack, ack.contains(ackCode));
        return dialog;
    }

    /**
     * setup() runs create, start and resume, so the confirm popup is showing when this returns.
     * The controller is kept for the teardown and for fails().
     */
    private UpgradeDialog start(String packageUrl, boolean notifyMainActivity) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpgradeDialog.class)
                .putExtra("packageUrl", packageUrl).putExtra("notifyMainActivity", notifyMainActivity);
        controller = Robolectric.buildActivity(UpgradeDialog.class, intent).setup();
        return controller.get();
    }

    private static void click(Dialog popup) {
        // The confirm popup and the failure popup both put their action on popup_button.
        popup.findViewById(R.id.popup_button).performClick();
    }

    private static void broadcast(DownloadInfo info) {
        // The action is "CLIENT_UPDATE_BROADCAST" followed by the package name. Idling the main
        // looper runs the receiver before the asserts.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("CLIENT_UPDATE_BROADCASTcom.elbeto.client")
                .setPackage("com.elbeto.client").putExtra("downloadData", info));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The stand-in's answers to InstallSoftAck requests, as the app logs them.
     */
    private static List<String> acks() {
        List<String> acks = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("InstallSoftAck")) {
            // Only lines that start with "InstallSoftAck {" count; other messages under the same
            // tag are skipped.
            if (item.msg.startsWith("InstallSoftAck {")) {
                acks.add(item.msg);
            }
        }
        return acks;
    }

    private static Intent installer(UpgradeDialog dialog) {
        // peek leaves the intent queued, so repeated calls see the same intent. It returns null
        // until an activity is started.
        return shadowOf(dialog).peekNextStartedActivity();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Checks up to 1000 times, 10 ms apart, for about ten seconds in all, idling the main
        // looper each time so results posted there are delivered. The final assert fails if the
        // condition never held.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
