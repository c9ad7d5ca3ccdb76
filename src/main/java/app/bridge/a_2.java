package app.bridge;

/**
 * An error reported over a pigeon channel: its code, message and details.
 */
public final class a_2 extends Throwable {

    public final String code;
    public final String message;
    public final String details;

    public a_2(String code, String message, String details) {
        super(message);
        this.code = code;
        this.message = message;
        this.details = details;
    }
}
