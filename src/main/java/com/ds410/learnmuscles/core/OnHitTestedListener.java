/*
 * Callback interface whose single method receives a MapInfo result.
 */
package com.ds410.learnmuscles.core;

public interface OnHitTestedListener
{
    public void onEvent(MapInfo m);
}
