package com.jalsafen.screen;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import standin.ApiServer;

/**
 * Robolectric runner that starts the stand-in API server once per JVM and points the app's URL
 * settings at it before any app class loads. The server's package is shared with the sandbox, so
 * tests see the same server state.
 */
public class ServerTestRunner extends RobolectricTestRunner {

	public static final ApiServer server;

	static {
		try {
			// Port 0 lets the system pick any free port.
			server = ApiServer.start(0);
		} catch (java.io.IOException e) {
			// A static initializer cannot throw a checked exception, so the IOException is
			// wrapped.
			throw new ExceptionInInitializerError(e);
		}
		// The runner class loads before any sandbox exists, so app classes always read these
		// properties already set.
		System.setProperty("app.base_url", server.baseUrl());
		System.setProperty("app.suggest_url", server.baseUrl() + "gossip");
	}

	public ServerTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Both are loaded outside the sandbox loader, so tests and app code share one static
		// server.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("standin")
				.doNotAcquireClass(ServerTestRunner.class.getName())
				.build();
	}
}
