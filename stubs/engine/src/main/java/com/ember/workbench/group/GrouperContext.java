// Stand-in for the analyzer engine's grouper context.
package com.ember.workbench.group;

import com.ember.workbench.stack.IStackVersion;

/** What the engine tells a grouper when configuring it: the stack it decodes for (may be null). */
public record GrouperContext(IStackVersion stack) {
}
