/*
 * Implements the measurement calls over a d_2 instance: each call wraps a task holding this object
 * and its arguments, passes it to g0.e with a scope built from p0.a, and converts the result with
 * ca.d_2.e.
 */
package d1;

import android.net.Uri;
import android.view.InputEvent;

import androidx.work.f_2;
import androidx.work.g_2;

import b9.g0;
import b9.p0;

import f1.d_2;
import f1.e_2;

public final class b_2 extends c_2 {
    public final d_2 a;

    public b_2(d_2 adServicesMeasurement) {
        this.a = adServicesMeasurement;
    }

    @Override
    public k5.c_2 b() {
        return ca.d_2.e(g0.e(g0.b(p0.a), new g_2(this, null, 1), 3));
    }

    @Override
    public k5.c_2 c(Uri uri, InputEvent inputEvent) {
        // getClass() throws at once if uri is null, before any task is built.
        uri.getClass();
        return ca.d_2.e(g0.e(g0.b(p0.a), new f_2(this, uri, inputEvent, null), 3));
    }

    @Override
    public k5.c_2 d(Uri uri) {
        uri.getClass();
        return ca.d_2.e(g0.e(g0.b(p0.a), new a_2(this, uri, null, 0), 3));
    }

    public k5.c_2 e(f1.a_2 request) {
        throw null;
    }

    public k5.c_2 f(e_2 request) {
        throw null;
    }

    public k5.c_2 g(f1.f_2 request) {
        throw null;
    }

    public k5.c_2 h(f1.g_2 request) {
        throw null;
    }
}
