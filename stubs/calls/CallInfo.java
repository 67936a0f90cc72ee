/*
 * Stand-in for the host's method call: a method name and its arguments.
 */
package calls;

import java.util.Map;

public final class CallInfo {
    public final String method;
    public final Object arguments;

    public CallInfo(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    // Reads one entry of a map argument.
    public final Object argument(String key) {
        return arguments == null ? null : ((Map<?, ?>) arguments).get(key);
    }
}
