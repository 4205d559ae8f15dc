package stubs.servers.bank.support;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zip packages that the bank front-machine replacements (servers that can't be had here; not part
 * of the product) deliver: entries named and filled as given, in the given order, names in UTF-8.
 */
public final class ZipSupport {

    private ZipSupport() {
    }

    /**
     * A zip of the entries (entry name → content).
     */
    public static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                zip.write(entry.getValue());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /**
     * Writes a zip of the entries to the file (its folder created when missing) and returns it.
     */
    public static Path write(Path file, Map<String, byte[]> entries) throws IOException {
        Files.createDirectories(file.getParent());
        return Files.write(file, zip(entries));
    }
}
