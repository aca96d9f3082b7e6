/*
 * Supplies an abstract base for transition listeners whose five callbacks are all empty, so a
 * subclass overrides only the events it needs.
 */
package com.velvoro.filter.soda.transition;

import android.transition.Transition;

/**
 * Holds only the nested adapter and has no members of its own.
 */
public class TransitionHelper {

    /**
     * A transition listener whose callbacks do nothing unless overridden.
     */
    public abstract static class TransitionListenerAdapter implements Transition.TransitionListener {

        @Override
        public void onTransitionStart(Transition transition) {
        }

        @Override
        public void onTransitionEnd(Transition transition) {
        }

        @Override
        public void onTransitionCancel(Transition transition) {
        }

        @Override
        public void onTransitionPause(Transition transition) {
        }

        @Override
        public void onTransitionResume(Transition transition) {
        }
    }
}
