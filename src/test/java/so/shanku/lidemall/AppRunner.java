/*
 * A Robolectric runner that starts the shared LocalServer when it is built and keeps the
 * shopserver and testsupport packages out of the sandbox class loader. After each test it calls
 * Screens.settle through the sandbox's loader.
 */
package so.shanku.lidemall;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import testsupport.LocalServer;

/**
 * Robolectric with the local shop server started first and shared by every sandbox; after each
 * test it lets the answers still on their way land (Screens.settle), so none reaches the next test.
 */
public class AppRunner extends RobolectricTestRunner {

	public AppRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		LocalServer.get();
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Packages that are not acquired come from the ordinary class loader, so every sandbox
		// sees one server instance.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("shopserver.")
				.doNotAcquirePackage("testsupport.")
				.build();
	}

	@Override
	protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
		try {
			// Screens is looked up through the test's own loader, because the copy of Screens this
			// runner sees is not the one the test used.
			bootstrappedMethod.getDeclaringClass().getClassLoader()
					.loadClass(Screens.class.getName()).getMethod("settle").invoke(null);
		} catch (ReflectiveOperationException e) {
			// an answer that never came is the test's own failure, reported already
		}
		super.afterTest(method, bootstrappedMethod);
	}
}
