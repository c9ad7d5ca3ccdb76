// Stand-in for CameraX's queue of pending capture requests.
package calls;

import java.util.ArrayList;
import java.util.List;

import session.PendingRequest;

public class RequestQueue {
    public final List<PendingRequest> requests = new ArrayList<>();
}
