/*
 * The three effects that Sound plays, each with its own tone and length.
 */
package com.obtanix.coloringbynumbersbible.sound;

public enum SoundType {
    CLICK, COLOR_WIN, WIN
}
