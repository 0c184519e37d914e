// Stand-in for the analyzer engine's specified enum item.
package com.ember.workbench.spec;

public record SpecEnumItem(String name, int value) {
}
