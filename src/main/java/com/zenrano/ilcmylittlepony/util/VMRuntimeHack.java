package com.zenrano.ilcmylittlepony.util;

import java.lang.reflect.Method;

/**
 * Hands byte counts to the runtime's external-allocation accounting (dalvik.system.VMRuntime's
 * trackExternalAllocation and trackExternalFree) where the runtime has it; elsewhere the calls do
 * nothing.
 */
public class VMRuntimeHack
{
	private Object runtime;
	private Method trackAllocation;
	private Method trackFree;

	public VMRuntimeHack()
	{
		try
		{
			Class<?> vmRuntime = Class.forName("dalvik.system.VMRuntime");
			runtime = vmRuntime.getMethod("getRuntime").invoke(null);
			trackAllocation = vmRuntime.getMethod("trackExternalAllocation", long.class);
			trackFree = vmRuntime.getMethod("trackExternalFree", long.class);
		} catch (Exception e)
		{
			runtime = null;
		}
	}

	public void trackAlloc(long size)
	{
		track(trackAllocation, size);
	}

	public void trackFree(long size)
	{
		track(trackFree, size);
	}

	private void track(Method method, long size)
	{
		if (runtime == null)
			return;
		try
		{
			method.invoke(runtime, size);
		} catch (Exception e)
		{
			LogInfo.log("VMRuntimeHack: " + e);
		}
	}
}
