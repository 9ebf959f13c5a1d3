// Stand-in for the Flutter engine's standard message codec: turns the values Dart and the
// platform exchange (null, booleans, numbers, strings, byte arrays, lists, maps) into bytes and back.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the type bytes of Flutter's standard codec but not its byte layout.
 */
public class StandardMessageCodec {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();

    public ByteBuffer encodeMessage(Object message) {
        if (message == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, message);
        ByteBuffer buffer = ByteBuffer.allocateDirect(out.size()).order(ByteOrder.nativeOrder());
        return buffer.put(out.toByteArray()).rewind();
    }

    public Object decodeMessage(ByteBuffer message) {
        if (message == null) return null;
        message.order(ByteOrder.nativeOrder());
        Object value = read(message);
        if (message.hasRemaining()) throw new IllegalArgumentException("Message corrupted");
        return value;
    }

    private static void write(ByteArrayOutputStream out, Object value) {
        ByteBuffer b = ByteBuffer.allocate(9).order(ByteOrder.nativeOrder());
        if (value == null || value.equals(Boolean.TRUE) || value.equals(Boolean.FALSE)) {
            out.write(value == null ? 0 : (Boolean) value ? 1 : 2);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            out.write(b.put((byte) 3).putInt(((Number) value).intValue()).array(), 0, 5);
        } else if (value instanceof Long) {
            out.write(b.put((byte) 4).putLong((Long) value).array(), 0, 9);
        } else if (value instanceof Double || value instanceof Float) {
            // Flutter's codec pads a double to an 8-byte boundary after its type byte, but this
            // stub writes no padding.
            out.write(b.put((byte) 6).putDouble(((Number) value).doubleValue()).array(), 0, 9);
        } else if (value instanceof String) {
            writeBytes(out, 7, ((String) value).getBytes(StandardCharsets.UTF_8));
        } else if (value instanceof byte[]) {
            writeBytes(out, 8, (byte[]) value);
        } else if (value instanceof List) {
            writeSize(out, 12, ((List<?>) value).size());
            for (Object item : (List<?>) value) write(out, item);
        } else if (value instanceof Map) {
            writeSize(out, 13, ((Map<?, ?>) value).size());
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                write(out, entry.getKey());
                write(out, entry.getValue());
            }
        } else {
            // Typed arrays and BigInteger reach this throw here, though Flutter's codec encodes
            // them.
            throw new IllegalArgumentException("Unsupported value: '" + value + "' of type '" + value.getClass() + "'");
        }
    }

    /**
     * Every size takes four bytes here, while Flutter's codec writes sizes below 254 in one byte.
     */
    private static void writeSize(ByteArrayOutputStream out, int type, int size) {
        out.write(ByteBuffer.allocate(5).order(ByteOrder.nativeOrder()).put((byte) type).putInt(size).array(), 0, 5);
    }

    private static void writeBytes(ByteArrayOutputStream out, int type, byte[] bytes) {
        writeSize(out, type, bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    private static Object read(ByteBuffer in) {
        int type = in.get();
        switch (type) {
            case 0: return null;
            case 1: return true;
            case 2: return false;
            case 3: return in.getInt();
            case 4: return in.getLong();
            case 6: return in.getDouble();
        }
        int size = in.getInt();
        if (type == 7 || type == 8) {
            byte[] bytes = new byte[size];
            in.get(bytes);
            return type == 7 ? new String(bytes, StandardCharsets.UTF_8) : bytes;
        } else if (type == 12) {
            List<Object> list = new ArrayList<>(size);
            for (int i = 0; i < size; i++) list.add(read(in));
            return list;
        } else if (type == 13) {
            Map<Object, Object> map = new HashMap<>();
            for (int i = 0; i < size; i++) map.put(read(in), read(in));
            return map;
        }
        throw new IllegalArgumentException("Message corrupted");
    }
}
