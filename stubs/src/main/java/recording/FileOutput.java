// Stand-in for CameraX's FileOutputOptions.
package recording;

import java.io.File;

public class FileOutput {
    public final Config config;

    public FileOutput(File file) {
        config = new Config(file);
    }

    public static class Config {
        public final File file;

        public Config(File file) {
            this.file = file;
        }
    }
}
