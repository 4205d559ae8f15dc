/*
 * Pins down, with concrete inputs and outputs, how the shared string, date, sequence, zip and path
 * helpers behave for the bank plug-ins. StringUtils, EBGStringUtils and StringFormater are held to
 * the same formatLen rules. File tests work inside JUnit temporary folders. The backup-folder test
 * moves FileStorageUtil's root there through a system property and restores it in finally. The zip
 * helper writes each entry with a chosen charset for its name and uses the name's UTF-8 bytes as
 * its content.
 */
package kd.ebg.receipt.common.core.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.utils.FileCommonUtils;
import kd.ebg.receipt.common.utils.StrUtil;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules the bank plug-ins rely on in the shared utilities.
 */
class UtilityRulesTest {

    /**
     * Byte length of the text in the named encoding; an unknown encoding name throws.
     */
    private static int bytes(String text, String encoding) throws UnsupportedEncodingException {
        return text.getBytes(encoding).length;
    }

    /**
     * The boolean picks the side: false pads on the right and true on the left. For example, "中文"
     * is 4 GBK bytes, so a length of 6 adds two spaces, and "中文abc" is 7 bytes, so a length of 5
     * keeps 中文a.
     */
    @Test
    void formatLenPadsAndCutsToAByteLength() throws Exception {
        // GBK: a Chinese character is 2 bytes.
        assertEquals("中文  ", StringUtils.formatLen("中文", 6, false, ' ', "GBK"));
        assertEquals("00012", EBGStringUtils.formatLen("12", 5, true, '0', "GBK"));
        assertEquals("0000中", StringFormater.formatLen("中", 6, true, '0', "GBK"));
        assertEquals("中文a", StringUtils.formatLen("中文abc", 5, false, ' ', "GBK"));
        // A character that does not fit whole is left out and its place padded.
        assertEquals("中 ", StringUtils.formatLen("中文", 3, false, ' ', "GBK"));
        // With left padding the same cut applies: 中 fits in 3 bytes, 文 would make 4, so one space
        // goes in front.
        assertEquals(" 中", StringUtils.formatLen("中文", 3, true, ' ', "GBK"));
        // UTF-8: the same text takes 3 bytes a character.
        String utf8 = StringUtils.formatLen("回单", 8, false, ' ', "UTF-8");
        // 回单 is 6 UTF-8 bytes, so a length of 8 adds two spaces.
        assertEquals("回单  ", utf8);
        // The result is measured in bytes, not characters.
        assertEquals(8, bytes(utf8, "UTF-8"));
        // Only 回 fits in 5 bytes, since 单 would bring the total to 6, so two spaces go in front.
        assertEquals("  回", StringUtils.formatLen("回单", 5, true, ' ', "UTF-8"));
        // Null is padded as if it were empty text.
        assertEquals("    ", StringUtils.formatLen(null, 4, false, ' ', "GBK"));
        // An unknown encoding surfaces as the checked UnsupportedEncodingException.
        assertThrows(UnsupportedEncodingException.class, () -> EBGStringUtils.formatLen("a", 2, false, ' ', "NO-SUCH"));
    }

    @Test
    void splitUsesTheWholeSeparatorAndKeepsEmptyFields() {
        // Two separators in a row give an empty field, "" here, and keep field positions.
        assertArrayEquals(new String[]{"回单日期", "账号", "", "序号"}, EBGStringUtils.split("回单日期|!账号|!|!序号", "|!"));
        // Neither "|" nor "!" alone separates.
        assertArrayEquals(new String[]{"a|b!c"}, StringUtils.split("a|b!c", "|!"));
        // A trailing separator keeps the trailing empty field, which String.split would drop.
        assertArrayEquals(new String[]{"000000", "2", ""}, StringUtils.split("000000#2#", "#"));
        // The separator is literal text; as a regular expression a lone + would be invalid.
        assertArrayEquals(new String[]{"inner", "file.xml"}, EBGStringUtils.split("inner+file.xml", "+"));
        // Null input gives null, not an empty array.
        assertNull(StringUtils.split(null, "|"));
    }

    @Test
    void smallStringHelpers() {
        assertEquals("--B--\r\n", StrUtil.format("--{}--\r\n", "B"));
        // A placeholder with no argument left stays as "{}".
        assertEquals("a=1, b={}", StrUtil.format("a={}, b={}", 1));
        assertEquals("E01 失败", StrUtil.join(" ", "E01", "失败"));
        // Null elements are skipped, not printed as "null" or as an extra space.
        assertEquals("E01 失败", EBGStringUtils.catWithSpace(new String[]{"E01", null, "失败"}));
        assertTrue(StringUtils.isBlank(" \t"));
        // The front API's StringUtils is another class with its own isEmpty.
        assertTrue(kd.ebg.receipt.common.front.api.boot.utils.StringUtils.isEmpty(""));
    }

    @Test
    void bankRepliesKeepTheirEntitiesAndABareAmpersand() {
        // &lt; and &amp; decode to < and &, and the bare & in a&b is kept instead of failing the
        // parse, as a strict XML parser would.
        assertEquals("1<2 & a&b", JDomUtils.string2Root("<a><b>1&lt;2 &amp; a&b</b></a>", "UTF-8").getChildText("b"));
    }

    @Test
    void localDatesAreWrittenAndReadAsYyyyMMdd() {
        LocalDate day = LocalDate.of(2024, 3, 5);
        // The pattern with no argument is yyyyMMdd.
        assertEquals("20240305", LocalDateUtil.formatDate(day));
        assertEquals("2024-03-05", LocalDateUtil.formatDate(day, "yyyy-MM-dd"));
        assertEquals(day, LocalDateUtil.parserDate("20240305"));
        // The text of LocalDate.toString, which some file names carry, is read too.
        assertEquals(day, LocalDateUtil.parserDate("2024-03-05"));
        // Seven digits and month 13 are both rejected, not rolled over.
        assertThrows(DateTimeParseException.class, () -> LocalDateUtil.parserDate("2024035"));
        assertThrows(DateTimeParseException.class, () -> LocalDateUtil.parserDate("20241305"));
        // A round trip through java.util.Date gives back the same day.
        assertEquals(day, LocalDateUtil.date2LocalDate(LocalDateUtil.localDate2Date(day)));

        // Whole calendar months are counted, ends included: 30 November to 1 February touches four
        // months, 202311 through 202402.
        assertEquals(Arrays.asList("202311", "202312", "202401", "202402"),
                LocalDateUtil.getMonthsBetweenDate(LocalDate.of(2023, 11, 30), LocalDate.of(2024, 2, 1)));
        assertEquals(Collections.singletonList("202402"),
                LocalDateUtil.getMonthsBetweenDate(LocalDate.of(2024, 2, 1), LocalDate.of(2024, 2, 29)));
        // A start after the end gives an empty list.
        assertTrue(LocalDateUtil.getMonthsBetweenDate(LocalDate.of(2024, 3, 1), LocalDate.of(2024, 2, 1)).isEmpty());

        // A whole day for "trans_date >= first and trans_date <= last" filters.
        java.util.Date noon = DateUtil.string2Date("2024-03-05 12:30:00", "yyyy-MM-dd HH:mm:ss");
        // The day's first instant has zero milliseconds and its last ends at .999, so both bounds
        // of a closed range fall within the day.
        assertEquals("2024-03-05 00:00:00.000", DateUtil.formatDate(LocalDateUtil.getFirstTimeByDate(noon), "yyyy-MM-dd HH:mm:ss.SSS"));
        assertEquals("2024-03-05 23:59:59.999", DateUtil.formatDate(LocalDateUtil.getLastTimeByDate(noon), "yyyy-MM-dd HH:mm:ss.SSS"));
        // getDayDiff counts 6 days between getLastDay(noon, 6) and the last instant of the same
        // day.
        assertEquals(6, DateUtil.getDayDiff(DateUtil.getLastDay(noon, 6), LocalDateUtil.getLastTimeByDate(noon)));
    }

    @Test
    void sequencesHaveTheirLengthsAndDoNotRepeat() {
        // One set takes both kinds of sequence. The 18-char sequence loses its first 6 characters,
        // leaving 12, which can never equal a 16-digit number, so each add only finds repeats
        // within its own kind.
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < 5000; i++) {
            String num = Sequence.gen16NumSequence();
            assertTrue(num.matches("\\d{16}"), num);
            assertTrue(seen.add(num));
            assertTrue(seen.add(Sequence.gen18Sequence().substring(6)));
        }
        assertEquals(20, Sequence.genSequence().length());
        assertEquals(8, Sequence.gen8Sequence().length());
        assertEquals(14, Sequence.gen14Sequence().length());
        assertEquals(16, Sequence.gen16Sequence().length());
    }

    @Test
    void zipsWithGbkOrUtf8NamesUnpackUnderTheirNames(@TempDir Path dir) throws IOException {
        // One zip stores a name with a folder in GBK and the other a name in UTF-8, to check that
        // both unpack under their real names.
        File gbkZip = zip(dir.resolve("gbk.zip"), Charset.forName("GBK"), "回单/6222_20240305_回单1.pdf");
        File utf8Zip = zip(dir.resolve("utf8.zip"), StandardCharsets.UTF_8, "对账单.ofd");

        // The name is listed as written, with its folder part, when decoded from GBK.
        assertEquals(Collections.singletonList("回单/6222_20240305_回单1.pdf"), FileCommonUtils.readZipFiles(gbkZip.getPath()));
        // Unpacking creates the 回单 subfolder under out.
        assertTrue(GZFileUtils.unZipFiles(gbkZip.getPath(), dir.resolve("out").toString()));
        assertTrue(Files.isRegularFile(dir.resolve("out").resolve("回单").resolve("6222_20240305_回单1.pdf")));
        // The same out folder takes a second zip.
        assertTrue(GZFileUtils.unZipFiles(utf8Zip.getPath(), dir.resolve("out").toString()));
        assertTrue(Files.isRegularFile(dir.resolve("out").resolve("对账单.ofd")));

        // An entry that would land outside the folder fails the whole unpacking.
        File evil = zip(dir.resolve("evil.zip"), StandardCharsets.UTF_8, "../evil.txt");
        // The ../ entry makes unZipFiles return false, not throw.
        assertTrue(!GZFileUtils.unZipFiles(evil.getPath(), dir.resolve("out2").toString()));
        // dir/out2/../evil.txt would resolve to dir/evil.txt, and nothing is written there.
        assertTrue(!Files.exists(dir.resolve("evil.txt")));
    }

    @Test
    void aTaskZipBecomesTheAccountsFilesInItsBackupFolder(@TempDir Path dir) throws IOException {
        String previousRoot = System.getProperty(FileStorageUtil.ROOT_PROPERTY);
        // FileStorageUtil's root is moved into the temp folder, so every backup path below
        // resolves inside it.
        System.setProperty(FileStorageUtil.ROOT_PROPERTY, dir.toString());
        try {
            DownloadListTask task = new DownloadListTask();
            task.setAccNo("6222");
            task.setBankVersionId("V1");
            task.setBankLoginId("L1");
            task.setTransDate(LocalDate.of(2024, 3, 5));
            // The login's backup folder for the day, named yyyyMMdd, is where the task's zips are
            // placed.
            Path loginDay = new File(FileStorageUtil.getFileBakPath("L1"), "20240305").toPath();
            Files.createDirectories(loginDay);
            // A login-wide package: only the files naming the task's account are taken.
            zip(loginDay.resolve("all.zip"), StandardCharsets.UTF_8, "d/6222_1.pdf", "d/7777_1.pdf", "d/6222_2.pdf");
            // A package of the account alone: all its files are taken.
            zip(loginDay.resolve("own.zip"), StandardCharsets.UTF_8, "r1.ofd");

            // Only the 6222_ entries are taken, and their d/ folder part is dropped from the file
            // names.
            List<DownloadListDetail> details = FileCommonUtils.getDetailList(task, "all.zip");
            assertEquals(Arrays.asList("6222_1.pdf", "6222_2.pdf"), fileNames(details));
            // The taken files are unpacked into the account's folder for V1 and that day, and
            // 7777_1.pdf is not.
            File accountDay = new File(FileStorageUtil.getFileBakPathByAccNoAndDate("V1", "6222", "20240305"));
            assertTrue(new File(accountDay, "6222_2.pdf").isFile());
            assertTrue(!new File(accountDay, "7777_1.pdf").exists());
            // Each detail carries the task's transaction date.
            assertEquals(LocalDate.of(2024, 3, 5), details.get(0).getTransDate());
            assertEquals(Collections.singletonList("r1.ofd"), fileNames(FileCommonUtils.getDetailList(task, "own.zip")));
            // A zip name that is not there fails with an exception.
            assertThrows(RuntimeException.class, () -> FileCommonUtils.getDetailList(task, "none.zip"));
        } finally {
            // The previous root is restored even when an assertion fails, so later tests see the
            // old setting.
            if (previousRoot == null) {
                System.clearProperty(FileStorageUtil.ROOT_PROPERTY);
            } else {
                System.setProperty(FileStorageUtil.ROOT_PROPERTY, previousRoot);
            }
        }
    }

    /**
     * Names are sorted so the assertions do not depend on the order of entries in the zip.
     */
    private static List<String> fileNames(List<DownloadListDetail> details) {
        List<String> names = new java.util.ArrayList<>();
        for (DownloadListDetail detail : details) {
            names.add(detail.getFileName());
        }
        Collections.sort(names);
        return names;
    }

    /**
     * The charset passed to ZipOutputStream sets only how entry names are encoded; content is
     * always the name's UTF-8 bytes.
     */
    private static File zip(Path path, Charset charset, String... names) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(path.toFile()), charset)) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return path.toFile();
    }

    @Test
    void pathsWithParentSegmentsAreRefused() {
        // A .. segment is refused whether the separator is / or \.
        List<String> bad = Arrays.asList("../etc/passwd", "a/../../b", "a\\..\\b");
        for (String path : bad) {
            assertThrows(RuntimeException.class, () -> FileCommonUtils.getFileByPath("/tmp/base", path), path);
        }
        // Two dots inside a name, not forming a segment of their own, are allowed and give
        // File(base, name).
        assertEquals(new File("/tmp/base", "a..b.pdf"), FileCommonUtils.getFileByPath("/tmp/base", "a..b.pdf"));
    }
}
