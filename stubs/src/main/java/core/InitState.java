// Stand-in for CameraX's InternalInitState, as numbers one above the ordinal.
package core;

public final class InitState {
    public static final int UNINITIALIZED = 1;
    public static final int INITIALIZING = 2;
    public static final int INITIALIZING_ERROR = 3;
    public static final int INITIALIZED = 4;
    public static final int SHUTDOWN = 5;

    private InitState() {
    }

    public static int ordinal(int state) {
        return state - 1;
    }
}
