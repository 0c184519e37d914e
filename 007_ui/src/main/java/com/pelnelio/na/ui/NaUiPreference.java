package com.pelnelio.na.ui;

import com.pelnelio.java.utils.log.Log;
import com.pelnelio.java.utils.preferences.IPreferences;
import com.pelnelio.java.utils.preferences.IUserPreference;
import com.pelnelio.ss.platform.api.rcp.ui.ColorPool;
import com.pelnelio.ss.platform.api.rcp.ui.FontPool;

import java.util.StringTokenizer;

import org.eclipse.jface.resource.StringConverter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;

/** 
 * User preferences for NA
 */
public enum NaUiPreference 
implements IUserPreference
{

    /**
     * Each constant sets only the default field matching its constructor; the other defaults stay
     * 0, false or null.
     */
    USE_WORKSPACE_FOR_ISD_FILES( Type.BOOL, true ),
  
    /**
     * Font defaults are "name,height,style" and colour defaults are "r,g,b" as read by
     * StringConverter.asRGB.
     */
    bytesView_font( Type.FONT, "Courier,10,1" ),
    bytesView_selectionBackground( Type.RGB, "94,122,183" ),
    bytesView_selectionForeground( Type.RGB, "255,255,255" ),

    streamEditor_showFilterBar( Type.BOOL, true ),
    streamEditor_showTimeline( Type.BOOL, true ),

    timeline_annotation( Type.RGB, "255,255,0" ),
    timeline_autoZoom( Type.BOOL, true ),
    timeline_bg( Type.RGB, "128,128,128" ),
    timeline_chartForeground( Type.RGB, "200,200,200" ),
    timeline_font( Type.FONT, "Courier,9,1" ),
    timeline_fontLarge( Type.FONT, "Courier,11,1" ),
    timeline_height( Type.INT, 30 ),
    timeline_interval( Type.RGB, "0,0,0" ),
    timeline_intervalSelector( Type.RGB, "255,0,0" ),
    timeline_rateColor( Type.RGB, "255,153,0" ),
    /**
     * One second, given in microseconds.
     */
    timeline_rateMicroseconds( Type.INT, 1000000 ),
    timeline_realTime( Type.BOOL, true ),
    timeline_samplesColor( Type.RGB, "0,255,0" ),
    timeline_textBackground( Type.RGB, "0,0,0" ),
    timeline_timeForeground( Type.RGB, "255,255,255" );

    private IUserPreference.Type type;
    private String stringValue;
    private int intValue;
    private boolean boolValue;

    private NaUiPreference( Type type, String sValue )
    {
        this.type = type;
        this.stringValue = sValue;
    }
    
    private NaUiPreference( Type type, int iValue )
    {
        this.type = type;
        this.intValue = iValue;
    }

    private NaUiPreference( Type type, boolean bValue )
    {
        this.type = type;
        this.boolValue = bValue;
    }
    
    /* (non-Javadoc)
     * @see com.pelnelio.java.utils.preferences.IUserPreference#type()
     */
    @Override public IUserPreference.Type type()
    { 
        return this.type; 
    }

    /** 
     * Gets the font data representation of the preference.  
     * @return font data as detailed inforamation
     */
    public FontData fontData()
    {
        return unmarshallFontData( stringValue() );
    }

    /** Converts the string of the pref into a lower level FontData.
     * @param strValue string version
     * @return font in the form consumable by the OS 
     */
    public static FontData unmarshallFontData( String strValue )
    {
        // A '|' means the string is in FontData's own serialized form, so it goes to FontData's
        // string constructor.
        if( strValue.indexOf( '|' ) != -1 )
        {
            return new FontData( strValue );
        }
        else
        {
            // Otherwise exactly three comma tokens are expected: "Courier,10,1" gives name
            // Courier, height 10, style 1.
            StringTokenizer tokens = new StringTokenizer( strValue, "," );
            if( tokens.countTokens() != 3 )
            {
                Log.info( new StringBuilder().append( "PREFERENCE ERROR: bad font:" )
                    .append( strValue )
                    .toString() );
                // A wrong token count yields null, so callers of fontData() and font() must handle
                // it.
                return null;
            }
            String name = tokens.nextToken();
            // Tokens are not trimmed, so "Courier, 10, 1" throws NumberFormatException instead of
            // returning null.
            int height = Integer.parseInt( tokens.nextToken() );
            int style = Integer.parseInt( tokens.nextToken() );
            return new FontData( name, height, style );
        }
    }

    /** Gets the font.
     * @return font for this preference value
     */
    public Font font()
    {
        return FontPool.font( fontData() );
    }

    /** Gets the color of a preference.
     * @return color for this preference value
     */
    public Color color()
    {
        return ColorPool.color( rgb() );
    }

    /** Gets the color of a preference in RGB form.
     * @return color for this preference value
     */
    public RGB rgb()
    {
        return StringConverter.asRGB( stringValue() );
    }

    /* (non-Javadoc)
     * @see com.pelnelio.java.utils.preferences.IUserPreference#defaultBoolValue()
     */
    @Override public boolean defaultBoolValue()
    {
        return boolValue; 
    }
    
    /* (non-Javadoc)
     * @see com.pelnelio.java.utils.preferences.IUserPreference#defaultIntValue()
     */
    @Override public int defaultIntValue() 
    {
        return intValue; 
    }

    /* (non-Javadoc)
     * @see com.pelnelio.java.utils.preferences.IUserPreference#defaultStringValue()
     */
    @Override public String defaultStringValue()
    { 
        return stringValue; 
    }
    
    /* (non-Javadoc)
     * @see com.pelnelio.java.utils.preferences.IUserPreference#preferenceStore()
     */
    @Override public IPreferences preferenceStore()
    {
        return NaUiActivator.preferences();
    }

    /* (non-Javadoc)
     * @see com.pelnelio.java.utils.preferences.IUserPreference#key()
     */
    @Override public String key()
    { 
        // Underscores become slashes: timeline_autoZoom is stored under timeline/autoZoom, and
        // USE_WORKSPACE_FOR_ISD_FILES under USE/WORKSPACE/FOR/ISD/FILES.
        return name().replace( '_', SEPARATOR.charAt( 0 ) ); 
    }

    /** Transforms a given <code>category</code> and <code>codeName</code> into a <code>/</code>
     * separated key.
     *  @param category category of the preference
     *  @param codeName name in code for the key name of the preference  
     * @return key */
    public static String key( String category, String codeName )
    { 
        // Builds the same form as key(): key("timeline", "height") gives "timeline/height",
        // matching timeline_height.key().
        return new StringBuilder()
                .append( category )
                .append( NaUiPreference.SEPARATOR )
                .append( codeName )
                .toString(); 
    }

    public static final String SEPARATOR = "/";


}
