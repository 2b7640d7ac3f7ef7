/*
 * Hands the given Intent back unchanged as the request to launch, and wraps a returned Intent and
 * its result code in an androidx.activity.result.a_2 object.
 */
package app.contract;

import android.content.Intent;

import androidx.activity.i_2;

import p0.c_2;

public final class IntentResultContract extends android.support.v4.media.a_2 {
    @Override // android.support.v4.media.a_2
    public final Intent c(i_2 context, Intent intent) {
        c_2.m(context, "context");
        return intent;
    }

    @Override // android.support.v4.media.a_2
    public final Object v(Intent intent, int resultCode) {
        return new androidx.activity.result.a_2(intent, resultCode);
    }
}
