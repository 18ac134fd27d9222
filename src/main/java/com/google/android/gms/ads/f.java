package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.internal.client.a;

/**
 * Thin wrapper that hands every call straight to the g instance it creates from the given context.
 */
public final class f {
    private final com.google.android.gms.ads.internal.client.g a;

    public f(Context context) {
        this.a = new com.google.android.gms.ads.internal.client.g(context);
    }

    public void a() {
        this.a.a();
    }

    public void a(com.google.android.gms.ads.a.b callback) {
        this.a.a(callback);
    }

    public void a(a_2 listener) {
        this.a.a(listener);
        // Every listener goes to the first call; only an instance of a is also passed to the
        // second, and null clears both.
        if (listener != null && (listener instanceof a)) {
            this.a.a((a) listener);
        } else if (listener == null) {
            this.a.a((a) null);
        }
    }

    public void a(c request) {
        this.a.a(request.a());
    }

    public void a(String str) {
        this.a.a(str);
    }

    public void a(boolean enabled) {
        this.a.a(enabled);
    }
}
