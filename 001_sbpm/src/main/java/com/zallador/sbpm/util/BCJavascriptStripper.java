package com.zallador.sbpm.util;

import com.webmethods.caf.script.util.JavascriptStripper;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

public class BCJavascriptStripper extends JavascriptStripper {

    private BCJavascriptStripper() {
    }

    private static class BCJavascriptStripperInstanceHelper {
        private static final BCJavascriptStripper INSTANCE = new BCJavascriptStripper();
    }

    public static BCJavascriptStripper getBCstripper(){
        return BCJavascriptStripperInstanceHelper.INSTANCE;
    }

    /**
     * Strip the javascript read from the input reader and write the stripped
     * javascript to the output writer.
     *
     * @param in The input reader to read unstripped javascript from.
     * @param out The out writer to write the stripped javascript to.
     *
     * @throws IOException Read or write error.
     */
    @Override
    public void strip(Reader in, Writer out)
        throws IOException
    {
        final boolean NEWLINES_FOR_READABILITY = isNewlinesForReadability();

        int ch = -1;
        int prev = -1;
        int peek = -1;

        for (ch = in.read(); ch != -1; ) {
            switch (ch) {
	            case ' ':
	            case '\t':
	
	                if (!is_unambiguous_sep(prev)) {
	                    ch = strip_whitespace(in, out, false);
	                } else {
	                    ch = strip_whitespace(in, out,
	                        NEWLINES_FOR_READABILITY ? false : true);
	                    break;
	                }
	
	                if (is_sep(prev) || is_sep(ch)) {
	                    // No need to write out the space character in this case.
	                    break;
	                }
	
	                out.write(' ');
	                prev = ' ';
	                break;
	
	            case '\n':
	            case '\r':
	                if (NEWLINES_FOR_READABILITY || !is_unambiguous_sep(prev)) {
	                    out.write('\n');
	                    prev = '\n';
	                }
	                ch = strip_whitespace(in, out, true);
	                break;
	
	            case '"':
	                // This is a string literal.
	                out.write('"');
	                prev = '"';
	                ch = preserve_double_quote(in, out);
	                break;
	
	            case '\'':
	                // This is a string literal.
	                out.write('\'');
	                prev = '\'';
	                ch = preserve_single_quote(in, out);
	                break;
	
	            case '/':
	                peek = in.read();
	                switch (peek) {
	                case '*':
	                    ch = strip_c_comment(in, out);
	                    break;
	                case '/':
	                    ch = strip_cpp_comment(in, out);
	                    break;
	                default:
	                    out.write('/');
	                    prev = '/';
	                    ch = preserve_regexp(in, out, peek);
	                }
	                break;
	
	            default:
	                out.write((char) ch);
	                prev = ch;
	                ch = in.read();
	                break;
            } // End: switch (ch)
        } // End: for (;;)

    }

    /** 
     * Character separates tokens, so no space is needed next to it.
     * Letters, digits, '@', '_', '$', '+' and characters from 127 on are not separators.
     */
    @Override
    protected boolean is_sep(int ch) {
    	return ((ch < '0'  || (ch > '9' && ch < '@') || (ch > 'Z' && ch < '_') || (ch > 'z' && ch < 127))
    			&& (ch != '$' && ch != '+' ));
    }

    /**
     * Character separates statements and there is no ambiguity of where
     * statement ends or begins.
     */
    @Override
    protected boolean is_unambiguous_sep(int ch) {
        return (is_sep(ch) && ch != ')' && ch != ']' && ch != '}'
               && ch != '/' && ch != '\'' && ch != '"');
    }
    
	@Override
	protected int strip_c_comment ( Reader in, Writer out )
	throws IOException
	{
	    int ch0;
	
	    // First character after the opening "/*".
	    //
	    ch0 = in.read();
	    if ( ch0 == -1 ) {
	        return -1;
	    }
	
	    // A comment starting with '@' is kept: write its opening and continue from the '@'.
	    //
	    if ( ch0 == '@' ) {
	        out.write( "/*" );
	
	        return '@';
	    }
	
	    // Find the end of the comment; the comment is replaced by a single space.
	    //
	    int ch1;
	    for ( ch1 = in.read(); ch1 != -1; ch1 = in.read() ) {
	        if ( ch1 == '/' && ch0 == '*' ) {
	            ch1 = in.read();
	            out.write( ' ' );
	            break;
	        }
	
	        ch0 = ch1;
	    }
	
	    return ch1;
	}
    
}
