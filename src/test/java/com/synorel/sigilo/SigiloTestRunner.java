package com.synorel.sigilo;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The one runner of all tests: the AWS SDK's org.apache.http classes are loaded as they are, not
 * replaced by android-all's, or new AmazonSimpleDBClient fails with NoSuchFieldError.
 */
public class SigiloTestRunner extends RobolectricTestRunner {
    public SigiloTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http")
                .build();
    }
}
