package components;

import com.google.android.datatransport.runtime.ExecutionModule_ExecutorFactory;

import di.scoped.ScopedProvider;

/**
 * Provides the transport runtime's executor, built by datatransport's ExecutionModule.
 */
public enum ScanProvider implements ScopedProvider {
    DEFAULT;

    @Override
    public Object get() {
        return ExecutionModule_ExecutorFactory.executor();
    }
}
