/*
 * Bound service that hands clients an IConfigMgrService binder. Its setHost does not read either
 * argument; each call only constructs a PiflowInfoManager with this service as the context.
 * Clients reach it through ConfigMgrServiceWrapper.
 */
package com.alnedex.newpiflow.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.alnedex.se.PiflowInfoManager;

public class ConfigMgrService extends Service {
	// ////////////////////////////////////// Constants //////////////////////////////////////
	private static final String TAG = "ConfigMgrService";

	// ////////////////////////////////////// Variables //////////////////////////////////////
	private ConfigMgrServiceStub mConfigMgrServiceStub;

	// ////////////////////////////////////// Inner class //////////////////////////////////////
	private class ConfigMgrServiceStub extends IConfigMgrService.Stub {

		/**
		 * Calls from another process arrive on a binder thread rather than the main thread, so
		 * whatever PiflowInfoManager's constructor does runs there.
		 */
		@Override
		public void setHost(String configs, long timeStamp) throws RemoteException {

			new PiflowInfoManager(ConfigMgrService.this);
		}
	}

	// ////////////////////////////////////// Public methods //////////////////////////////////////
	@Override
	public void onCreate() {
		super.onCreate();

		// The stub is created once per service instance, so every client that binds gets the same
		// binder from onBind.
		if (mConfigMgrServiceStub == null) {
			mConfigMgrServiceStub = new ConfigMgrServiceStub();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mConfigMgrServiceStub;
	}

}
