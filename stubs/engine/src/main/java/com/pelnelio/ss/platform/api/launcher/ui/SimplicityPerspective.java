// Stand-in for the platform's main perspective (its layout ratios).
package com.pelnelio.ss.platform.api.launcher.ui;

/** Layout ratios shared by the platform's perspectives. */
public final class SimplicityPerspective
{
    /** Share of the page the left folder takes beside the editor area. */
    public static final float LEFT_RATIO = 0.25f;

    private SimplicityPerspective() { }
}
