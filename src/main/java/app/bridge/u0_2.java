package app.bridge;

/**
 * An instance created for Dart through api.
 */
public final class u0_2 {

    public final g_2 api;

    public u0_2(g_2 api) {
        this.api = api;
    }
}
