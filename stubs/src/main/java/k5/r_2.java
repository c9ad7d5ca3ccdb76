// Stand-in for kotlinx.coroutines' CompletableDeferred.
package k5;

public class r_2 {
    public boolean completed;
    public Object value;

    /** Completes with value; false when already completed. */
    public synchronized boolean P(Object value) {
        if (completed) return false;
        completed = true;
        this.value = value;
        return true;
    }
}
