package com.braveren.coloringlib.observers;

/**
 * Marks what coloured a zone, so ColoringListener can tell a number tap from a consumable.
 */
public interface IItemStuff {
}
