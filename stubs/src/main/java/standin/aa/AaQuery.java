// Stand-in for the AgileApps case server's query-string reading: the parameters of a REST call to the replacement.
package standin.aa;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The parameters of a raw query string. Empty pieces (the client builds some URLs with "&&") are skipped, a value
 * keeps every '=' after the first one (filters such as related_to='t:r'), names are matched without regard to case,
 * and the first occurrence of a name wins. Values are percent-decoded; a malformed escape leaves the value raw.
 */
final class AaQuery
{
    private final Map<String, String> values = new LinkedHashMap<String, String>();

    private AaQuery()
    {
    }

    static AaQuery parse(String rawQuery)
    {
        AaQuery query = new AaQuery();
        if (rawQuery == null || rawQuery.isEmpty())
        {
            return query;
        }
        for (String piece : rawQuery.split("&"))
        {
            if (piece.isEmpty())
            {
                continue;
            }
            int eq = piece.indexOf('=');
            String name = decode(eq < 0 ? piece : piece.substring(0, eq)).trim();
            String value = eq < 0 ? "" : decode(piece.substring(eq + 1));
            String key = name.toLowerCase(Locale.ROOT);
            if (!name.isEmpty() && !query.values.containsKey(key))
            {
                query.values.put(key, value);
            }
        }
        return query;
    }

    static String decode(String text)
    {
        try
        {
            return URLDecoder.decode(text, "UTF-8");
        }
        catch (IllegalArgumentException e)
        {
            return text;
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }

    String get(String name)
    {
        return values.get(name.toLowerCase(Locale.ROOT));
    }

    String get(String name, String fallback)
    {
        String value = get(name);
        return value == null || value.trim().isEmpty() ? fallback : value;
    }

    boolean has(String name)
    {
        String value = get(name);
        return value != null && !value.trim().isEmpty();
    }

    /** The integer value, or the fallback when the parameter is missing or not a number. */
    int getInt(String name, int fallback)
    {
        String value = get(name);
        if (value == null)
        {
            return fallback;
        }
        try
        {
            return Integer.parseInt(value.trim());
        }
        catch (NumberFormatException e)
        {
            return fallback;
        }
    }

    boolean isTrue(String name)
    {
        return "true".equalsIgnoreCase(get(name, "").trim());
    }

    Map<String, String> asMap()
    {
        return Collections.unmodifiableMap(values);
    }
}
