/*
 * Produces a device identifier. init reads a saved id from preferences, or else queries the
 * services answering the OpenUDID intent and binds them one at a time. Each onServiceConnected
 * asks for an id, counts it as a vote, unbinds and calls tryNextService. When no services remain,
 * the most voted id, or a generated one, is saved and ready is set. getOpenUdid reads the static
 * openUdid and ready that this chain fills, preferring any id already stored under "r_udid".
 */
package com.bravedor.reader.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import com.bravedor.reader.app.other.App;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Determines a device identifier by asking other OpenUDID services on the device,
 * falling back to the Android id or a random value.
 */
public class OpenUdid implements ServiceConnection {
	/**
	 * Shared by init, the binding chain and getOpenUdid; ready becomes true only after openUdid
	 * has its final value.
	 */
	private static String openUdid;
	private static boolean ready;

	private final SharedPreferences prefs;
	private final Context context;
	private final Random random;

	private List<ResolveInfo> services;
	private Map<String, Integer> udidVotes;

	private OpenUdid(Context context) {
		prefs = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
		this.context = context;
		random = new Random();
		udidVotes = new HashMap<String, Integer>();
	}

	/**
	 * Before ready, a random UUID is stored under "r_udid" and returned, and that stored value
	 * then wins on every later call, even after init completes. After ready, the result is a
	 * name-based UUID of openUdid's UTF-8 bytes, so the same openUdid always gives the same UUID.
	 */
	public static String getOpenUdid() {
		if (AndroidUtils.hasPref(App.getApp(), "r_udid"))
			return AndroidUtils.getStringPrefDefault(App.getApp(), "r_udid");
		else {
			if(!ready)
			{
				Log.e("OpenUDID", "Initialisation isn't done");
				String random = UUID.randomUUID().toString();
				AndroidUtils.putStringPref(App.getApp(), "r_udid", random);
				return random;
			}
			else
			{
				try {
					return UUID.nameUUIDFromBytes(openUdid.getBytes("utf8")).toString();
				} catch (UnsupportedEncodingException e) {
					String random = UUID.randomUUID().toString();
					AndroidUtils.putStringPref(App.getApp(), "r_udid", random);
					return random;
				}
			}
		}

	}

	public static void init(Context context) {
		OpenUdid manager = new OpenUdid(context);
		openUdid = manager.prefs.getString("openudid", null);
		if (openUdid == null) {
			manager.services = context.getPackageManager().queryIntentServices(
					new Intent("org.OpenUDID.GETUDID"), 0);
			Log.d("OpenUDID", manager.services.size() + " services matches OpenUDID");
			if (manager.services != null) {
				manager.tryNextService();
			}
		} else {
			Log.d("OpenUDID", "OpenUDID: " + openUdid);
			ready = true;
		}
	}

	private void saveUdid() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("openudid", openUdid);
		editor.commit();
	}

	private void generateUdid() {
		Log.d("OpenUDID", "Generating openUDID");
		openUdid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// An Android id that is null, shorter than 15 characters or equal to one specific value is
		// replaced by 64 random bits in hex. That is at most 16 digits, since leading zeros are
		// dropped.
		if (openUdid == null || openUdid.equals("9774d56d682e549c") || openUdid.length() < 15) {
			SecureRandom sr = new SecureRandom();
			openUdid = new BigInteger(64, sr).toString(16);
		}
	}

	private void tryNextService() {
		// The head is removed before binding, so each service is tried only once. A
		// SecurityException or a refused bind moves on at once.
		if (services.size() > 0) {
			Log.d("OpenUDID", "Trying service " + services.get(0).loadLabel(context.getPackageManager()));
			ServiceInfo servInfo = services.get(0).serviceInfo;
			Intent intent = new Intent();
			ComponentName comp = new ComponentName(servInfo.applicationInfo.packageName, servInfo.name);
			intent.setComponent(comp);
			services.remove(0);
			try {
				if (!context.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
					tryNextService();
				}
			} catch (SecurityException e) {
				tryNextService();
			}
		} else {
			pickMostVotedUdid();
			if (openUdid == null) {
				generateUdid();
			}
			Log.d("OpenUDID", "OpenUDID: " + openUdid);
			saveUdid();
			ready = true;
		}
	}

	private void pickMostVotedUdid() {
		if (!udidVotes.isEmpty()) {
			// ValueComparator orders keys by descending vote count, so firstKey is the id with the
			// most votes.
			TreeMap<String, Integer> sortedUdidVotes = new TreeMap<String, Integer>(new ValueComparator());
			sortedUdidVotes.putAll(udidVotes);
			openUdid = sortedUdidVotes.firstKey();
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		try {
			Parcel data = Parcel.obtain();
			// A random int is sent, and the request parcel is rewound to read it back. Only a
			// reply that starts with the same int is read further, and its string counts as one
			// vote for that id.
			data.writeInt(random.nextInt());
			Parcel reply = Parcel.obtain();
			service.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
			data.setDataPosition(0);
			if (data.readInt() == reply.readInt()) {
				final String openUdid = reply.readString();
				if (openUdid != null) {
					Log.d("OpenUDID", "Received " + openUdid);
					if (udidVotes.containsKey(openUdid)) {
						udidVotes.put(openUdid, udidVotes.get(openUdid) + 1);
					} else {
						udidVotes.put(openUdid, 1);
					}
				}
			}
		} catch (RemoteException e) {
			Log.e("OpenUDID", "RemoteException: " + e.getMessage());
		}
		// Unbinding and moving on run even after a RemoteException, so one failing service doesn't
		// stop the chain.
		context.unbindService(this);
		tryNextService();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

	private class ValueComparator implements Comparator {
		@Override
		public int compare(final Object arg0, final Object arg1) {
			if (udidVotes.get(arg0) < udidVotes.get(arg1)) {
				return 1;
			} else if (udidVotes.get(arg0) == udidVotes.get(arg1)) {
				return 0;
			} else {
				return -1;
			}
		}
	}
}
