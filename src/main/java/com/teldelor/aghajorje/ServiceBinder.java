/*
 * Lets a bound client in the same process call the service object directly, instead of going
 * through IPC.
 */
package com.teldelor.aghajorje;

import android.app.Service;
import android.os.Binder;

/** The binder of the app's local services: hands the bound service itself to its clients. */
final class ServiceBinder extends Binder {

	private final Service service;

	ServiceBinder(Service service)
	{
		this.service = service;
	}

	Service getService()
	{
		return service;
	}
}
