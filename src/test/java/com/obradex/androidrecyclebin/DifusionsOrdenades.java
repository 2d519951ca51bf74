package com.obradex.androidrecyclebin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The host's ordered broadcasts, as the system delivers them: one at a time, each sent once the
 * one before it has reached every receiver. Robolectric on its own hands a receiver's result to it
 * when the broadcast is sent, so two sent before the looper runs share one and the second fails.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class DifusionsOrdenades extends ShadowContextImpl {

    private static final Deque<Runnable> CUA = new ArrayDeque<>();
    private static boolean enCurs;
    /** The test's app: a new test starts with no broadcast waiting. */
    private static Context aplicacio;

    @RealObject
    private Context context;

    @Implementation
    @Override
    protected void sendOrderedBroadcast(Intent intent, String permis) {
        synchronized (CUA) {
            if (aplicacio != RuntimeEnvironment.getApplication()) {
                aplicacio = RuntimeEnvironment.getApplication();
                CUA.clear();
                enCurs = false;
            }
            CUA.add(() -> context.sendOrderedBroadcast(intent, permis, new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent i) {
                    seguent();
                }
            }, null, Activity.RESULT_OK, null, null));
            if (enCurs) return;
            enCurs = true;
        }
        seguent();
    }

    /** Sends the next broadcast that waits, if any. */
    private static void seguent() {
        Runnable difusio;
        synchronized (CUA) {
            difusio = CUA.poll();
            enCurs = difusio != null;
        }
        if (difusio != null) difusio.run();
    }
}
