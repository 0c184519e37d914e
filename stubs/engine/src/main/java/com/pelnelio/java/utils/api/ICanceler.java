// Stand-in for the platform library's cancel flag.
package com.pelnelio.java.utils.api;

/** Asked by long work (imports, exports) whether to stop early. */
public interface ICanceler
{
    boolean isCanceled();

    /** Never cancels. */
    ICanceler NEVER = () -> false;
}
