// Stand-in for the analyzer engine's specified parameter.
package com.ember.workbench.spec;

/** description may be null. */
public record SpecParameter(String name, String description) {
}
