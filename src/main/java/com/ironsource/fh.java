/*
 * The body of the "CoreExitCollector" thread (mode 2): collects the exit records newer than the
 * mark and hands the JSON to Unity as OnNativeExits.
 */
package com.ironsource;

import android.content.Context;

import com.dalsafen.core.diagnostics.CoreDiagnostics;
import com.unity3d.player.UnityPlayer;

public final class fh implements Runnable {
    public final Context a;
    public final long b;
    public final int c;

    public fh(Context context, long sinceTimestamp, int mode) {
        this.a = context;
        this.b = sinceTimestamp;
        this.c = mode;
    }

    @Override
    public final void run() {
        UnityPlayer.UnitySendMessage(CoreDiagnostics.unityObjectName, "OnNativeExits", CoreDiagnostics.collectExits(a, b));
    }
}
