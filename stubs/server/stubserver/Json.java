// Stand-in for the app backend's JSON handling (org.json exists only on Android): a minimal JSON
// reader (objects, arrays, strings, numbers, true/false/null) and writer for BackendServer.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
    private final String s;
    private int i;

    private Json(String s) {
        this.s = s;
    }

    /** Parses one JSON value; throws IllegalArgumentException on malformed input. */
    static Object parse(String text) {
        Json p = new Json(text);
        Object value = p.value();
        p.ws();
        if (p.i != text.length()) throw p.fail();
        return value;
    }

    private IllegalArgumentException fail() {
        return new IllegalArgumentException("Invalid JSON at " + i);
    }

    private void ws() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
    }

    private char next() {
        if (i >= s.length()) throw fail();
        return s.charAt(i++);
    }

    private Object value() {
        ws();
        if (i >= s.length()) throw fail();
        char c = s.charAt(i);
        if (c == '{') {
            Map<String, Object> map = new LinkedHashMap<>();
            i++;
            ws();
            if (i < s.length() && s.charAt(i) == '}') { i++; return map; }
            while (true) {
                ws();
                if (next() != '"') throw fail();
                String key = string();
                ws();
                if (next() != ':') throw fail();
                map.put(key, value());
                ws();
                char d = next();
                if (d == '}') return map;
                if (d != ',') throw fail();
            }
        }
        if (c == '[') {
            List<Object> list = new ArrayList<>();
            i++;
            ws();
            if (i < s.length() && s.charAt(i) == ']') { i++; return list; }
            while (true) {
                list.add(value());
                ws();
                char d = next();
                if (d == ']') return list;
                if (d != ',') throw fail();
            }
        }
        if (c == '"') { i++; return string(); }
        for (String word : new String[] {"true", "false", "null"}) {
            if (s.startsWith(word, i)) {
                i += word.length();
                return word.equals("null") ? null : Boolean.valueOf(word);
            }
        }
        int start = i;
        while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
        String number = s.substring(start, i);
        try {
            // Integer text that does not fit in a long, such as 9223372036854775808, throws here
            // and becomes a parse error, though JSON sets no such limit; a leading + or leading
            // zeros, which JSON forbids, are still read as a number.
            return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : Double.valueOf(number);
        } catch (NumberFormatException e) {
            throw fail();
        }
    }

    private String string() {
        StringBuilder out = new StringBuilder();
        while (true) {
            char c = next();
            if (c == '"') return out.toString();
            if (c != '\\') { out.append(c); continue; }
            char e = next();
            int k = "bfnrt".indexOf(e);
            if (k >= 0) {
                out.append("\b\f\n\r\t".charAt(k));
            } else if (e != 'u') {
                // Escapes that JSON does not define are accepted, keeping the character after the
                // backslash (so \q gives q), where the JSON grammar rejects them.
                out.append(e);
            } else {
                try {
                    out.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                } catch (RuntimeException x) {
                    throw fail();
                }
                i += 4;
            }
        }
    }

    /** Writes maps, lists, strings, numbers, booleans and null. */
    static String write(Object value) {
        StringBuilder out = new StringBuilder();
        write(out, value);
        return out.toString();
    }

    private static void write(StringBuilder out, Object v) {
        if (v == null || v instanceof Boolean || v instanceof Number) {
            out.append(v);
        } else if (v instanceof Map) {
            out.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                out.append(sep);
                write(out, String.valueOf(e.getKey()));
                out.append(':');
                write(out, e.getValue());
                sep = ",";
            }
            out.append('}');
        } else if (v instanceof List) {
            out.append('[');
            String sep = "";
            for (Object item : (List<?>) v) {
                out.append(sep);
                write(out, item);
                sep = ",";
            }
            out.append(']');
        } else {
            out.append('"');
            for (char c : v.toString().toCharArray()) {
                if (c == '"' || c == '\\') out.append('\\').append(c);
                else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
                else out.append(c);
            }
            out.append('"');
        }
    }
}
