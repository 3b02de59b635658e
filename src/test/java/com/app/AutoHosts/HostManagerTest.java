/*
 * Robolectric tests of the HostManager task chains: download into the cache hosts file, copy over
 * /system/etc/hosts, and revert from hosts.bak. setUp writes OLD into /system/etc/hosts, serves
 * NEW from a LocalServer and records every callback message. tearDown deletes only what setUp
 * created. Each test starts a chain and then polls with await until an expected message appears,
 * because the AsyncTasks deliver their results through the main looper.
 */
package com.app.AutoHosts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.example.webapp.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the chains against a file standing in for the device's /system/etc/hosts (created here as
 * root and removed afterwards) and a hosts file served on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class HostManagerTest {
    /**
     * OLD and NEW differ after their first line, so each assertion can tell which content ended up
     * in which file.
     */
    private static final String OLD = "127.0.0.1 localhost\n# old system file\n";
    private static final String NEW = "127.0.0.1 localhost\n0.0.0.0 ads.example.test\n";
    private final File system = new File("/system/etc/hosts");
    private final List<File> created = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();
    private final List<String> failures = new ArrayList<>();
    private LocalServer server;
    private HostManager manager;
    private File cache;

    @Before
    public void setUp() throws IOException {
        // Collects each missing ancestor of /system/etc, outermost first by inserting at the
        // front, so tearDown can remove them in reverse order.
        for (File f = system.getParentFile(); !f.exists(); f = f.getParentFile()) {
            created.add(0, f);
        }
        // Fails rather than overwrite a hosts file already present on the machine running the
        // tests.
        assertFalse("a real " + system + " is left alone", system.exists());
        system.getParentFile().mkdirs();
        created.add(system);
        write(system, OLD);

        server = new LocalServer();
        manager = HostManager.init(RuntimeEnvironment.getApplication());
        // Success and failure messages go into separate lists; the tests wait on these lists and
        // assert against them.
        manager.setCallBack(new HostManager.MessageCall() {
            @Override
            public void messageCall(String message) {
                messages.add(message);
            }

            @Override
            public void messageCallFail(String message) {
                failures.add(message);
            }
        });
        // Points downloads at the local server, so NEW is what arrives in the cache hosts file.
        manager.hostUrl = server.serve("/hosts", 200, NEW.getBytes(StandardCharsets.UTF_8));
        manager.isEdit = false;
        cache = manager.getWritableCacheDir();
        // Removes leftover cache files so that hosts or hosts.bak from an earlier run cannot
        // affect the result.
        new File(cache, "hosts").delete();
        new File(cache, "hosts.bak").delete();
    }

    @After
    public void tearDown() {
        server.close();
        // Reverse order deletes the hosts file before its directories, because File.delete does
        // nothing to a non-empty directory.
        for (int i = created.size() - 1; i >= 0; i--) {
            created.get(i).delete();
        }
    }

    private static void write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times, 25 ms apart, which is about five seconds. Each round drains the
        // main looper so that queued onPostExecute calls run. The final assert reports the
        // collected failures if the condition never held.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("chain finished; failures: " + failures, done.getAsBoolean());
    }

    @Test
    public void getSetAndRevertHosts() throws Exception {
        // getHosts alone leaves the system file unchanged; it only fills the cache copy and the
        // backup.
        manager.getHosts();
        await(() -> messages.contains("New hosts file downloaded."));
        assertEquals(OLD, read(new File(cache, "hosts.bak")));
        assertEquals(NEW, read(new File(cache, "hosts")));
        assertEquals(OLD, read(system));

        manager.setHosts();
        await(() -> messages.contains("Hosts file updated."));
        assertEquals(NEW, read(system));

        manager.revertHosts();
        // The revert counts as finished only when its message has arrived and hosts.bak is gone.
        // Waiting for both keeps the assertions from racing the rest of the chain.
        await(() -> messages.contains("Hosts file reverted.") && !new File(cache, "hosts.bak").exists());
        assertEquals(OLD, read(system));
        assertTrue(failures.isEmpty());
    }

    @Test
    public void revertWithoutBackupWritesTheLocalhostFile() throws Exception {
        manager.revertHosts();
        await(() -> messages.contains("Hosts file reverted.") && !new File(cache, "hosts.bak").exists());
        // With no backup, the revert writes exactly this line, with no trailing newline.
        assertEquals("127.0.0.1 localhost", read(system));
    }

    @Test
    public void failedDownloadStopsTheChain() throws Exception {
        // An empty URL makes the download fail, so the chain has to stop before any copy.
        manager.hostUrl = "";
        manager.setHosts();
        await(() -> !failures.isEmpty());
        // The extra wait and drain give any later task time to post, so an empty message list
        // shows that nothing after the failure ran.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(messages.isEmpty());
        assertEquals(OLD, read(system));
    }

    @Test
    public void ownEntriesAreLoadedWithoutDownloading() throws Exception {
        // Writes the entry into the cache hosts file. isEdit then makes WebFileDownloader skip the
        // fetch, so this content is what gets copied.
        manager.addEntryToFile("0.0.0.0 own.example.test", "hosts");
        manager.isEdit = true;
        manager.setHosts();
        await(() -> messages.contains("Hosts file updated."));
        assertEquals("0.0.0.0 own.example.test", read(system));
        assertFalse(messages.contains("New hosts file downloaded."));
    }

    @Test
    public void defaultHostsComeFromTheAssets() throws Exception {
        // With null, the bundled assets file hosts/hosts is copied into the cache hosts file. The
        // test asserts right away, so this call completes synchronously.
        manager.loadHostsFromFile(null);
        Context context = RuntimeEnvironment.getApplication();
        try (InputStream asset = context.getAssets().open("hosts/hosts")) {
            assertEquals(new String(asset.readAllBytes(), StandardCharsets.UTF_8), read(new File(cache, "hosts")));
        }
    }

    @Test
    public void failedCopyFromTheAssetsIsReported() {
        // A directory named hosts makes the copy into the cache fail. It is added to created so
        // tearDown removes it, and exactly one failure message must result.
        File blocked = new File(cache, "hosts");
        assertTrue(blocked.mkdir());
        created.add(blocked);
        manager.loadHostsFromFile(null);
        assertEquals(1, failures.size());
    }
}
