/*
 * Lists the three consumables; as IItemStuff, each can be reported to ColoringListener.
 */
package com.braveren.coloringlib.consume;

import com.braveren.coloringlib.observers.IItemStuff;

public enum ConsumeType implements IItemStuff {
    HINT, BOMB, MAGIC_WAND
}
