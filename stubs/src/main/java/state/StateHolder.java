// Stand-in for a CameraX state holder.
package state;

public class StateHolder {
}
