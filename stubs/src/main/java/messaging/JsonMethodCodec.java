// Stand-in for Flutter's JSONMethodCodec: {"method":…, "args":…} calls, [result] or [code, message, details] replies.
package messaging;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import calls.MethodInvocation;

public final class JsonMethodCodec {
    private JsonMethodCodec() {
    }

    public static ByteBuffer encodeMethodCall(MethodInvocation call) {
        try {
            return encode(new JSONObject().put("method", call.method).put("args", JSONObject.wrap(call.arguments)));
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
    }

    public static MethodInvocation decodeMethodCall(ByteBuffer message) {
        // Flutter's JSONMethodCodec throws IllegalArgumentException when the message is not a JSON
        // object; here such input fails this cast with ClassCastException instead.
        Map call = (Map) decode(message);
        return new MethodInvocation((String) call.get("method"), call.get("args"));
    }

    public static ByteBuffer encodeSuccessEnvelope(Object result) {
        return encode(new JSONArray().put(JSONObject.wrap(result)));
    }

    public static ByteBuffer encodeErrorEnvelope(String code, String message, Object details) {
        return encode(new JSONArray().put(code).put(JSONObject.wrap(message)).put(JSONObject.wrap(details)));
    }

    // [result] or [code, message, details].
    public static List decodeEnvelope(ByteBuffer envelope) {
        // Flutter's decodeEnvelope returns the result or throws FlutterException for an error
        // envelope; this one returns the raw list for the caller to inspect.
        return (List) decode(envelope);
    }

    private static ByteBuffer encode(Object json) {
        return ByteBuffer.wrap(json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Object decode(ByteBuffer message) {
        byte[] bytes = new byte[message.remaining()];
        message.get(bytes);
        try {
            return unwrap(new JSONTokener(new String(bytes, StandardCharsets.UTF_8)).nextValue());
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
    }

    // JSON arrays and objects become List and Map; numbers stay as the tokener reads them
    // (Integer when they fit, else Long or Double).
    private static Object unwrap(Object json) throws JSONException {
        if (json == JSONObject.NULL) return null;
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) list.add(unwrap(array.get(i)));
            return list;
        }
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, unwrap(object.get(key)));
            }
            return map;
        }
        return json;
    }
}
