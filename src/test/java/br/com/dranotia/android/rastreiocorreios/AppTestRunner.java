package br.com.dranotia.android.rastreiocorreios;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubs.Servers;

/**
 * Runs every test under Robolectric with the replacement servers up; httpclient 4.5 and the
 * servers are loaded outside the sandbox, so android-all's hidden org.apache.http classes don't
 * clash and the servers start once per JVM.
 */
public class AppTestRunner extends RobolectricTestRunner {

	/**
	 * The constructor runs once per test class, so the servers are up before any test method
	 * starts.
	 */
	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		Servers.start();
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Starting from the default configuration keeps Robolectric's own exclusions and only adds
		// these two packages.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http").doNotAcquirePackage("stubs").build();
	}
}
