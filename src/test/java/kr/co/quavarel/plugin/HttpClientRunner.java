/*
 * A runner for the tests that call YtopApi, so its HTTP client classes come from the test class
 * path.
 */
package kr.co.quavarel.plugin;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/** Robolectric's runner, leaving org.apache.http to httpclient 4.5 instead of android-all's own classes. */
public class HttpClientRunner extends RobolectricTestRunner
{
	public HttpClientRunner(Class<?> a_testClass) throws InitializationError
	{
		super(a_testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod a_method)
	{
		// doNotAcquirePackage makes Robolectric's class loader hand the org.apache.http. prefix to
		// its parent loader.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(a_method)).doNotAcquirePackage("org.apache.http.").build();
	}
}
