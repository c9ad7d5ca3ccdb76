// Stand-in for Flutter's MethodCall.
package calls;

import java.util.Map;

public final class MethodInvocation {
    public final String method;
    public final Object arguments;

    public MethodInvocation(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        // Flutter's MethodCall also reads JSONObject arguments; this cast throws.
        return arguments == null ? null : (T) ((Map) arguments).get(key);
    }
}
