// Stand-in for the capture library's stream info.
package com.pelnelio.capture.stream;

/** What a stream knows of itself: the real time (microseconds since the epoch) of its time 0, if known. */
public class StreamInfo
{
    private volatile long realTime = Long.MIN_VALUE;

    public boolean isRealTimeSet() { return realTime != Long.MIN_VALUE; }

    public long realTime() { return realTime; }

    public void setRealTime( long realTime ) { this.realTime = realTime; }
}
