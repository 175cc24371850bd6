/*
 * Bundles many unrelated callbacks and wrappers into one class: the int type picked by the
 * constructor sets the role, and target holds the object each method casts and works on. A method
 * therefore works only for instances whose constructor stored the matching target; any other
 * target makes its cast fail with ClassCastException. Roles include the sign-in storage singleton
 * over RelayClient, reporting of webview setup success and failure for SignalGenerator, sign-in
 * callbacks for RegisterActivity, request body logging, ContentInfo wrapping, mapping of app set
 * ID errors and credential provider lookup.
 */
package app.signin;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.JsonWriter;
import android.util.Log;
import android.util.Pair;
import android.view.ContentInfo;

import androidx.fragment.app.d0_2;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.internal.ads.aw0;
import com.google.android.gms.internal.ads.dy;
import com.google.android.gms.internal.ads.f31;
import com.google.android.gms.internal.ads.i91;
import com.google.android.gms.internal.ads.io;
import com.google.android.gms.internal.ads.mb;
import com.google.android.gms.internal.ads.nb;
import com.google.android.gms.internal.ads.th;
import com.google.android.gms.internal.ads.x0_2;
import com.google.android.gms.internal.ads.xl;
import com.google.android.gms.internal.play_billing.m_2;
import com.gardatia.lanbox.AdRewardException;
import com.gardatia.lanbox.R;
import com.gardatia.lanbox.RegisterActivity;
import com.gardatia.lanbox.ResultCallback2;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

import adclient.LogLevel;

import adconfig.AdConfig;

import adsinternal.AdWebViewClient;
import adsinternal.AdsRuntime;

import adutil.AdLog;
import adutil.Digests;
import adutil.JsonWritable;
import adutil.RequestLog;

import adviews.MediaViewHolder;

import api.StatusException;

import calls.ClientCall;

import common.BaseClient;

import components.ComponentProvider;

import contentinfo.ContentInfoSource;

import contexts.ContextHolder;

import credentials.ProviderCandidate;

import factories.ProviderFactory;

import handlers.MainExecutors;

import inputcontent.ContentUriInfo;

import installs.InstallListenerRegistry;

import providers.ValueProvider;

import remote.Parcels;
import remote.RemoteApi;
import remote.RemoteClient;
import remote.RemoteServiceProxy;
import remote.TaskCallback;

import reporting.SignalReports;

import requests.CompositeParcel;

import signals.SignalGenerator;
import signals.WebViewHandle;

import support.TaskHolder;

import tasks.PendingTask;
import tasks.TaskContinuation;
import tasks.TaskSource;

import transport.SchemaStore;

import views.MemoryLevelListener;
import views.ProgressListener;

/**
 * Multi-purpose holder; {@code type} selects which of the implemented callbacks and wrappers
 * the instance acts as, and {@code target} holds the object it works on.
 */
public class AppHelper
		implements JsonWritable, androidx.activity.result.b_2, ResultCallback2, ProgressListener, i91,
		MemoryLevelListener, TaskContinuation, ProviderFactory, ClientCall, ContentInfoSource, ComponentProvider,
		aw0, mb {

	/**
	 * The singleton instance used for the sign-in storage.
	 */
	public static AppHelper instance;

	/**
	 * Set once by the constructor. getOrCreateComponent and toString switch on it, while the other
	 * methods assume their role by casting target.
	 */
	public final int type;
	/**
	 * The object the active role works on; it stays null after the (int, boolean) constructor.
	 */
	public Object target;

	public AppHelper(int i) {
		this.type = i;
		switch (i) {
			case 22:
				// Access-ordered map (third argument true): each get moves its entry to the end,
				// so iteration runs from least to most recently used.
				this.target = new LinkedHashMap<>(0, 0.75F, true);
				return;
			default:
				{
					// Asynchronous handler on the main looper
					Looper mainLooper = Looper.getMainLooper();
					Handler handler;
					// API 28 and above have a public factory for an asynchronous Handler. Older
					// versions reach the hidden (Looper, Callback, boolean) constructor by
					// reflection, where true asks for asynchronous messages.
					if (Build.VERSION.SDK_INT >= 28) {
						handler = MainExecutors.createAsync(mainLooper);
					} else {
						try {
							Class[] parameterTypes = {Looper.class, Handler.Callback.class, boolean.class};
							handler = (Handler) Handler.class.getDeclaredConstructor(parameterTypes)
									.newInstance(mainLooper, null, Boolean.TRUE);
						} catch (IllegalAccessException | InstantiationException | NoSuchMethodException e) {
							// If the hidden constructor cannot be found or called, falls back to
							// an ordinary synchronous Handler on the main looper.
							Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e);
							handler = new Handler(mainLooper);
						} catch (InvocationTargetException e) {
							// An exception thrown inside the constructor is unwrapped and rethrown
							// as is; it is wrapped only when it is a checked exception.
							Throwable cause = e.getCause();
							if (cause instanceof RuntimeException) {
								throw (RuntimeException) cause;
							}
							if (cause instanceof Error) {
								throw (Error) cause;
							}
							throw new RuntimeException(cause);
						}
					}
					this.target = handler;
					return;
				}
		}
	}

	/**
	 * Get AppHelper instance
	 *
	 * @param context App context
	 * @return instance
	 */
	public static synchronized AppHelper getInstance(Context context) {
		// Only the application context is passed on, so the singleton never keeps an Activity
		// alive.
		Context applicationContext = context.getApplicationContext();
		// The static synchronized method and this block both lock AppHelper.class, so only one
		// instance is ever created.
		synchronized (AppHelper.class) {
			AppHelper instance = AppHelper.instance;
			if (instance == null) {
				instance = new AppHelper(applicationContext);
				AppHelper.instance = instance;
			}
			return instance;
		}
	}
	/**
	 * Sets only the role; target stays null until it is assigned.
	 */
	public AppHelper(int i, boolean z) {
		this.type = i;
	}
	public AppHelper(RemoteApi api, CompositeParcel request) {
		this.type = 16;
		// The request stored here is what accept writes into the outgoing parcel.
		this.target = request;
	}

	public AppHelper(Context context) {
		this.type = 0;
		RelayClient relayClient = RelayClient.getInstance(context);
		this.target = relayClient;
		// Loads the default account before reading it; the options are stored under a key built
		// from the account value read next.
		relayClient.loadDefaultAccount();
		String d = relayClient.read("defaultGoogleSignInAccount");
		if (!TextUtils.isEmpty(d)) {
			String d2 = relayClient.read(RelayClient.keyFor("googleSignInOptions", d));
			if (d2 != null) {
				try {
					// The stored options are parsed only as a check: the parsed value is discarded
					// and malformed JSON is ignored.
					GoogleSignInOptions.b(d2);
				} catch (JSONException ignored) {
				}
			}
		}
	}

	public AppHelper(int i, Object obj) {
		this.type = i;
		this.target = obj;
	}

	public AppHelper(Uri uri, ClipDescription clipDescription, Uri uri2) {
		this.type = 19;
		// API 25 and above get a ContentUriInfo; older versions get a TaskHolder with selector 21
		// over the same three values.
		if (Build.VERSION.SDK_INT >= 25) {
			this.target = new ContentUriInfo(uri, clipDescription, uri2);
		} else {
			this.target = new TaskHolder(21, uri, clipDescription, uri2);
		}
	}

	public AppHelper(ContentInfo contentInfo) {
		this.type = 17;
		// getClass throws NullPointerException on a null contentInfo, rejecting it before it is
		// stored.
		contentInfo.getClass();
		this.target = (ContentInfo) contentInfo;
	}

	@Override
	public void A(Throwable e) {
		// Failure callback for webview setup: records the error, then reports an sgf event
		// carrying the message and the current attempt count.
		AdsRuntime.instance.errors.d("SignalGeneratorImpl.initializeWebViewForSignalCollection", e);
		SignalGenerator generator;
		Pair[] pairs = {new Pair<>("sgf_reason", e.getMessage()), new Pair<>("se", "query_g"),
				new Pair<>("ad_format", "BANNER"), new Pair<>("rtype", Integer.toString(6)), new Pair<>("scar", "true"),
				new Pair<>("sgi_rn", Integer.toString((generator = (SignalGenerator) target).attempts.get()))};
		SignalReports.report(generator.reporter, "sgf", pairs);
		int level = LogLevel.current;
		AdLog.error("Failed to initialize webview for loading SDKCore. ", e);
		AdConfig config = AdConfig.instance;
		// Retries only when flag eb is on and u has not yet marked success. getAndIncrement
		// returns the count before adding one, so with fb at 3, attempts 0, 1 and 2 call T3 and
		// the fourth failure stops.
		if ((Boolean) config.flags.a(xl.eb) && !generator.ready.get()) {
			int attempt = generator.attempts.getAndIncrement();
			if (attempt < ((Integer) config.flags.a(xl.fb)).intValue()) {
				generator.T3();
			}
		}
	}

	@Override
	public Object getOrCreateComponent() {
		switch (this.type) {
			case 23:
				{
					// The outer target is another AppHelper, and that object's own target is the
					// ContextHolder.
					Context context = ((ContextHolder) ((AppHelper) this.target).target).context;
					("UID: [" + android.os.Process.myUid() + "]  PID: [" + android.os.Process.myPid() + "] ")
							.concat("AppUpdateListenerRegistry");
					new IntentFilter("com.google.android.play.core.install.ACTION_INSTALL_STATUS");
					InstallListenerRegistry registry = new InstallListenerRegistry();
					new HashSet<>();
					context.getApplicationContext();
					return registry;
				}
			default:
				// Other types hold a ContextHolder directly and hand out its context.
				return ((ContextHolder) this.target).context;
		}
	}

	@Override
	public void accept(Object o, Object o1) {
		BaseClient client = (RemoteClient) o;
		TaskSource source = (TaskSource) o1;
		TaskCallback callback = new TaskCallback(source, 0);
		th proxy = (RemoteServiceProxy) client.getService();
		CompositeParcel request = (CompositeParcel) this.target;
		// Parcel layout: the callback binder first, then the request; it is sent as transaction
		// code 1.
		Parcel parcel = proxy.V();
		int flag = Parcels.flag;
		parcel.writeStrongBinder(callback);
		Parcels.writeParcelable(parcel, request);
		proxy.Y(parcel, 1);
	}

	@Override
	public void onComplete() {
		RegisterActivity activity = (RegisterActivity) target;
		int i = RegisterActivity.REQUEST_CODE;
		// UI changes happen only when canUpdateUi allows them.
		if (activity.canUpdateUi()) {
			activity.setLoading(false);
		}
	}

	@Override
	public void onProgress(int percent) {
	}

	@Override
	public void onFailure(Exception e) {
		RegisterActivity activity = (RegisterActivity) target;
		int i = RegisterActivity.REQUEST_CODE;
		if (!activity.canUpdateUi()) {
			return;
		}
		activity.setLoading(false);
		Log.e("RegisterActivity", "Google sign-in failed", e);
		// AdRewardException selects the unavailable message; every other failure shows the generic
		// failure message.
		activity.showSnackbar(e instanceof AdRewardException ? R.string.google_sign_in_unavailable : R.string.google_sign_in_failed);
	}

	@Override
	public void onMessage(String raw) {
		RegisterActivity activity = (RegisterActivity) target;
		// Locale.ROOT makes upper-casing independent of the device language, so the same typed
		// code always yields the same string.
		String inviteCode = activity.inviteCodeField.getText().toString().trim().toUpperCase(Locale.ROOT);
		// The raw message and the normalized code are handed to the activity's executor instead of
		// being handled on the calling thread.
		activity.executor.execute(new androidx.emoji2.text.l_2(5, activity, raw, inviteCode));
	}

	@Override
	public void writeBody(JsonWriter jsonWriter) throws IOException {
		Object lock = RequestLog.lock;
		jsonWriter.name("params").beginObject();
		// Target is the raw body; length counts these bytes, not the Base64 text.
		byte[] encrypt = (byte[]) target;
		int length = encrypt.length;
		// Flag 0 is Base64.DEFAULT, which inserts line breaks into long output.
		String b = Base64.encodeToString(encrypt, 0);
		// Bodies under 10000 bytes are written in full as Base64. Larger ones get only an MD5
		// digest of the Base64 text, and the key is left out if hashing returns null. A 12000-byte
		// body yields only bodydigest and bodylength 12000.
		if (length < 10000) {
			jsonWriter.name("body").value(b);
		} else {
			String d = Digests.hash(b, "MD5");
			if (d != null) {
				jsonWriter.name("bodydigest").value(d);
			}
		}
		jsonWriter.name("bodylength").value(length);
		jsonWriter.endObject();
	}

	@Override
	public Object get() {
		Object obj = ((ValueProvider) this.target).get();
		// Builds the store from the context supplied by the provider, the current schema version
		// and a fixed database name.
		return new SchemaStore(Integer.valueOf(SchemaStore.schemaVersion).intValue(), (Context) obj, "com.google.android.datatransport.events");
	}

	public void onOverlayEvent(f31 event) {
		x0_2 overlay = (x0_2) this.target;
		overlay.getClass();
		String b = event.b;
		int a = event.a;
		// A non-empty b is kept in overlay.j unless flag Vc is set.
		if (!TextUtils.isEmpty(b)) {
			if (!(Boolean) AdConfig.instance.flags.a(xl.Vc)) {
				overlay.j = b;
			}
		}
		// Codes 8152, 8153 and 8155 forward named overlay events; 8157 clears j, k and i; 8160 to
		// 8162 report a failed open with the code as error. All other codes are ignored.
		switch (a) {
			case 8152:
				overlay.f("onLMDOverlayOpened", new HashMap<>());
				return;
			case 8153:
				overlay.f("onLMDOverlayClicked", new HashMap<>());
				return;
			case 8155:
				overlay.f("onLMDOverlayClose", new HashMap<>());
				return;
			case 8157:
				overlay.j = null;
				overlay.k = null;
				overlay.i = false;
				return;
			case 8160:
			case 8161:
			case 8162:
				{
					HashMap hashMap = new HashMap<>();
					hashMap.put("error", String.valueOf(a));
					overlay.f("onLMDOverlayFailedToOpen", hashMap);
					return;
				}
			default:
				return;
		}
	}

	@Override
	public void h(nb listener) {
		((dy) this.target).b(listener);
	}

	@Override
	public void onMemoryLevel(int level) {
	}

	@Override
	public Object onAppSetIdComplete(PendingTask task) {
		m_2 billing = (m_2) this.target;
		// Successful and canceled tasks, and failures not caused by StatusException, are returned
		// unchanged.
		if (!task.isSuccessful() && !task.canceled) {
			Exception c = task.getException();
			if (c instanceof StatusException) {
				int code = ((StatusException) c).status.i;
				// These codes fall back to the task held in billing.k instead of failing.
				if (code == 43001 || code == 43002 || code == 43003 || code == 17) {
					return ((TaskHolder) billing.k).getTask();
				}
				// Codes 43000 and 15 are replaced by a new failed task with a readable message;
				// any other status code passes the original task through.
				if (code == 43000) {
					Exception exc = new Exception("Failed to get app set ID due to an internal error. Please try again later.");
					PendingTask failed = new PendingTask();
					failed.fail(exc);
					return failed;
				} else if (code == 15) {
					Exception exc2 = new Exception("The operation to get app set ID timed out. Please try again later.");
					PendingTask timedOut = new PendingTask();
					timedOut.fail(exc2);
					return timedOut;
				}
			}
		}
		return task;
	}

	@Override
	public void f(int loadId, long tsAtStart, String currentUrl) {
		// Elapsed time is wall-clock now minus the start timestamp, so a load started at 1000 and
		// ending at 1350 reports 350 ms.
		long currentTimeMillis = System.currentTimeMillis();
		((AdWebViewClient) target).timings.e(loadId, currentTimeMillis - tsAtStart, null, null, currentUrl);
	}

	@Override
	public void p(int loadId, long tsAtStart) {
		long currentTimeMillis = System.currentTimeMillis();
		((AdWebViewClient) target).timings.b(loadId, currentTimeMillis - tsAtStart);
	}

	public void setMediaContent() {
		io delegate = ((MediaViewHolder) target).delegate;
		// Nothing is sent when no delegate is attached.
		if (delegate == null) {
			return;
		}
		try {
			if (false) {
				throw (RemoteException) null;
			}
			delegate.C1(null);
		} catch (RemoteException e) {
			// A remote failure is only logged, not rethrown.
			AdLog.error("Unable to call setMediaContent on delegate", e);
		}
	}

	@Override
	public void u(Object obj) {
		WebViewHandle handle = (WebViewHandle) obj;
		int level = LogLevel.current;
		AdLog.debug("Initialized webview successfully for SDKCore.");
		// Success is reported and marked only when flag eb is on; setting ready stops the retries
		// in A.
		if ((Boolean) AdConfig.instance.flags.a(xl.eb)) {
			Pair[] pairs = new Pair[5];
			SignalGenerator generator = (SignalGenerator) target;
			pairs[0] = new Pair<>("se", "query_g");
			pairs[1] = new Pair<>("ad_format", "BANNER");
			pairs[2] = new Pair<>("rtype", Integer.toString(6));
			pairs[3] = new Pair<>("scar", "true");
			pairs[4] = new Pair<>("sgi_rn", Integer.toString(generator.attempts.get()));
			SignalReports.report(generator.reporter, "sgs", pairs);
			generator.ready.set(true);
		}
	}

	@Override
	public void e(Object result) {
		Map map = (Map) result;
		d0_2 fragmentManager = (d0_2) target;
		// Permission names and their granted flags come from the same map, so both follow its
		// iteration order.
		String[] activityResult = (String[]) map.keySet().toArray(new String[0]);
		ArrayList grantResults = new ArrayList(map.values());
		int[] results = new int[grantResults.size()];
		for (int i = 0; i < grantResults.size(); i++) {
			// Granted maps to 0 and denied to -1, so {CAMERA=true, MIC=false} gives [0, -1].
			results[i] = ((Boolean) grantResults.get(i)).booleanValue() ? 0 : -1;
		}
		// Takes the oldest pending permission request; if none is queued, the result is only
		// logged.
		androidx.fragment.app.a0_2 pendingFragmentActivityResult = (androidx.fragment.app.a0_2) fragmentManager.C.pollFirst();
		if (pendingFragmentActivityResult == null) {
			Log.w("FragmentManager", "No permissions were requested for " + this);
			return;
		}
		String str = pendingFragmentActivityResult.i;
		// A request whose fragment key is no longer found is only logged.
		if (fragmentManager.c.h(str) == null) {
			Log.w("FragmentManager", "Permission request result delivered for unknown Fragment " + str);
		}
	}

	@Override
	public int getSource2() {
		// These ContentInfoSource getters read straight from the ContentInfo wrapped by type 17.
		return ((ContentInfo) target).getSource();
	}

	@Override
	public ClipData getClip2() {
		return ((ContentInfo) target).getClip();
	}

	@Override
	public int getFlags2() {
		return ((ContentInfo) target).getFlags();
	}

	@Override
	public ContentInfo getContentInfo() {
		return (ContentInfo) target;
	}

	@Override
	public String toString() {
		switch (this.type) {
			case 17:
				// Only the ContentInfo role has its own description.
				return "ContentInfoCompat{" + ((ContentInfo) target) + "}";
			default:
				return super.toString();
		}
	}

	public ProviderCandidate findCredentialProvider() {
		try {
			Context context = (androidx.fragment.app.r_2) target;
			// Flags 132 combine GET_SERVICES (4) and GET_META_DATA (128), so services come with
			// their meta-data bundles.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 132);
			ArrayList arrayList = new ArrayList();
			ServiceInfo[] serviceInfoArr = packageInfo.services;
			if (serviceInfoArr != null) {
				// Collects the class name from every service whose meta-data has the credential
				// provider key.
				for (ServiceInfo serviceInfo : serviceInfoArr) {
					BaseBundle bundle = serviceInfo.metaData;
					if (bundle != null) {
						String string = bundle.getString("androidx.credentials.CREDENTIAL_PROVIDER_KEY");
						if (string != null) {
							arrayList.add(string);
						}
					}
				}
			}
			List classNames = kotlin.collections.a_2.A(arrayList);
			if (classNames.isEmpty()) {
				return null;
			}
			ProviderCandidate next = null;
			for (String str : (List<String>) classNames) {
				// Each class needs a public constructor taking a Context; classes that fail to
				// load, construct or cast are skipped.
				try {
					Object newInstance = Class.forName(str).getConstructor(Context.class).newInstance(context);
					newInstance.getClass();
					ProviderCandidate provider = (ProviderCandidate) newInstance;
					// Exactly one available provider is returned. None gives null, and a second
					// available one makes the whole lookup return null.
					if (provider.isAvailableOnDevice()) {
						if (next == null) {
							next = provider;
						} else {
							// More than one available provider: none is used
							Log.i("CredProviderFactory", "Only one active OEM CredentialProvider allowed");
							return null;
						}
					}
				} catch (Throwable th) {
				}
			}
			return next;
		} catch (Throwable thrown) {
			// Errors outside the per-class loop, such as a missing package, are rethrown
			// unchecked.
			throw sneakyThrow(thrown);
		}
	}

	public synchronized void clearStorage() {
		RelayClient relayClient = (RelayClient) this.target;
		// Holds RelayClient's lock while clearing; finally releases it even if clearing throws.
		ReentrantLock reentrantLock = relayClient.lock;
		reentrantLock.lock();
		try {
			// Removes every stored key; apply commits in memory at once and writes to disk in the
			// background.
			relayClient.preferences.edit().clear().apply();
		} finally {
			reentrantLock.unlock();
		}
	}

	/** Rethrows any throwable, checked or not, without wrapping it. */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast to T lets checked throwables escape undeclared. The RuntimeException
		// return type lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}
}
