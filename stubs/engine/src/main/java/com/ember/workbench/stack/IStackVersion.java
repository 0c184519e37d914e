// Stand-in for the analyzer engine's stack version.
package com.ember.workbench.stack;

/** A protocol stack version; the field model keeps definitions per stack (by equals). */
public interface IStackVersion {
}
