// Stand-in for the analyzer engine's specified enum.
package com.ember.workbench.spec;

public record SpecEnum(String name, SpecEnumItem... items) {
}
