/*
 * A stateless pause command, shared as one instance.
 */
package audio;

import app.audio.RecorderCommand;

public final class PauseCommand implements RecorderCommand {
    public static final PauseCommand INSTANCE = new PauseCommand();

    private PauseCommand() {
    }
}
