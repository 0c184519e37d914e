// Stand-in for the engine's kinds of timeline points of interest.
package com.pelnelio.capture.timeline;

/** Kinds of points of interest a timeline flags; each can be hidden by a preference. */
public enum TimelinePointType
{
    BOOKMARK_GROUP( "Bookmarked group" ),
    BOOKMARK_PACKET( "Bookmarked packet" ),
    GENERIC( "Generic" ),
    SEGMENT_BOUNDARY( "Segment boundary" ),
    SEARCH_RESULT( "Search result" ),
    OUT_OF_SEQUENCE( "Out of sequence" ),
    NODE_EVENT( "Node event" );

    private final String description;

    private TimelinePointType( String description )
    {
        this.description = description;
    }

    /** @return text shown to the user */
    public String description()
    {
        return description;
    }

    /** @return boolean preference key that is true while this type's flags are hidden */
    public String disablePreferenceName()
    {
        return "timeline.disable." + name();
    }
}
