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
        try {
            JSONObject call = new JSONObject();
            call.put("method", method);
            call.put("args", JSONObject.wrap(arguments));
            return encode(call);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
    }

    public PlatformCall decodeMethodCall(ByteBuffer message) {
        try {
            Object json = decode(message);
            if (json instanceof JSONObject) {
                JSONObject map = (JSONObject) json;
                return new PlatformCall(map.getString("method"), toJava(map.opt("args")));
            }
            throw new IllegalArgumentException("Invalid method call: " + json);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
    }

    public ByteBuffer encodeSuccessEnvelope(Object result) {
        return encode(new JSONArray().put(JSONObject.wrap(result)));
    }

    public ByteBuffer encodeErrorEnvelope(String code, String message, Object details) {
        return encode(new JSONArray().put(code).put(JSONObject.wrap(message)).put(JSONObject.wrap(details)));
    }

    /** The decoded message as maps, lists, strings, numbers and booleans; null for no message. */
    public Object decodeMessage(ByteBuffer message) {
        return message == null ? null : toJava(decode(message));
    }

    private static ByteBuffer encode(Object json) {
        byte[] bytes = String.valueOf(json).getBytes(StandardCharsets.UTF_8);
        ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length);
        buffer.put(bytes);
        buffer.rewind();
        return buffer;
    }

    private static Object decode(ByteBuffer message) {
        message.rewind();
        byte[] bytes = new byte[message.remaining()];
        message.get(bytes);
        try {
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
