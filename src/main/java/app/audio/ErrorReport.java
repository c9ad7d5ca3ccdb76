/*
 * Each instance runs one action chosen by kind, casting the untyped target to what that kind
 * needs, so a mismatched kind and target throw ClassCastException; any other kind does nothing.
 */
package app.audio;

import collections.Maps;

import common.RecorderListener;

import core.Pair;

import log.Logger;

import pl.norletec.mobile.RecorderService;

/**
 * Kind 20 unbinds every use case of the CameraX provider in target; kind 22 reports the exception
 * in target that ended a recording loop.
 */
public final class ErrorReport implements Runnable {
    public final int kind;
    public final Object target;

    public ErrorReport(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 20:
                ((provider.CameraProviderImpl) target).unbindAll();
                return;
            case 22: {
                Exception e = (Exception) target;
                Logger.error("Nagrywanie przerwane: " + e);
                // The listener is static and may be unset, so it is read once into a local and
                // null-checked before use.
                RecorderListener callback = RecorderService.listener;
                if (callback != null) {
                    // The error state carries the exception's message, which may be null.
                    callback.onStateChanged(Maps.mapOf(new Pair[]{
                            new Pair("type", "error"),
                            new Pair("message", e.getMessage())}));
                }
                return;
            }
            default:
        }
    }
}
