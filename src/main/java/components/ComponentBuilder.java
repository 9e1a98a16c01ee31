package components;

import di.scoped.ConstantProvider;

import javax.inject.Provider;

/**
 * The providers of the transport runtime's object graph, filled in by
 * UsageStatsPlugin.createComponents: the executor (shared), the application context, the backend
 * registry (wrapper), the event store (factory) and the runtime itself (root).
 */
public final class ComponentBuilder {
    public Provider sharedProvider;
    public ConstantProvider contextProvider;
    public Provider wrapperProvider;
    public Provider factoryProvider;
    public Provider rootProvider;
}
