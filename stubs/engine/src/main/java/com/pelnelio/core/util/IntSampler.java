// Stand-in for the engine's integer sampler (values at times, summed over a time range).
package com.pelnelio.core.util;

import java.util.Arrays;

/**
 * Integer samples at microsecond times. {@link #value(long, long)} sums the samples with
 * t0 &lt;= time &lt; t1, so a packet rate is a sampler of 1s at the packets' times.
 * Thread-safe: a capture adds while the UI reads.
 */
public class IntSampler
{
    private long[] times = new long[16];
    /** sums[i] is the sum of the samples before index i. */
    private long[] sums = new long[17];
    private int size;

    /** Adds a sample; out-of-order times are inserted after equal times. */
    public synchronized void add( long time, int value )
    {
        if( size == times.length )
        {
            times = Arrays.copyOf( times, size * 2 );
            sums = Arrays.copyOf( sums, size * 2 + 1 );
        }
        int i = time == Long.MAX_VALUE ? size : index( time + 1 );
        System.arraycopy( times, i, times, i + 1, size - i );
        System.arraycopy( sums, i + 1, sums, i + 2, size - i );
        times[i] = time;
        size++;
        for( int k = i + 1; k <= size; k++ )
            sums[k] = ( k == i + 1 ? sums[i] : sums[k] ) + value;
    }

    /** @return sum of the samples with t0 &lt;= time &lt; t1; negated when t1 &lt; t0 */
    public synchronized int value( long t0, long t1 )
    {
        return (int)( sums[index( t1 )] - sums[index( t0 )] );
    }

    /** First index whose time is &gt;= t. */
    private int index( long t )
    {
        int lo = 0, hi = size;
        while( lo < hi )
        {
            int mid = ( lo + hi ) >>> 1;
            if( times[mid] < t ) lo = mid + 1; else hi = mid;
        }
        return lo;
    }
}
