/*
 * Tests module download and sync through SkyscapeModuleManager against the host's module server.
 * Receivers record updated and processed events for each module in order. Module content is then
 * read back through the SkyscapeModuleAPI. The sync tests rewrite the server's section file and
 * manifest timestamp, then call requestModuleContentSync, forced or not. They check when a module
 * is fetched again, replaced, left alone, or reported as failed.
 */
package com.telbeza.skillshub.api.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telbeza.skillshub.api.module.models.Group;
import com.telbeza.skillshub.api.module.models.Module;
import com.telbeza.skillshub.api.module.models.ModuleSection;
import com.telbeza.skillshub.api.module.models.Question;
import com.telbeza.skillshub.api.module.models.SkillItem;
import com.telbeza.skillshub.api.module.models.User;
import com.telbeza.skillshub.api.module.receiver.ModuleListFetchedReceiver;
import com.telbeza.skillshub.api.module.receiver.ModuleProcessedReceiver;
import com.telbeza.skillshub.api.module.receiver.ModuleUpdateReceiver;
import com.telbeza.skillshub.host.Host;
import com.telbeza.skillshub.host.Modules;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModuleDownloadTest {

    private final Host host = new Host();
    /**
     * Receivers registered by a test append their events here, and tests compare the whole list.
     */
    private final List<String> events = new ArrayList<>();

    @Test
    public void moduleListFetchSetsTheUsersGroupsAndModules() {
        new ModuleListFetchedReceiver() {
            @Override
            public void modulelListFetched() {
                events.add("fetched");
            }
        }.registerListener(host.app());
        // Fetches the module list for an anonymous user, forced, and stores the user with their
        // groups and modules.
        SkyscapeModuleManager.autoDownloadModuleList(host.app(), "anonymous", "anonymous", "anonymous", true);
        host.idle();

        assertEquals(Arrays.asList("fetched"), events);
        User user = SkyscapeUserManager.getUser(host.app());
        assertEquals("Nursing Class 2016", user.getGroupInfo().get(0).getGroupName());
        assertEquals(Arrays.asList("SkillsBasics", "SkillsCourse"), ids(user.getModules()));
        // A module's zip location is the server URL followed by /modules/ and the module id with
        // .zip.
        assertEquals(Host.server().url() + "/modules/SkillsCourse.zip", user.getModules().get(1).getModuleZipLocation());
    }

    @Test
    public void everyModuleIsDownloadedExtractedAndServed() {
        listen();
        // Modules.download installs both modules and returns the manager, whose API serves their
        // content.
        SkyscapeModuleAPI api = Modules.download(host).getModuleManager();

        // Each module sends updated before processed true, and SkillsBasics is handled fully
        // before SkillsCourse.
        assertEquals(Arrays.asList("updated SkillsBasics", "processed SkillsBasics true",
                "updated SkillsCourse", "processed SkillsCourse true"), events);
        assertEquals(2, api.getModuleList(null).size());
        assertEquals("Nursing Skills Basics", api.getModule("SkillsBasics").getModuleTitle());
        assertEquals("Course", api.getModule("SkillsCourse").getModuleType());
        // The installed timestamp is the number written in the server manifest.
        assertEquals(20160301L, api.getModuleTimeStamp(null, "SkillsBasics"));
        List<Group> groups = api.getGroupList(null, "SkillsBasics");
        assertEquals(Arrays.asList("SkillsBasics", "SkillsCourse"), ids(groups.get(0).getModules()));
        assertEquals("Wound Care Course", groups.get(0).getModules().get(1).getModuleTitle());
        assertTrue(api.isAllModulesInstalled(null, "SkillsBasics"));
        assertEquals(6, api.getSectionList(null, "SkillsBasics").size());
        List<SkillItem> skills = api.getSkillList(null, "SkillsBasics", 1);
        assertEquals("Hand Hygiene", skills.get(0).getSkillTitle());
        assertTrue(new File(skills.get(0).getSkillLocalUrl().substring("file://".length())).exists());
        List<String> types = new ArrayList<>();
        for (Question question : api.getQuestionList(null, "SkillsBasics", 1, 101)) types.add(question.getTypeId());
        assertEquals(Arrays.asList("1", "2", "3", "4", "5"), types);
    }

    @Test
    public void aNewerZipReplacesWhatTheServiceServes() throws Exception {
        SkyscapeModuleManager manager = Modules.download(host);
        SkyscapeModuleAPI api = manager.getModuleManager();
        assertEquals(6, api.getSectionList(null, "SkillsBasics").size());
        File module = new File(Host.server().modules(), "SkillsBasics");
        Files.write(new File(module, "sections.json").toPath(),
                "[{\"sectionId\": 3, \"sectionTitle\": \"Wound Care\", \"skills\": [101]}]".getBytes());
        Files.write(new File(module, "SkillsBasics.manifest").toPath(), "20160302".getBytes());
        // Index 0 is SkillsBasics, in the order the module list returned.
        Module basics = SkyscapeUserManager.getUser(host.app()).getModules().get(0);
        // Forced sync after the server manifest moved from 20160301 to 20160302. The API taken
        // before the sync must now serve the new single section and timestamp.
        SkyscapeModuleManager.requestModuleContentSync(host.app(), "SkillsBasics",
                basics.getModuleManifestLocation(), basics.getModuleZipLocation(), true);
        host.idle();

        List<ModuleSection> now = api.getSectionList(null, "SkillsBasics");
        assertEquals(1, now.size());
        assertEquals("Wound Care", now.get(0).getSectionTitle());
        assertEquals(20160302L, api.getModuleTimeStamp(null, "SkillsBasics"));
    }

    @Test
    public void aModuleThatIsUpToDateOrUnreachableIsNotDownloadedAgain() throws Exception {
        Modules.download(host);
        listen();
        // Deleting a page that extraction would write shows whether the zip is unpacked again.
        File page = new File(host.app().getFilesDir(), "SkillsBasics/101.html");
        assertTrue(page.delete());
        Module basics = SkyscapeUserManager.getUser(host.app()).getModules().get(0);
        // The manifest is unchanged, so the sync must report success without re-extracting.
        SkyscapeModuleManager.requestModuleContentSync(host.app(), "SkillsBasics",
                basics.getModuleManifestLocation(), basics.getModuleZipLocation(), true);
        host.idle();
        // A manifest URL the server can't serve must end in processed false.
        SkyscapeModuleManager.requestModuleContentSync(host.app(), "SkillsBasics",
                Host.server().url() + "/modules/Missing.manifest", basics.getModuleZipLocation(), true);
        host.idle();
        // A manifest that holds no numeric timestamp, unlike the other ones, is also expected to
        // fail.
        Files.write(new File(Host.server().modules(), "SkillsBasics/SkillsBasics.manifest").toPath(), "v2".getBytes());
        SkyscapeModuleManager.requestModuleContentSync(host.app(), "SkillsBasics",
                basics.getModuleManifestLocation(), basics.getModuleZipLocation(), true);
        host.idle();

        assertEquals(Arrays.asList("processed SkillsBasics true", "processed SkillsBasics false",
                "processed SkillsBasics false"), events);
        // None of the three syncs restored the page, so the zip was never unpacked again.
        assertFalse(page.exists());
    }

    @Test
    public void anUnforcedCheckRunsOnlyOnceTheSyncIntervalHasPassed() {
        Modules.download(host);
        listen();
        Module basics = SkyscapeUserManager.getUser(host.app()).getModules().get(0);
        // An unforced sync right after the download does nothing and sends no events.
        SkyscapeModuleManager.requestModuleContentSync(host.app(), "SkillsBasics",
                basics.getModuleManifestLocation(), basics.getModuleZipLocation(), false);
        host.idle();
        assertEquals(new ArrayList<String>(), events);

        // Moving the stored sync time 31 minutes back is enough for the unforced check to run.
        // With the manifest unchanged, it reports processed true and no update.
        host.app().getSharedPreferences("SyncInterval", 0).edit()
                .putLong("timestamp", System.currentTimeMillis() - 31 * 60 * 1000).commit();
        SkyscapeModuleManager.requestModuleContentSync(host.app(), "SkillsBasics",
                basics.getModuleManifestLocation(), basics.getModuleZipLocation(), false);
        host.idle();
        assertEquals(Arrays.asList("processed SkillsBasics true"), events);
    }

    @Test
    public void aZipSentWithoutItsLengthIsDownloadedWholeAndACutOffOneFails() throws Exception {
        SkyscapeModuleAPI api = Modules.download(host).getModuleManager();
        listen();
        // Raising the manifest to 20160302 makes the next sync download the zip from the local
        // server below.
        Files.write(new File(Host.server().modules(), "SkillsBasics/SkillsBasics.manifest").toPath(), "20160302".getBytes());
        byte[] zip;
        try (InputStream in = new URL(Host.server().url() + "/modules/SkillsBasics.zip").openStream()) {
            zip = in.readAllBytes();
        }
        // A one-element array so the handler lambda, which needs an effectively final variable,
        // can read a length that the test changes later.
        int[] length = {zip.length};
        // Port 0 lets the system pick a free port.
        HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        chunked.createContext("/", exchange -> {
            // A response length of 0 makes HttpServer use chunked encoding, so no Content-Length
            // is sent and the client must read to the end.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(zip, 0, length[0]);
            exchange.close();
        });
        chunked.start();
        try {
            Module basics = SkyscapeUserManager.getUser(host.app()).getModules().get(0);
            String at = "http://127.0.0.1:" + chunked.getAddress().getPort() + "/SkillsBasics.zip";
            SkyscapeModuleManager.requestModuleContentSync(host.app(), "SkillsBasics", basics.getModuleManifestLocation(), at, true);
            host.idle();
            // The whole zip arrived without a declared length, so it was installed with the new
            // timestamp.
            assertEquals(20160302L, api.getModuleTimeStamp(null, "SkillsBasics"));

            Files.write(new File(Host.server().modules(), "SkillsBasics/SkillsBasics.manifest").toPath(), "20160303".getBytes());
            // Raising the manifest again forces another download, but only half the zip is sent.
            // The sync must report processed false with no updated event.
            length[0] = zip.length / 2;
            SkyscapeModuleManager.requestModuleContentSync(host.app(), "SkillsBasics", basics.getModuleManifestLocation(), at, true);
            host.idle();
        } finally {
            // Stops the local server even when an assertion inside the try fails.
            chunked.stop(0);
        }
        assertEquals(Arrays.asList("updated SkillsBasics", "processed SkillsBasics true",
                "processed SkillsBasics false"), events);
    }

    /**
     * Registers the update and processed receivers, which record "updated id" and "processed id
     * success" in arrival order.
     */
    private void listen() {
        new ModuleUpdateReceiver() {
            @Override
            public void moduleContentChanged(String moduleId, Long timestamp) {
                events.add("updated " + moduleId);
            }
        }.registerListener(host.app());
        new ModuleProcessedReceiver() {
            @Override
            public void moduleProcessed(String moduleId, Boolean success) {
                events.add("processed " + moduleId + " " + success);
            }
        }.registerListener(host.app());
    }

    /**
     * Maps modules to their ids in list order for compact comparisons.
     */
    private static List<String> ids(List<Module> modules) {
        List<String> ids = new ArrayList<>();
        for (Module module : modules) ids.add(module.getModuleId());
        return ids;
    }
}
