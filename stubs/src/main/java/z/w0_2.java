// Stand-in for a CameraX view predicate (MessageRouter.a(View)).
package z;

import android.view.View;

public interface w0_2 {
    boolean a(View view);
}
