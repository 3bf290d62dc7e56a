/*
 * Client side of ConfigMgrService. init stores a listener and binds the service. The connection
 * callback turns the binder into an IConfigMgrService and reports success or failure to the
 * listener. setHost forwards only while that interface is held, and unInit unbinds and drops the
 * listener. So setHost calls made before the connection is reported are silently lost.
 */
package com.alnedex.newpiflow.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alnedex.se.tools.LogTools;

public class ConfigMgrServiceWrapper {
	// ////////////////////////////////////// Constants //////////////////////////////////////
	private static final String TAG = "ConfigMgrService";

	// ////////////////////////////////////// Variables //////////////////////////////////////
	private IConfigMgrService mConfigMgrService;
	/**
	 * Must stay the same object between bindService and unbindService, because Android matches the
	 * unbind by this instance.
	 */
	private ConfigServiceConnection mConnection;
	private OnReadyListener mListener;

	// ////////////////////////////////////// Inner class //////////////////////////////////////
	private class ConfigServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LogTools.d(TAG, "ConfigMgrService onServiceConnected");
			// asInterface returns null only for a null binder; in the same process it returns the
			// local stub without any IPC.
			mConfigMgrService = IConfigMgrService.Stub.asInterface(service);

			if (null == mConfigMgrService) {
				LogTools.e(TAG, "get service failed");
				if (mListener != null) {
					mListener.onReadyListener(ConfigMgrServiceWrapper.this, false);
				}
			} else {
				if (mListener != null) {
					mListener.onReadyListener(ConfigMgrServiceWrapper.this, true);
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			LogTools.d(TAG, "ConfigMgrService onServiceDisconnected");
			// This fires when the service's process dies. The binding stays registered, so the
			// system may call onServiceConnected again later.
			mConfigMgrService = null;
		}

	}

	// ////////////////////////////////////// Public interface //////////////////////////////////////
	public interface OnReadyListener {
		/**
		 * 连接结果回调接口
		 * 
		 * @param wrapper
		 *            ConfigMgrServiceWrapper实例
		 * @param result
		 *            true，连接成功；false，连接失败
		 */
		public void onReadyListener(ConfigMgrServiceWrapper wrapper, boolean result);
	}

	// ////////////////////////////////////// Public methods //////////////////////////////////////
	public void init(Context context, OnReadyListener listener) {
		// The listener is stored before binding so the asynchronous connection callback can find
		// it.
		mListener = listener;
		bindService(context);
	}

	public void unInit(Context context) {
		unbindService(context);
		mListener = null;
	}

	// ////////////////////////////////////// Private methods //////////////////////////////////////
	private void bindService(Context context) {

		// When already connected no new bind happens, so a listener passed to a second init is
		// stored but never called.
		if (null != mConfigMgrService) {
			return;
		}
		mConnection = new ConfigServiceConnection();

		Intent intent = new Intent(context, ConfigMgrService.class);
		boolean ret = context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		// A false result means the bind failed; no connection callback follows, so the listener is
		// never told.
		LogTools.e(TAG, "ConfigMgrService bindService, ret = " + ret);
	}

	private void unbindService(Context context) {
		if (null == context) {
			return;
		}
		// Releases the binding made with the same connection object, which lets the auto-created
		// service stop once no client holds it.
		context.unbindService(mConnection);
		mConnection = null;
		// unbindService brings no onServiceDisconnected, so the next init binds afresh.
		mConfigMgrService = null;
	}

	// 设置域名
	public void setHost(String configs, long timeStamp) {
		// Does nothing while disconnected. Any RemoteException or other exception from the call is
		// swallowed, so the caller cannot tell whether the host was set.
		if (null != mConfigMgrService) {
			try {
				mConfigMgrService.setHost(configs, timeStamp);
			} catch (Exception e) {
			}
		}
	}
}
