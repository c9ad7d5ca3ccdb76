package app.bridge;

import java.util.Locale;

public final class PartIndexer {
    private PartIndexer() {
    }

    /** For example, ("aac", 7) gives "part_007.aac". */
    public static String partFileName(String ext, int index) {
        // Locale.ROOT keeps the digits ASCII; an index of 1000 just widens, giving part_1000.aac.
        return String.format(Locale.ROOT, "part_%03d.%s", index, ext);
    }
}
