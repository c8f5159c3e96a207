/*
 * Static factory that returns a fresh EmptyTransition or NoneTransition on each call, typed as the
 * Transition base.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.transitions;

public class TransitionFactory {

    public static Transition createEmpty() {
        return new EmptyTransition();
    }
    
    public static Transition createNone() {
        return new NoneTransition();
    }
}
