/*
 * Runs module-file handling under Robolectric against the app's real files directory: parsing a
 * module list into the stored user, reading a manifest from a module zip and unzipping it, and
 * percent-escaping addresses.
 */
package com.telbeza.skillshub.runtime.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.telbeza.skillshub.api.module.SkyscapeUserManager;
import com.telbeza.skillshub.api.module.models.Module;
import com.telbeza.skillshub.api.module.models.User;
import com.telbeza.skillshub.runtime.module.dataprovider.GroupDataProvider;
import com.telbeza.skillshub.runtime.module.utils.StringUtils;
import com.telbeza.skillshub.runtime.module.utils.ZipUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ModuleFilesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final File files = context.getFilesDir();

    @Test
    public void theModuleListGivesTheUserEveryGroupsModulesInOrderWithTheirInstalledDetails() throws Exception {
        // Only module B gets installed details, so its title and timestamp must come from
        // B/module.json.
        new File(files, "B").mkdirs();
        Files.write(new File(files, "B/module.json").toPath(), "{\"title\": \"Second\", \"timestamp\": 2016}".getBytes());
        File list = write("modules.json", "{\"data\": {\"FirstName\": \"Ada\", \"LastName\": null, \"AccuntCreatedOn\": 2016, \"GroupInfo\": {"
                + "\"g1\": {\"GroupID\": 1, \"GroupName\": \"One\", \"ModuleID\": {\"A\": [\"http://h/A.manifest\", \"http://h/A.zip\"]}},"
                + "\"g2\": {\"GroupID\": 2, \"GroupName\": \"Two\", \"ModuleID\": {\"B\": [\"http://h/B.manifest\", \"http://h/B.zip\"]}}}}}");

        // Parsing stores the user, which getUser then reads back.
        GroupDataProvider.parseModuleListToSetUser(context, list.getPath(), "0", "0");

        User user = SkyscapeUserManager.getUser(context);
        assertEquals(2, user.getGroupInfo().size());
        // Modules from all groups are flattened in group order, g1's A first; the zip location is
        // the second element of each module's address array.
        assertEquals("A", user.getModules().get(0).getModuleId());
        assertEquals("http://h/A.zip", user.getModules().get(0).getModuleZipLocation());
        Module second = user.getModules().get(1);
        assertEquals("Second", second.getModuleTitle());
        // The timestamp is read from module.json as a long.
        assertEquals(2016L, second.getModuleTimeStamp());
    }

    @Test
    public void extractionKeepsEntriesInsideTheStoreAndTheManifestIsReadFromTheZip() throws Exception {
        assertEquals(Long.valueOf(0), ZipUtils.readZipManifest(context, "M", "M/M.manifest"));
        File zip = new File(files, "M.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("M/M.manifest"));
            // The trailing newline is tolerated: "42\n" reads as 42.
            out.write("42\n".getBytes());
            out.putNextEntry(new ZipEntry("M/page.html"));
            out.write("<p>".getBytes());
        }
        assertEquals(Long.valueOf(42), ZipUtils.readZipManifest(context, "M", "M/M.manifest"));
        assertNull(ZipUtils.readZipManifest(context, "M", "M/other.manifest"));
        assertTrue(ZipUtils.unzip(context, zip.getPath(), files.getPath()));
        assertTrue(new File(files, "M/page.html").exists());

        // Rewrites the same zip with one entry whose name climbs out of the target directory.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("../escaped.txt"));
            out.write("x".getBytes());
        }
        // Unzip reports failure and writes nothing into the files directory's parent.
        assertFalse(ZipUtils.unzip(context, zip.getPath(), files.getPath()));
        assertFalse(new File(files.getParentFile(), "escaped.txt").exists());
    }

    @Test
    public void addressesAreEscapedButKeepTheirSchemeAndSlashes() {
        // The space becomes %20 while the scheme and slashes stay as they are.
        assertEquals("file:///data/M/blood%20pressure.html",
                StringUtils.stringByAddingPercentEscapesUsingEncoding("file:///data/M/blood pressure.html"));
        // é is escaped as its UTF-8 bytes C3 A9 and a literal % as %25, while the port colon, ?
        // and = are kept.
        assertEquals("http://h:1/a%C3%A9%25.zip?x=1", StringUtils.stringByAddingPercentEscapesUsingEncoding("http://h:1/aé%.zip?x=1"));
    }

    private File write(String name, String text) throws Exception {
        File file = new File(files, name);
        Files.write(file.toPath(), text.getBytes());
        return file;
    }
}
