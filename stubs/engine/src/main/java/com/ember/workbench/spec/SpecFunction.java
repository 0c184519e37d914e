// Stand-in for the analyzer engine's specified function.
package com.ember.workbench.spec;

/** type is the function's trace pattern, e.g. "BBW" (see the API trace decoder). */
public record SpecFunction(String name, String type, SpecParameter... parameters) {
}
