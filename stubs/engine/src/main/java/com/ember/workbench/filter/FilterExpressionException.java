// Stand-in for the engine's filter syntax error.
package com.ember.workbench.filter;

/** A filter expression that does not parse; the message says where. */
public class FilterExpressionException extends Exception
{
    public FilterExpressionException( String message ) { super( message ); }
}
