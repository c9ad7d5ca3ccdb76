/*
 * Reads and writes whole files as UTF-8 text through java.nio.
 */
package files;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class FileUtils {
    private FileUtils() {
    }

    public static void writeText(File file, String text) throws IOException {
        // Files.write creates the file or truncates it, replacing what it held.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    public static String readText(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
