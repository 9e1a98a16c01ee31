package components;

import android.content.Context;

import clock.IndexedClock;

import di.scoped.ScopedProvider;

import javax.inject.Provider;

import transport.backend.BackendFactoryContext;

/**
 * Provides the context backends are created with: the application context from the given
 * provider, the wall clock and the monotonic clock (kind 29).
 */
public final class CreationContextProvider implements ScopedProvider {
    public final int kind;
    public final Provider contextProvider;

    public CreationContextProvider(int kind, Provider contextProvider) {
        this.kind = kind;
        this.contextProvider = contextProvider;
    }

    @Override
    public Object get() {
        return new BackendFactoryContext((Context) contextProvider.get(), new IndexedClock(0), new IndexedClock(10));
    }
}
