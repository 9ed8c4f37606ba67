package com.obtanix.coloringbynumbersbible.rewarded;

/**
 * What a rewarded video pays for: hints, the offer's hints, or opening a picture.
 */
public enum RewardedType {
    HINT, OFFER, PICTURE_OPEN
}
