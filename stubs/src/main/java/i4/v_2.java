// Stand-in for webview_flutter's callback that takes a pigeon call's result.
package i4;

public interface v_2 {
    void d(p4.g_2 result);
}
