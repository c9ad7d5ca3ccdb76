// Stand-in for a CameraX view predicate (MessageRouter.a(View)).
package core;

import android.view.View;

public interface ViewPredicate {
    boolean a(View view);
}
