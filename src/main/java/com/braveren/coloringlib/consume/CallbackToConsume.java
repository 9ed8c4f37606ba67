package com.braveren.coloringlib.consume;

/**
 * What ColoringLib asks of the consumable buttons while a mode or a hint is used.
 */
public interface CallbackToConsume {
    void setSelected(ConsumeType type);

    void setUnselected(ConsumeType type);

    void setActiveState(ConsumeType type, boolean currentState);

    void decCount(ConsumeType type);

    void onEmptyZoneClick(ConsumeType type);
}
