// Stand-in for the engine's event filter expressions.
package com.ember.workbench.filter;

import com.pelnelio.capture.event.Event;
import com.pelnelio.capture.event.IEvent;
import com.pelnelio.capture.filter.IFilter;
import com.pelnelio.capture.type.EventKey;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Filter expressions (own language). An expression is comparisons joined by "and" / "or" ("and"
 * binds tighter; "&&", "||" also work), with "not" and parentheses. A comparison is
 * {@code NAME OP VALUE}: NAME is summary, type, originator, time (start, microseconds) or the name
 * of a decoded field in any frame of the event; OP is == != &lt; &lt;= &gt; &gt;= or contains; VALUE
 * is a number (decimal or 0x hex) or text, quoted with ' or " when it holds blanks. Numbers compare
 * as numbers, the rest as text ignoring case. A field the event lacks makes the comparison false.
 * Example: {@code type == DEBUG_PRINTF and (summary contains 'boot' or time >= 1000000)}.
 */
public final class FilterUtil
{
    /** How text compares; the default ignores case. */
    public enum FilterMode { DEFAULT_FILTER_MODE }

    private static final Pattern TOKEN = Pattern.compile(
        "\\s*(?:(\\(|\\)|==|!=|<=|>=|<|>|&&|\\|\\|)|'([^']*)'|\"([^\"]*)\"|([^\\s()=!<>'\"]+))" );

    private final List<String> tokens = new ArrayList<>();
    private final List<Boolean> quoted = new ArrayList<>();
    private int pos;

    private FilterUtil( String text ) throws FilterExpressionException
    {
        Matcher m = TOKEN.matcher( text );
        int at = 0;
        while( at < text.length() && !text.substring( at ).isBlank() )
        {
            if( !m.find( at ) || m.start() != at )
                throw new FilterExpressionException( "Unexpected character at " + at + ": " + text );
            String s = m.group( 1 ) != null ? m.group( 1 ) : m.group( 2 ) != null ? m.group( 2 )
                : m.group( 3 ) != null ? m.group( 3 ) : m.group( 4 );
            tokens.add( s );
            quoted.add( m.group( 2 ) != null || m.group( 3 ) != null );
            at = m.end();
        }
    }

    /** @throws FilterExpressionException when text is empty or not an expression */
    public static IFilter createFilter( String text, FilterMode mode ) throws FilterExpressionException
    {
        FilterUtil p = new FilterUtil( text == null ? "" : text );
        IFilter f = p.or();
        if( p.pos < p.tokens.size() )
            throw new FilterExpressionException( "Unexpected '" + p.tokens.get( p.pos ) + "' in: " + text );
        return f;
    }

    private boolean accept( String word )
    {
        if( pos < tokens.size() && !quoted.get( pos ) && tokens.get( pos ).equalsIgnoreCase( word ) )
        {
            pos++;
            return true;
        }
        return false;
    }

    private String next( String what ) throws FilterExpressionException
    {
        if( pos >= tokens.size() )
            throw new FilterExpressionException( "Missing " + what + " at end of expression" );
        return tokens.get( pos++ );
    }

    private IFilter or() throws FilterExpressionException
    {
        IFilter f = and();
        while( accept( "or" ) || accept( "||" ) )
        {
            IFilter a = f, b = and();
            f = e -> a.matches( e ) || b.matches( e );
        }
        return f;
    }

    private IFilter and() throws FilterExpressionException
    {
        IFilter f = not();
        while( accept( "and" ) || accept( "&&" ) )
        {
            IFilter a = f, b = not();
            f = e -> a.matches( e ) && b.matches( e );
        }
        return f;
    }

    private IFilter not() throws FilterExpressionException
    {
        if( accept( "not" ) )
        {
            IFilter a = not();
            return e -> !a.matches( e );
        }
        if( accept( "(" ) )
        {
            IFilter f = or();
            if( !accept( ")" ) )
                throw new FilterExpressionException( "Missing ')'" );
            return f;
        }
        String name = next( "field name" );
        String op = next( "operator after " + name ).toLowerCase();
        if( !List.of( "==", "!=", "<", "<=", ">", ">=", "contains" ).contains( op ) )
            throw new FilterExpressionException( "Unknown operator '" + op + "' after " + name );
        String value = next( "value after " + op );
        return e -> compare( field( e, name ), op, value );
    }

    /** @return the named property of e, or null when e has none */
    private static Object field( IEvent e, String name )
    {
        switch( name.toLowerCase() )
        {
            case "summary": return e.summary();
            case "type": return e.type().name();
            case "originator": return Event.getOriginatorId( e );
            case "time": return e.startTime();
            default:
                for( EventKey k : e.data().keys() )
                    if( k.isFrame() && e.data().subkeys( k ).contains( name ) )
                        return e.data().get( k, name );
                return null;
        }
    }

    private static boolean compare( Object v, String op, String value )
    {
        if( v == null )
            return false;
        Long a = number( v instanceof byte[] ? null : v.toString() ), b = number( value );
        String s = v instanceof byte[] ? com.pelnelio.java.utils.TextUtils.print( v ) : v.toString();
        int c = a != null && b != null ? Long.compare( a, b ) : s.compareToIgnoreCase( value );
        switch( op )
        {
            case "==": return c == 0;
            case "!=": return c != 0;
            case "<": return c < 0;
            case "<=": return c <= 0;
            case ">": return c > 0;
            case ">=": return c >= 0;
            default: return s.toLowerCase().contains( value.toLowerCase() );
        }
    }

    private static Long number( String s )
    {
        try
        {
            return s == null ? null : s.startsWith( "0x" ) ? Long.parseLong( s.substring( 2 ), 16 ) : Long.parseLong( s );
        }
        catch( NumberFormatException x )
        {
            return null;
        }
    }
}
