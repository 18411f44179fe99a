/*
 * Stand-in for the unit runtime's java.util.Json, written for running the program off the unit: a
 * small JSON object. Objects come back as Json, arrays as Object[], numbers as Integer, Long or
 * Double, true/false as Boolean. It must be compiled alone and patched into java.base.
 */
package java.util;

/**
 * A recursive-descent Parser walks the text with a single cursor, pos. The constructor accepts
 * only one object followed by nothing but whitespace, and it keeps the entries in text order; a
 * repeated key keeps its last value. Numbers that contain '.', 'e' or 'E' become Double, and all
 * others become a Long, narrowed to Integer when it fits: 12 gives Integer and 3000000000 gives
 * Long. getInt and getDouble also parse a value's string form, so "7" gives 7, and an absent key
 * throws NumberFormatException. toString writes compact JSON, escaping quotes, backslashes and
 * control characters, and writes any other object as the string of its toString.
 */
public class Json {

    private final LinkedHashMap<String, Object> _values = new LinkedHashMap<>();

    public Json() {
    }

    /**
     * Parses a JSON object; malformed text throws IllegalArgumentException.
     */
    public Json(String text) {
        Parser parser = new Parser(text);
        Object value = parser.value();
        parser.skipSpace();
        if (!(value instanceof Json) || parser.pos != text.length()) {
            throw parser.error("a single JSON object");
        }
        _values.putAll(((Json) value)._values);
    }

    public void put(String key, Object value) {
        _values.put(key, value);
    }

    /**
     * Null when the key is absent.
     */
    public Object get(String key) {
        return _values.get(key);
    }

    public String getString(String key) {
        Object value = _values.get(key);
        return null == value ? null : value.toString();
    }

    public int getInt(String key) {
        Object value = _values.get(key);
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value));
    }

    public double getDouble(String key) {
        Object value = _values.get(key);
        return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(String.valueOf(value));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        write(sb, this);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object value) {
        if (value instanceof Json) {
            sb.append('{');
            String separator = "";
            for (Map.Entry<String, Object> entry : ((Json) value)._values.entrySet()) {
                sb.append(separator);
                writeString(sb, entry.getKey());
                sb.append(':');
                write(sb, entry.getValue());
                separator = ",";
            }
            sb.append('}');
        } else if (value instanceof Object[]) {
            sb.append('[');
            String separator = "";
            for (Object element : (Object[]) value) {
                sb.append(separator);
                write(sb, element);
                separator = ",";
            }
            sb.append(']');
        } else if (null == value || value instanceof Boolean || value instanceof Number) {
            sb.append(value);
        } else {
            writeString(sb, value.toString());
        }
    }

    private static void writeString(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ('"' == c || '\\' == c) {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        sb.append('"');
    }

    private static class Parser {

        private final String _text;
        private int pos = 0;

        Parser(String text) {
            _text = text;
        }

        IllegalArgumentException error(String expected) {
            return new IllegalArgumentException("malformed JSON: expected " + expected + " at " + pos);
        }

        void skipSpace() {
            while (pos < _text.length() && Character.isWhitespace(_text.charAt(pos))) {
                pos++;
            }
        }

        boolean take(char c) {
            skipSpace();
            if (pos < _text.length() && _text.charAt(pos) == c) {
                pos++;
                return true;
            }
            return false;
        }

        void expect(char c) {
            if (!take(c)) {
                throw error("'" + c + "'");
            }
        }

        Object value() {
            skipSpace();
            if (pos >= _text.length()) {
                throw error("a value");
            }
            char c = _text.charAt(pos);
            if ('{' == c) {
                pos++;
                Json json = new Json();
                if (!take('}')) {
                    do {
                        skipSpace();
                        String key = string();
                        expect(':');
                        json._values.put(key, value());
                    } while (take(','));
                    expect('}');
                }
                return json;
            }
            if ('[' == c) {
                pos++;
                ArrayList<Object> list = new ArrayList<>();
                if (!take(']')) {
                    do {
                        list.add(value());
                    } while (take(','));
                    expect(']');
                }
                return list.toArray();
            }
            if ('"' == c) {
                return string();
            }
            for (String word : new String[]{"true", "false", "null"}) {
                if (_text.startsWith(word, pos)) {
                    pos += word.length();
                    return "null".equals(word) ? null : Boolean.valueOf(word);
                }
            }
            return number();
        }

        String string() {
            if (pos >= _text.length() || '"' != _text.charAt(pos)) {
                throw error("a string");
            }
            pos++;
            StringBuilder sb = new StringBuilder();
            while (pos < _text.length()) {
                char c = _text.charAt(pos++);
                if ('"' == c) {
                    return sb.toString();
                }
                if ('\\' == c && pos < _text.length()) {
                    char escaped = _text.charAt(pos++);
                    switch (escaped) {
                        case 'n': sb.append('\n'); break;
                        case 't': sb.append('\t'); break;
                        case 'r': sb.append('\r'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'u':
                            if (pos + 4 > _text.length()) {
                                throw error("four hex digits");
                            }
                            sb.append((char) Integer.parseInt(_text.substring(pos, pos + 4), 16));
                            pos += 4;
                            break;
                        default: sb.append(escaped);
                    }
                } else {
                    sb.append(c);
                }
            }
            throw error("'\"'");
        }

        Number number() {
            int start = pos;
            while (pos < _text.length() && "+-0123456789.eE".indexOf(_text.charAt(pos)) >= 0) {
                pos++;
            }
            String s = _text.substring(start, pos);
            try {
                if (s.contains(".") || s.contains("e") || s.contains("E")) {
                    return Double.valueOf(s);
                }
                long value = Long.parseLong(s);
                return (int) value == value ? (Number) (int) value : (Number) value;
            } catch (NumberFormatException ex) {
                pos = start;
                throw error("a value");
            }
        }
    }
}
