/*
 * Single-method callback run when an item is clicked.
 */
package com.ds410.learnmuscles.event;

public interface OnItemClickedListener {
    /**
     * The item arrives untyped as Object.
     */
    void onEvent(Object item);
}
