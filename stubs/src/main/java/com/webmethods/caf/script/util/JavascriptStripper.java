// Stand-in for the CAF JavaScript stripper (com.webmethods.caf.script.util.JavascriptStripper): removes comments
// and needless whitespace, keeping string and regular-expression literals as they are. Each step reads from the
// Reader and returns the next character it has read but not handled (-1 at the end).
package com.webmethods.caf.script.util;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

public class JavascriptStripper
{
    private boolean newlinesForReadability;

    public JavascriptStripper()
    {
    }

    /** True to keep line breaks between statements. */
    public boolean isNewlinesForReadability()
    {
        return newlinesForReadability;
    }

    public void setNewlinesForReadability(boolean newlinesForReadability)
    {
        this.newlinesForReadability = newlinesForReadability;
    }

    /** Strips the script read from in and writes the result to out. */
    public void strip(Reader in, Writer out) throws IOException
    {
        int prev = -1;
        int ch = in.read();
        while (ch != -1)
        {
            if (ch == ' ' || ch == '\t')
            {
                ch = strip_whitespace(in, out, is_unambiguous_sep(prev) && !newlinesForReadability);
                if (!is_sep(prev) && !is_sep(ch))
                {
                    out.write(' ');
                    prev = ' ';
                }
            }
            else if (ch == '\n' || ch == '\r')
            {
                if (newlinesForReadability || !is_unambiguous_sep(prev))
                {
                    out.write('\n');
                    prev = '\n';
                }
                ch = strip_whitespace(in, out, true);
            }
            else if (ch == '"' || ch == '\'')
            {
                out.write(ch);
                prev = ch;
                ch = ch == '"' ? preserve_double_quote(in, out) : preserve_single_quote(in, out);
            }
            else if (ch == '/')
            {
                int peek = in.read();
                if (peek == '*')
                {
                    ch = strip_c_comment(in, out);
                }
                else if (peek == '/')
                {
                    ch = strip_cpp_comment(in, out);
                }
                else
                {
                    out.write('/');
                    prev = '/';
                    ch = preserve_regexp(in, out, peek);
                }
            }
            else
            {
                out.write(ch);
                prev = ch;
                ch = in.read();
            }
        }
    }

    /** Character separates tokens, so no space is needed next to it (anything but letters, digits, '_' and '$'). */
    protected boolean is_sep(int ch)
    {
        return !(Character.isLetterOrDigit(ch) || ch == '_' || ch == '$' || ch > 126);
    }

    /** Character ends a statement or expression part without doubt, so a following line break is not needed. */
    protected boolean is_unambiguous_sep(int ch)
    {
        return is_sep(ch) && ch != ')' && ch != ']' && ch != '}' && ch != '/' && ch != '\'' && ch != '"'
            && ch != '+' && ch != '-';
    }

    /** Skips spaces and tabs, and line breaks too when stripNewlines is true. */
    protected int strip_whitespace(Reader in, Writer out, boolean stripNewlines) throws IOException
    {
        int ch = in.read();
        while (ch == ' ' || ch == '\t' || (stripNewlines && (ch == '\n' || ch == '\r')))
        {
            ch = in.read();
        }
        return ch;
    }

    /** Skips a comment whose opening slash-star was read, up to and including its closing star-slash. */
    protected int strip_c_comment(Reader in, Writer out) throws IOException
    {
        int prev = -1;
        int ch = in.read();
        while (ch != -1 && !(prev == '*' && ch == '/'))
        {
            prev = ch;
            ch = in.read();
        }
        return ch == -1 ? -1 : in.read();
    }

    /** Skips a line comment whose opening slashes were read; returns the line break that ends it. */
    protected int strip_cpp_comment(Reader in, Writer out) throws IOException
    {
        int ch = in.read();
        while (ch != -1 && ch != '\n' && ch != '\r')
        {
            ch = in.read();
        }
        return ch;
    }

    /** Copies a string literal whose opening double quote was written, through its closing quote. */
    protected int preserve_double_quote(Reader in, Writer out) throws IOException
    {
        return preserve_quoted(in, out, '"');
    }

    /** Copies a string literal whose opening single quote was written, through its closing quote. */
    protected int preserve_single_quote(Reader in, Writer out) throws IOException
    {
        return preserve_quoted(in, out, '\'');
    }

    /**
     * After a written '/', peek is the next character. Whitespace or '=' there means division: peek is returned
     * unhandled. Otherwise the regular expression is copied through its closing '/' (or up to a line break).
     */
    protected int preserve_regexp(Reader in, Writer out, int peek) throws IOException
    {
        if (peek == -1 || peek == ' ' || peek == '\t' || peek == '\n' || peek == '\r' || peek == '=')
        {
            return peek;
        }
        boolean inClass = false;
        int ch = peek;
        while (ch != -1 && ch != '\n' && ch != '\r')
        {
            out.write(ch);
            if (ch == '\\')
            {
                ch = in.read();
                if (ch == -1)
                {
                    return -1;
                }
                out.write(ch);
            }
            else if (ch == '[')
            {
                inClass = true;
            }
            else if (ch == ']')
            {
                inClass = false;
            }
            else if (ch == '/' && !inClass)
            {
                return in.read();
            }
            ch = in.read();
        }
        return ch;
    }

    private int preserve_quoted(Reader in, Writer out, int quote) throws IOException
    {
        int ch = in.read();
        while (ch != -1)
        {
            out.write(ch);
            if (ch == quote)
            {
                return in.read();
            }
            if (ch == '\\')
            {
                ch = in.read();
                if (ch == -1)
                {
                    return -1;
                }
                out.write(ch);
            }
            ch = in.read();
        }
        return -1;
    }
}
