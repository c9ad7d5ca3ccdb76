/*
 * A stateless resume command, shared as one instance.
 */
package app.audio;

public final class ResumeCommand implements RecorderCommand {
    public static final ResumeCommand INSTANCE = new ResumeCommand();

    private ResumeCommand() {
    }
}
