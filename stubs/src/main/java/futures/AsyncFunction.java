// Stand-in for CameraX's AsyncFunction: one future-returning function (MessageRouter.apply).
package futures;

import async.FutureResult;

public interface AsyncFunction {
    FutureResult apply(Object obj);
}
