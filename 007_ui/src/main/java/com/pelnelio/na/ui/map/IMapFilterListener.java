/*
 * Single-method callback for map filter changes, usable as a lambda.
 */
package com.pelnelio.na.ui.map;

@FunctionalInterface
public interface IMapFilterListener 
{
    void mapFilterUpdated();
}
