/*
 * Binder proxy to the sign-in service; everything is inherited from th.
 */
package app.signin;

import android.os.IBinder;

import com.google.android.gms.internal.ads.th;

public final class SignInServiceProxy extends th {

	public SignInServiceProxy(IBinder iBinder, String str, int i) {
		super(iBinder, str, i);
	}
}
