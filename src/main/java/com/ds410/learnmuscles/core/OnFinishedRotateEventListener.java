/*
 * Callback invoked when an animated rotation stops on a step, flagging direction.
 */
package com.ds410.learnmuscles.core;

public interface OnFinishedRotateEventListener
{
    public void onEvent(boolean isNextStep);
}
