// Stand-in for the JSON handling of the server replacements (Integration Server, remote task engine, ECP): a tiny parser and writer.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Objects become LinkedHashMap&lt;String, Object&gt;, arrays ArrayList&lt;Object&gt;, numbers Long (or Double when they
 * have a fraction or exponent), plus String, Boolean and null. Malformed text raises IllegalArgumentException.
 * The writer emits no whitespace at all.
 */
public final class Json
{
    private final String text;
    private int pos;

    private Json(String text)
    {
        this.text = text;
    }

    public static Object parse(String text)
    {
        if (text == null)
        {
            throw new IllegalArgumentException("no JSON body");
        }
        Json json = new Json(text);
        Object value = json.value();
        json.skipSpace();
        if (json.pos != text.length())
        {
            throw json.error("trailing text");
        }
        return value;
    }

    /** Parses an object, or fails. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> parseObject(String text)
    {
        Object value = parse(text);
        if (!(value instanceof Map))
        {
            throw new IllegalArgumentException("a JSON object is expected");
        }
        return (Map<String, Object>) value;
    }

    /** A map from alternating keys and values; null values are left out. */
    public static Map<String, Object> object(Object... keysAndValues)
    {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        // Keys and values alternate. An odd last key has no value and is dropped, and a key whose
        // value is null is left out, so object("a", 1, "b", null) gives {a=1}.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2)
        {
            if (keysAndValues[i + 1] != null)
            {
                map.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        return map;
    }

    /** The value under key as trimmed text, or null when absent or blank. */
    public static String text(Map<String, ?> map, String key)
    {
        Object value = map == null ? null : map.get(key);
        if (value == null)
        {
            return null;
        }
        String s = value.toString().trim();
        return s.isEmpty() ? null : s;
    }

    /** The value under key as a number (text is parsed), or fallback when absent or blank. */
    public static long number(Map<String, ?> map, String key, long fallback)
    {
        Object value = map == null ? null : map.get(key);
        if (value instanceof Number)
        {
            return ((Number) value).longValue();
        }
        String s = text(map, key);
        if (s == null)
        {
            return fallback;
        }
        try
        {
            return Long.parseLong(s);
        }
        catch (NumberFormatException e)
        {
            throw new IllegalArgumentException(key + " is not a number: " + s);
        }
    }

    /** True when the value under key is true or the text "true". */
    public static boolean flag(Map<String, ?> map, String key)
    {
        return "true".equalsIgnoreCase(text(map, key));
    }

    public static String write(Object value)
    {
        StringBuilder out = new StringBuilder();
        write(value, out);
        return out.toString();
    }

    private static void write(Object value, StringBuilder out)
    {
        if (value == null)
        {
            out.append("null");
        }
        else if (value instanceof String)
        {
            quote((String) value, out);
        }
        else if (value instanceof Double || value instanceof Float)
        {
            double d = ((Number) value).doubleValue();
            // JSON has no NaN or infinity, so these are written as null. A whole value whose
            // magnitude is below 1e15 is written without a fraction: 3.0 gives 3, while 2.5 stays
            // 2.5.
            if (Double.isNaN(d) || Double.isInfinite(d))
            {
                out.append("null");
            }
            else if (d == Math.rint(d) && Math.abs(d) < 1e15)
            {
                out.append((long) d);
            }
            else
            {
                out.append(d);
            }
        }
        else if (value instanceof Number || value instanceof Boolean)
        {
            out.append(value);
        }
        else if (value instanceof Map)
        {
            out.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
            {
                if (!first)
                {
                    out.append(',');
                }
                first = false;
                quote(String.valueOf(entry.getKey()), out);
                out.append(':');
                write(entry.getValue(), out);
            }
            out.append('}');
        }
        else if (value instanceof Iterable)
        {
            out.append('[');
            boolean first = true;
            for (Object item : (Iterable<?>) value)
            {
                if (!first)
                {
                    out.append(',');
                }
                first = false;
                write(item, out);
            }
            out.append(']');
        }
        else
        {
            quote(value.toString(), out);
        }
    }

    /** The text as a JSON string literal, with quotes; null gives the literal null. */
    public static String quote(String value)
    {
        return write(value);
    }

    private static void quote(String s, StringBuilder out)
    {
        out.append('"');
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '"':
                    out.append("\\\"");
                    break;
                case '\\':
                    out.append("\\\\");
                    break;
                case '\n':
                    out.append("\\n");
                    break;
                case '\r':
                    out.append("\\r");
                    break;
                case '\t':
                    out.append("\\t");
                    break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029')
                    {
                        out.append(String.format("\\u%04x", (int) c));
                    }
                    else
                    {
                        out.append(c);
                    }
            }
        }
        out.append('"');
    }

    private Object value()
    {
        skipSpace();
        if (pos >= text.length())
        {
            throw error("unexpected end");
        }
        char c = text.charAt(pos);
        switch (c)
        {
            case '{':
                return object();
            case '[':
                return array();
            case '"':
                return string();
            case 't':
                return literal("true", Boolean.TRUE);
            case 'f':
                return literal("false", Boolean.FALSE);
            case 'n':
                return literal("null", null);
            default:
                return number();
        }
    }

    private Map<String, Object> object()
    {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        pos++;
        skipSpace();
        if (peek() == '}')
        {
            pos++;
            return map;
        }
        while (true)
        {
            skipSpace();
            if (peek() != '"')
            {
                throw error("a key is expected");
            }
            String key = string();
            skipSpace();
            expect(':');
            // A repeated key keeps the value that comes last.
            map.put(key, value());
            skipSpace();
            if (peek() == ',')
            {
                pos++;
            }
            else
            {
                expect('}');
                return map;
            }
        }
    }

    private List<Object> array()
    {
        List<Object> list = new ArrayList<Object>();
        pos++;
        skipSpace();
        if (peek() == ']')
        {
            pos++;
            return list;
        }
        while (true)
        {
            list.add(value());
            skipSpace();
            if (peek() == ',')
            {
                pos++;
            }
            else
            {
                expect(']');
                return list;
            }
        }
    }

    private String string()
    {
        StringBuilder out = new StringBuilder();
        pos++;
        while (true)
        {
            if (pos >= text.length())
            {
                throw error("unterminated string");
            }
            char c = text.charAt(pos++);
            if (c == '"')
            {
                return out.toString();
            }
            if (c != '\\')
            {
                out.append(c);
                continue;
            }
            if (pos >= text.length())
            {
                throw error("unterminated escape");
            }
            char e = text.charAt(pos++);
            switch (e)
            {
                case 'n':
                    out.append('\n');
                    break;
                case 'r':
                    out.append('\r');
                    break;
                case 't':
                    out.append('\t');
                    break;
                case 'b':
                    out.append('\b');
                    break;
                case 'f':
                    out.append('\f');
                    break;
                case 'u':
                    if (pos + 4 > text.length())
                    {
                        throw error("bad unicode escape");
                    }
                    out.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                    pos += 4;
                    break;
                default:
                    // Any other escaped character stands for itself. \/ gives /, as JSON defines,
                    // and a letter JSON has no escape for does the same, so \x gives x.
                    out.append(e);
            }
        }
    }

    private Object number()
    {
        int start = pos;
        // The characters of a number are accepted in any order, and the parse below decides the
        // type: 12 gives Long 12, 1.5 or 1e3 gives a Double, and a 20-digit integer, too long for
        // a long, also gives a Double.
        while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0)
        {
            pos++;
        }
        String n = text.substring(start, pos);
        if (n.isEmpty())
        {
            throw error("unexpected character");
        }
        try
        {
            if (n.indexOf('.') < 0 && n.indexOf('e') < 0 && n.indexOf('E') < 0)
            {
                try
                {
                    return Long.valueOf(n);
                }
                catch (NumberFormatException tooLong)
                {
                    return Double.valueOf(n);
                }
            }
            return Double.valueOf(n);
        }
        catch (NumberFormatException e)
        {
            throw error("bad number " + n);
        }
    }

    private Object literal(String word, Object value)
    {
        if (!text.startsWith(word, pos))
        {
            throw error("unexpected word");
        }
        pos += word.length();
        return value;
    }

    private void skipSpace()
    {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
        {
            pos++;
        }
    }

    private char peek()
    {
        return pos < text.length() ? text.charAt(pos) : '\0';
    }

    private void expect(char c)
    {
        if (peek() != c)
        {
            throw error("'" + c + "' is expected");
        }
        pos++;
    }

    private IllegalArgumentException error(String what)
    {
        return new IllegalArgumentException("bad JSON at " + pos + ": " + what);
    }
}
