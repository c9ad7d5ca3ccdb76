// Stand-in for CameraX's AsyncFunction: one future-returning function (MessageRouter.apply).
package k0;

import async.FutureResult;

public interface a_2 {
    FutureResult apply(Object obj);
}
