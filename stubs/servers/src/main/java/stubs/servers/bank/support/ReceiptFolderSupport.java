package stubs.servers.bank.support;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The receipt folder the bank front-machine replacements (servers that can't be had here; not part
 * of the product) answer from: &lt;root&gt;/&lt;accNo&gt;/&lt;yyyyMMdd&gt;/&lt;file&gt;, one file a
 * receipt. Names that the client sends are single path segments; one that is not (empty, ".",
 * "..", or holding a separator) finds nothing.
 */
public final class ReceiptFolderSupport {

    private ReceiptFolderSupport() {
    }

    /**
     * The regular files of an account and day, sorted by name; empty when there are none.
     */
    public static List<Path> files(Path root, String accNo, String day) throws IOException {
        List<Path> files = new ArrayList<>();
        if (!isSegment(accNo) || !isSegment(day)) {
            return files;
        }
        Path folder = root.resolve(accNo).resolve(day);
        if (!Files.isDirectory(folder)) {
            return files;
        }
        try (DirectoryStream<Path> entries = Files.newDirectoryStream(folder)) {
            for (Path entry : entries) {
                if (Files.isRegularFile(entry)) {
                    files.add(entry);
                }
            }
        }
        Collections.sort(files);
        return files;
    }

    /**
     * The day folders (yyyyMMdd) of an account, sorted; empty when there are none.
     */
    public static List<String> days(Path root, String accNo) throws IOException {
        List<String> days = new ArrayList<>();
        if (!isSegment(accNo) || !Files.isDirectory(root.resolve(accNo))) {
            return days;
        }
        try (DirectoryStream<Path> entries = Files.newDirectoryStream(root.resolve(accNo))) {
            for (Path entry : entries) {
                if (Files.isDirectory(entry)) {
                    days.add(entry.getFileName().toString());
                }
            }
        }
        Collections.sort(days);
        return days;
    }

    /**
     * The named receipt of an account and day, null when there is no such file.
     */
    public static Path file(Path root, String accNo, String day, String name) {
        if (!isSegment(accNo) || !isSegment(day) || !isSegment(name)) {
            return null;
        }
        Path file = root.resolve(accNo).resolve(day).resolve(name);
        return Files.isRegularFile(file) ? file : null;
    }

    /**
     * A file name without its extension ("R001.pdf" → "R001").
     */
    public static String stem(Path file) {
        String name = file.getFileName().toString();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private static boolean isSegment(String name) {
        return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
    }
}
