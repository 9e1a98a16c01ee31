package app.screen.dispatch;

import android.content.Context;

import di.scoped.ScopedProvider;

import javax.inject.Provider;

import transport.backend.BackendFactoryContext;
import transport.backend.BackendRegistry;

/**
 * Kind 13 provides the backend registry for the context and creation context its two providers
 * give.
 */
public final class MultiRoleWrapper implements ScopedProvider {
    public final Provider contextProvider;
    public final Provider creationContextProvider;
    public final int kind;
    public final boolean flag;

    public MultiRoleWrapper(Provider contextProvider, Provider creationContextProvider, int kind, boolean flag) {
        this.contextProvider = contextProvider;
        this.creationContextProvider = creationContextProvider;
        this.kind = kind;
        this.flag = flag;
    }

    @Override
    public Object get() {
        return new BackendRegistry((Context) contextProvider.get(), (BackendFactoryContext) creationContextProvider.get());
    }
}
