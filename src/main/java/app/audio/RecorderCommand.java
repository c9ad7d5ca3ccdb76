package app.audio;

/** A command queued for the recording loop: pause, resume or stop. */
public interface RecorderCommand {
}
