package common;

import java.util.Map;

/** Receives every state map the recorder service publishes. */
public interface RecorderListener {
    void onStateChanged(Map state);
}
