/*
 * Pending result of one call to the sign-in service. The mode picks transaction 102 or 103.
 * execute writes a ResultStub binder tagged with the mode into a parcel, followed by the client's
 * GoogleSignInOptions, and sends it. A status passed through b becomes the result.
 */
package app.signin;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.internal.ads.th;

import api.ApiClient;
import api.ApiResult;
import api.ConnectedClient;

import auth.AuthApis;

import common.Checks;

import remote.Parcels;

/**
 * Pending result of a call to the sign-in service; the mode selects the transaction that is sent.
 */
public final class SignInOperation extends BasePendingResult {

    public final int mode;

    /**
     * Constructs a SignInOperation.
     *
     * @param googleApiClient client for sending the operation.
     * @param mode            0 sends transaction 102, any other value sends transaction 103.
     */
    public SignInOperation(ApiClient googleApiClient, int mode) {
        super(googleApiClient);
        this.mode = mode;
        // Both arguments are checked after super has already received the client.
        Checks.checkNotNull(googleApiClient, "GoogleApiClient must not be null");
		Checks.checkNotNull(AuthApis.SIGN_IN_API, "Api must not be null");
    }

    @Override
    public final ApiResult b(Status status) {
        return status;
    }

	public final void execute(ConnectedClient client) {
		switch (mode) {
			case 0:
				{
					SignInClient signInClient = (SignInClient) client;
					th proxy = (SignInServiceProxy) signInClient.getService();
					ResultStub stub = new ResultStub(this, 0);
					GoogleSignInOptions options = signInClient.options;
					// Parcel layout: the stub binder first, then the options.
					Parcel parcel = proxy.V();
					int flag = Parcels.flag;
					parcel.writeStrongBinder(stub);
					Parcels.writeParcelable(parcel, options);
					proxy.Y(parcel, 102);
					return;
				}
			default:
				{
					SignInClient signInClient1 = (SignInClient) client;
					th proxy1 = (SignInServiceProxy) signInClient1.getService();
					ResultStub stub1 = new ResultStub(this, 1);
					GoogleSignInOptions options1 = signInClient1.options;
					Parcel parcel1 = proxy1.V();
					int flag1 = Parcels.flag;
					parcel1.writeStrongBinder(stub1);
					Parcels.writeParcelable(parcel1, options1);
					proxy1.Y(parcel1, 103);
					return;
				}
		}
	}

    public final void setFailedResult(Status result) {
        // Only a status whose field i is above zero is accepted as a failure; a value of 0 or
        // below fails the check.
        Checks.check("Failed result must not be success", !(result.i <= 0));
        // b returns the status unchanged, so the failure status itself is delivered as the result.
        e(b(result));
    }
}
