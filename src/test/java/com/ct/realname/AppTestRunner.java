/*
 * Makes every test share one stub backend. The constructor starts the backend through
 * StubServer.shared() before any test of the class runs, and createClassLoaderConfig leaves the
 * stubserver package to the parent class loader. Without that exclusion each sandbox would load
 * its own StubServer class with its own static shared instance.
 */
package com.ct.realname;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubserver.StubServer;

/**
 * Robolectric runner of the app's tests. It starts the stub backend once for the JVM, before any
 * sandbox loads Global (which reads the server settings), and keeps the stubserver package out of
 * the sandboxes so that every test talks to that one server.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        StubServer.shared();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubserver.")
                .build();
    }
}
