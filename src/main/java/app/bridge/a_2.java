package app.bridge;

/**
 * An error reported over a pigeon channel: h is the code, i the message and j the details.
 */
public final class a_2 extends Throwable {

    public final String h;
    public final String i;
    public final String j;

    public a_2(String code, String message, String details) {
        super(message);
        this.h = code;
        this.i = message;
        this.j = details;
    }
}
