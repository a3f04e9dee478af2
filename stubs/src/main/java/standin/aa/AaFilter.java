// Stand-in for the AgileApps case server's record filter language (the "filter" query parameter of record lists).
package standin.aa;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A parsed record filter, e.g. {@code ((category contains '18,29') AND (related_to contains 'cases'))},
 * {@code related_to='cases:1000004'}, {@code (user_type equals 'p' and active equals '1')and (NAME contains 'ad')}.
 * <p>
 * Grammar: {@code expr := and (OR and)*; and := unary (AND unary)*; unary := NOT unary | '(' expr ')' | condition;
 * condition := field op value}. Keywords and field names are matched without regard to case. Operators:
 * {@code = == != <> < > <= >=}, equals, not equals, contains, not contains, starts with, ends with, less than,
 * greater than, in ('a','b'), is null, is not null. A value is quoted ('..' or "..", a doubled quote stands for
 * itself) or bare (it runs to a closing parenthesis, the end, or a following AND/OR).
 * <p>
 * Matching is on the text values a field has (a lookup value has several: its id, "type:id" and its display
 * value); a condition holds if one of them satisfies it; a field without a value has the single value "".
 * Comparisons ignore case; contains with a comma-separated operand holds if any of the parts is contained;
 * less/greater compare numerically when both sides are numbers.
 */
final class AaFilter
{
    /** The text values of a field of the record being tested. */
    interface Values
    {
        List<String> of(String field);
    }

    private interface Node
    {
        boolean test(Values values);
    }

    private final Node root;

    private AaFilter(Node root)
    {
        this.root = root;
    }

    /** Parses the filter text; null or blank text gives a filter that every record passes. */
    static AaFilter parse(String text)
    {
        if (text == null || text.trim().isEmpty())
        {
            return new AaFilter(null);
        }
        Parser parser = new Parser(text);
        Node node = parser.parseOr();
        parser.skipSpace();
        if (!parser.atEnd())
        {
            throw new IllegalArgumentException("Unexpected text at " + parser.pos + " in filter: " + text);
        }
        return new AaFilter(node);
    }

    boolean matches(Values values)
    {
        return root == null || root.test(values);
    }

    private static final class Parser
    {
        private final String text;
        private int pos;

        Parser(String text)
        {
            this.text = text;
        }

        boolean atEnd()
        {
            return pos >= text.length();
        }

        void skipSpace()
        {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
            {
                pos++;
            }
        }

        /** Consumes the keyword (words separated by single spaces in the argument) if it comes next. */
        boolean keyword(String words)
        {
            int save = pos;
            skipSpace();
            for (String word : words.split(" "))
            {
                skipSpace();
                if (!text.regionMatches(true, pos, word, 0, word.length()))
                {
                    pos = save;
                    return false;
                }
                int end = pos + word.length();
                if (end < text.length() && isNameChar(text.charAt(end)) && isNameChar(word.charAt(word.length() - 1)))
                {
                    pos = save;
                    return false;
                }
                pos = end;
            }
            return true;
        }

        boolean symbol(String symbol)
        {
            skipSpace();
            if (text.startsWith(symbol, pos))
            {
                pos += symbol.length();
                return true;
            }
            return false;
        }

        Node parseOr()
        {
            Node left = parseAnd();
            while (keyword("OR"))
            {
                final Node a = left;
                final Node b = parseAnd();
                left = v -> a.test(v) || b.test(v);
            }
            return left;
        }

        Node parseAnd()
        {
            Node left = parseUnary();
            while (keyword("AND"))
            {
                final Node a = left;
                final Node b = parseUnary();
                left = v -> a.test(v) && b.test(v);
            }
            return left;
        }

        Node parseUnary()
        {
            if (keyword("NOT"))
            {
                final Node inner = parseUnary();
                return v -> !inner.test(v);
            }
            if (symbol("("))
            {
                Node inner = parseOr();
                if (!symbol(")"))
                {
                    throw new IllegalArgumentException("Missing ')' at " + pos + " in filter: " + text);
                }
                return inner;
            }
            return parseCondition();
        }

        Node parseCondition()
        {
            skipSpace();
            int start = pos;
            while (pos < text.length() && isNameChar(text.charAt(pos)))
            {
                pos++;
            }
            if (start == pos)
            {
                throw new IllegalArgumentException("Field name expected at " + pos + " in filter: " + text);
            }
            final String field = text.substring(start, pos);
            final String op = parseOperator();
            if ("is null".equals(op) || "is not null".equals(op))
            {
                final boolean wantNull = "is null".equals(op);
                return v -> isBlank(values(v, field)) == wantNull;
            }
            final List<String> operands = "in".equals(op) || "not in".equals(op)
                ? parseList() : Collections.singletonList(parseValue());
            return v -> test(op, values(v, field), operands);
        }

        String parseOperator()
        {
            String[] symbols = {"!=", "<>", "<=", ">=", "==", "=", "<", ">"};
            for (String symbol : symbols)
            {
                if (symbol(symbol))
                {
                    return "<>".equals(symbol) ? "!=" : "==".equals(symbol) ? "=" : symbol;
                }
            }
            String[][] words = {
                {"not equals", "!="}, {"not equal to", "!="}, {"equals", "="}, {"equal to", "="},
                {"not contains", "not contains"}, {"does not contain", "not contains"}, {"contains", "contains"},
                {"not starts with", "not starts with"}, {"starts with", "starts with"}, {"ends with", "ends with"},
                {"less than or equal to", "<="}, {"less than", "<"}, {"greater than or equal to", ">="},
                {"greater than", ">"}, {"is not null", "is not null"}, {"is null", "is null"}, {"not in", "not in"},
                {"in", "in"}
            };
            for (String[] word : words)
            {
                if (keyword(word[0]))
                {
                    return word[1];
                }
            }
            throw new IllegalArgumentException("Operator expected at " + pos + " in filter: " + text);
        }

        List<String> parseList()
        {
            if (!symbol("("))
            {
                return Collections.singletonList(parseValue());
            }
            List<String> list = new ArrayList<String>();
            while (true)
            {
                list.add(parseValue());
                if (symbol(","))
                {
                    continue;
                }
                if (symbol(")"))
                {
                    return list;
                }
                throw new IllegalArgumentException("',' or ')' expected at " + pos + " in filter: " + text);
            }
        }

        String parseValue()
        {
            skipSpace();
            if (pos < text.length() && (text.charAt(pos) == '\'' || text.charAt(pos) == '"'))
            {
                char quote = text.charAt(pos++);
                StringBuilder sb = new StringBuilder();
                while (pos < text.length())
                {
                    char c = text.charAt(pos++);
                    if (c == quote)
                    {
                        if (pos < text.length() && text.charAt(pos) == quote)
                        {
                            sb.append(quote);
                            pos++;
                            continue;
                        }
                        return sb.toString();
                    }
                    sb.append(c);
                }
                throw new IllegalArgumentException("Unclosed quote in filter: " + text);
            }
            int start = pos;
            while (pos < text.length())
            {
                char c = text.charAt(pos);
                if (c == ')' || c == ',')
                {
                    break;
                }
                if (Character.isWhitespace(c) && followedByJoin(pos))
                {
                    break;
                }
                pos++;
            }
            return text.substring(start, pos).trim();
        }

        private boolean followedByJoin(int at)
        {
            int save = pos;
            pos = at;
            boolean join = keyword("AND") || keyword("OR");
            pos = save;
            return join;
        }
    }

    private static boolean isNameChar(char c)
    {
        return Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '$';
    }

    private static List<String> values(Values v, String field)
    {
        List<String> values = v.of(field);
        return values == null || values.isEmpty() ? Collections.singletonList("") : values;
    }

    private static boolean isBlank(List<String> values)
    {
        for (String value : values)
        {
            if (value != null && !value.trim().isEmpty())
            {
                return false;
            }
        }
        return true;
    }

    private static boolean test(String op, List<String> values, List<String> operands)
    {
        switch (op)
        {
            case "=":
            case "in":
                return anyEqual(values, operands);
            case "!=":
            case "not in":
                return !anyEqual(values, operands);
            case "contains":
                return contains(values, operands.get(0));
            case "not contains":
                return !contains(values, operands.get(0));
            case "starts with":
                return startsWith(values, operands.get(0));
            case "not starts with":
                return !startsWith(values, operands.get(0));
            case "ends with":
                for (String value : values)
                {
                    if (lower(value).endsWith(lower(operands.get(0))))
                    {
                        return true;
                    }
                }
                return false;
            default:
                for (String value : values)
                {
                    int cmp = compare(value, operands.get(0));
                    if (("<".equals(op) && cmp < 0) || ("<=".equals(op) && cmp <= 0) || (">".equals(op) && cmp > 0)
                        || (">=".equals(op) && cmp >= 0))
                    {
                        return true;
                    }
                }
                return false;
        }
    }

    private static boolean anyEqual(List<String> values, List<String> operands)
    {
        for (String value : values)
        {
            for (String operand : operands)
            {
                if (value.equalsIgnoreCase(operand))
                {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean contains(List<String> values, String operand)
    {
        List<String> parts = new ArrayList<String>();
        for (String part : operand.split(","))
        {
            if (!part.trim().isEmpty())
            {
                parts.add(lower(part.trim()));
            }
        }
        if (parts.isEmpty())
        {
            return true;
        }
        for (String value : values)
        {
            for (String part : parts)
            {
                if (lower(value).contains(part))
                {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean startsWith(List<String> values, String operand)
    {
        for (String value : values)
        {
            if (lower(value).startsWith(lower(operand)))
            {
                return true;
            }
        }
        return false;
    }

    /** Numeric order when both are numbers, otherwise text order without regard to case. */
    static int compare(String a, String b)
    {
        BigDecimal x = number(a);
        BigDecimal y = number(b);
        if (x != null && y != null)
        {
            return x.compareTo(y);
        }
        return lower(a).compareTo(lower(b));
    }

    private static BigDecimal number(String text)
    {
        if (text == null || text.trim().isEmpty())
        {
            return null;
        }
        try
        {
            return new BigDecimal(text.trim());
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }

    private static String lower(String text)
    {
        return text == null ? "" : text.toLowerCase(Locale.ROOT);
    }
}
