// Stand-in for the analyzer engine's stack specification.
package com.ember.workbench.spec;

/** The functions and enums a stack's specification defines. */
public interface ISpec {
	SpecFunction[] functions();

	SpecEnum[] enums();
}
