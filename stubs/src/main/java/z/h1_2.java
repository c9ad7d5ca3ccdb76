// Stand-in for a CameraX observable that counts and delivers events (MessageRouter.c).
package z;

import java.util.ArrayList;
import java.util.List;

public class h1_2 {
    public final Object h = new Object();
    public int j;
    public final List<f0.n1> delivered = new ArrayList<>();

    public void d(f0.n1 event) {
        delivered.add(event);
    }
}
