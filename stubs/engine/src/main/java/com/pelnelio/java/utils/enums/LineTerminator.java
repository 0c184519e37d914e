// Stand-in for the platform library's line terminators.
package com.pelnelio.java.utils.enums;

/** A line end; {@link #toString()} gives its characters. */
public enum LineTerminator
{
    CRLF( "\r\n" ), LF( "\n" ), CR( "\r" );

    private final String chars;

    LineTerminator( String chars ) { this.chars = chars; }

    @Override public String toString() { return chars; }
}
