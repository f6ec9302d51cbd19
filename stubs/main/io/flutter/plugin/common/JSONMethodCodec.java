// Stand-in for the Flutter engine (not in this repository): the JSON method codec. A call is
// {"method": name, "args": arguments}; a reply is [result] or [code, message, details].
package io.flutter.plugin.common;

import invocation.PlatformCall;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class JSONMethodCodec {
    public static final JSONMethodCodec INSTANCE = new JSONMethodCodec();

    public ByteBuffer encodeMethodCall(String method, Object arguments) {
        Map<String, Object> call = new HashMap<>();
        call.put("method", method);
        call.put("args", arguments);
        return encode(call);
    }

    public PlatformCall decodeMethodCall(ByteBuffer message) {
        try {
            Object json = decode(message);
            if (json instanceof JSONObject) {
                JSONObject map = (JSONObject) json;
                // Flutter's codec keeps args as JSONObject or JSONArray, not Map or List.
                return new PlatformCall(map.getString("method"), toJava(map.opt("args")));
            }
            throw new IllegalArgumentException("Invalid method call: " + json);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
    }

    public ByteBuffer encodeSuccessEnvelope(Object result) {
        return encode(java.util.Collections.singletonList(result));
    }

    public ByteBuffer encodeErrorEnvelope(String code, String message, Object details) {
        return encode(java.util.Arrays.asList(code, message, details));
    }

    /** The decoded message as maps, lists, strings, numbers and booleans; null for no message. */
    public Object decodeMessage(ByteBuffer message) {
        return message == null ? null : toJava(decode(message));
    }

    private static ByteBuffer encode(Object value) {
        StringBuilder json = new StringBuilder();
        write(json, value);
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length);
        buffer.put(bytes);
        buffer.rewind();
        return buffer;
    }

    /** Writes the value as JSON; a double keeps its fraction, so 1.0 reads back as a double. */
    private static void write(StringBuilder json, Object value) {
        if (value == null) {
            json.append("null");
        } else if (value instanceof Map) {
            json.append('{');
            String separator = "";
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                json.append(separator).append(JSONObject.quote(String.valueOf(entry.getKey()))).append(':');
                write(json, entry.getValue());
                separator = ",";
            }
            json.append('}');
        } else if (value instanceof Iterable || value.getClass().isArray()) {
            List<Object> items = new ArrayList<>();
            if (value instanceof Iterable) {
                for (Object item : (Iterable<?>) value) {
                    items.add(item);
                }
            } else {
                for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
                    items.add(java.lang.reflect.Array.get(value, i));
                }
            }
            json.append('[');
            for (int i = 0; i < items.size(); i++) {
                json.append(i == 0 ? "" : ",");
                write(json, items.get(i));
            }
            json.append(']');
        } else if (value instanceof Number || value instanceof Boolean) {
            json.append(value);
        } else {
            // A JSONObject becomes a quoted string here; Flutter embeds it, and gives null for
            // types outside java.*.
            json.append(JSONObject.quote(value.toString()));
        }
    }

    private static Object decode(ByteBuffer message) {
        message.rewind();
        byte[] bytes = new byte[message.remaining()];
        message.get(bytes);
        try {
            // Flutter's codec rejects trailing text after the first value; this one ignores it.
            return new JSONTokener(new String(bytes, StandardCharsets.UTF_8)).nextValue();
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
    }

    private static Object toJava(Object json) {
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(object.opt(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.opt(i)));
            }
            return list;
        }
        return json;
    }
}
