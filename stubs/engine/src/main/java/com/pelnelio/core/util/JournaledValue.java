// Stand-in for the platform library's journaled value.
package com.pelnelio.core.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** A named value with the journal of its changes: each entry is a value and the time (microseconds) it was set. */
public class JournaledValue<T>
{
    private final String name;
    private final List<T> values = new ArrayList<>();
    private final List<Long> times = new ArrayList<>();

    public JournaledValue( String name ) { this.name = name; }

    public String name() { return name; }

    public synchronized int size() { return values.size(); }

    public synchronized T getValue( int i ) { return values.get( i ); }

    public synchronized long getTime( int i ) { return times.get( i ); }

    /** Journals value at time unless it equals the last value; @return whether it was journaled */
    public synchronized boolean set( long time, T value )
    {
        if( !values.isEmpty() && Objects.deepEquals( values.get( values.size() - 1 ), value ) )
            return false;
        values.add( value );
        times.add( time );
        return true;
    }
}
