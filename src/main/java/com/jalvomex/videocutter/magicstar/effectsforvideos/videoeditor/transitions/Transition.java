/*
 * Abstract base type extended by EmptyTransition and NoneTransition; it declares no members.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.transitions;

public abstract class Transition {
}
