/*
 * Checks, without a device or server, the pieces the update decisions use. These are DesFileParser
 * reading ini text, VersionUtils.compareVersions, the IniUtils switch and section helpers together
 * with UpdateTask.canUpdateData, and the md5 check of VerifiedZipDownloadTask on a local zip read
 * through a file URI.
 */
package com.ixvatra.security.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixvatra.security.update.bootstrap.DownloadStatusListener;
import com.ixvatra.security.update.bootstrap.DownloadTask;
import com.ixvatra.security.update.bootstrap.VerifiedZipDownloadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules the update decisions rest on: reading ini files, comparing versions, the switch
 * values and the choice of the data_info.ini section.
 */
public class UpdateRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Parses the text as UTF-8 bytes and fails the test when loadFromBytes reports false.
     */
    private static DesFileParser ini(String text) {
        DesFileParser ini = new DesFileParser();
        assertTrue(ini.loadFromBytes(text.getBytes(StandardCharsets.UTF_8)));
        return ini;
    }

    @Test
    public void iniKeepsSectionsAndKeysInOrderAndSkipsComments() {
        // The text opens with a byte order mark and a ; comment, has spaces around a key and its
        // value, a # comment, a blank line and a value holding '='. The asserts expect the mark
        // and comments dropped, both sides trimmed and the line split at its first '=' only.
        DesFileParser ini = ini("\uFEFF; comment\n[version]\n data = 1.0.0.2 \n# other\nfile.db=1.2\n\n[info]\npath=/a=b\n");
        assertEquals("1.0.0.2", ini.getValue("version", "data"));
        assertEquals("/a=b", ini.getValue("info", "path"));
        assertNull(ini.getValue("version", "missing"));
        assertNull(ini.getValue("missing", "data"));
        assertEquals(Arrays.asList("version", "info"), new ArrayList<String>(ini.getSectionNames()));
        assertEquals(Arrays.asList("data", "file.db"), new ArrayList<String>(ini.getSectionKeys("version")));
        assertTrue(ini.getSectionKeys("missing").isEmpty());

        // isSameAs compares content, so the same sections and values without comments or spaces
        // match, and one changed value does not.
        assertTrue(ini.isSameAs(ini("[version]\ndata=1.0.0.2\nfile.db=1.2\n[info]\npath=/a=b\n")));
        assertFalse(ini.isSameAs(ini("[version]\ndata=1.0.0.3\nfile.db=1.2\n[info]\npath=/a=b\n")));
        // A file that can't be read gives false instead of an exception.
        assertFalse(new DesFileParser().loadFromFile(new File("/no/such/file.ini")));
    }

    @Test
    public void versionsCompareNumberByNumberAndNullIsLowest() {
        // Parts compare as numbers, so 10 beats 9. A version with fewer parts is lower even when
        // the extra part is 0, and '1.x' is expected to sort below '1.1'.
        assertTrue(VersionUtils.compareVersions("1.10", "1.9") > 0);
        assertTrue(VersionUtils.compareVersions("1.0.0.2", "1.0.0.10") < 0);
        assertEquals(0, VersionUtils.compareVersions("1.2.3", "1.2.3"));
        assertTrue(VersionUtils.compareVersions("1.2", "1.2.0") < 0);
        assertTrue(VersionUtils.compareVersions(null, "0.0.1") < 0);
        assertTrue(VersionUtils.compareVersions("0.0.1", null) > 0);
        assertEquals(0, VersionUtils.compareVersions(null, null));
        assertTrue(VersionUtils.compareVersions("1.x", "1.1") < 0);
    }

    @Test
    public void switchValuesAndSections() {
        // Null or non-numeric text gives 0, and spaces around a number are allowed.
        assertEquals(0, IniUtils.parseSwitchValue(null));
        assertEquals(0, IniUtils.parseSwitchValue("on"));
        assertEquals(4, IniUtils.parseSwitchValue(" 4 "));
        // The switch values that allow a data update are 1, 2, 4, 6 and 8. The values 0, 3, 5, 7
        // and 9 do not.
        for (int on : new int[] {1, 2, 4, 6, 8}) {
            assertTrue(UpdateTask.canUpdateData(on));
        }
        for (int off : new int[] {0, 3, 5, 7, 9}) {
            assertFalse(UpdateTask.canUpdateData(off));
        }

        // getFileSectionNew picks the section named file_version when one exists, here f.db_1.0.
        // For 0.9, which has no such section, it falls back to the plain file section.
        DesFileParser info = ini("[f.db]\npath=/f.db\n[f.db_1.0]\npath=/f.db_1.0.patch\n");
        assertEquals("f.db_1.0", IniUtils.getFileSectionNew(info, "f.db", "1.0"));
        assertEquals("f.db", IniUtils.getFileSectionNew(info, "f.db", "0.9"));
        // Patches cannot be applied, so the check and the download both use the whole file.
        assertEquals("f.db", IniUtils.getPatchSection(info, "f.db", "1.0"));
    }

    @Test
    public void aVerifiedZipPassesOnlyWhenItsFirstEntryHasTheGivenMd5() throws Exception {
        File zip = tmp.newFile("v.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("f.db"));
        }
        int[] result = new int[1];
        // The listener keeps only the last code it was given.
        DownloadStatusListener listener = (state, code, bytes, arg) -> result[0] = code;
        String saved = new File(tmp.getRoot(), "got").getPath();
        // The entry is empty: d41d8cd9... is the md5 of no bytes.
        new VerifiedZipDownloadTask(null, "d41d8cd98f00b204e9800998ecf8427e").download(zip.toURI().toString(), saved, listener, null);
        // Read right after download returns, so the listener must be called before download
        // returns.
        assertEquals(DownloadTask.CODE_OK, result[0]);
        // An md5 of 0 can't match the empty entry, so the code is ERR_MD5_MISMATCH.
        new VerifiedZipDownloadTask(null, "0").download(zip.toURI().toString(), saved + "2", listener, null);
        assertEquals(DownloadTask.ERR_MD5_MISMATCH, result[0]);
    }
}
