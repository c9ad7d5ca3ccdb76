package app.audio;

/** Ends the recording loop; the reason is written as stop_reason. */
public final class StopCommand implements RecorderCommand {
    public final String reason;

    public StopCommand(String reason) {
        this.reason = reason;
    }
}
