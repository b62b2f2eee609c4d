/*
 * Single-method callback signalling that a selection changed.
 */
package com.ds410.learnmuscles.event;

public interface OnSelectionChangedListener {
    /**
     * Takes no arguments, so no details of the change arrive.
     */
    void onEvent();
}
