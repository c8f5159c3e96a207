/*
 * Transition with an apply method that does nothing, returned by TransitionFactory.createEmpty for
 * a no-op.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.transitions;

import android.content.Context;
import android.view.ViewGroup;

public class EmptyTransition extends Transition {

    public void apply(Context context, ViewGroup parent, String dataSource) {
        //do nothing
    }
}
