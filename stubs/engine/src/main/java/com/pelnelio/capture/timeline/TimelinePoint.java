// Stand-in for the engine's timeline point of interest.
package com.pelnelio.capture.timeline;

import org.eclipse.swt.graphics.RGB;

/** A point of interest at a time (microseconds), with a description and an optional colour. */
public class TimelinePoint
{
    private final TimelinePointType type;
    private final long time;
    private final String description;
    private final RGB rgb;

    /** @param rgb colour overriding the type's, or null */
    public TimelinePoint( TimelinePointType type, long time, String description, RGB rgb )
    {
        this.type = type;
        this.time = time;
        this.description = description;
        this.rgb = rgb;
    }

    public TimelinePointType type() { return type; }

    public long time() { return time; }

    public String description() { return description; }

    /** @return colour of this point, or null for the type's colour */
    public RGB rgb() { return rgb; }

    @Override public String toString()
    {
        return type + "@" + time + ": " + description;
    }
}
