package app.monitor;

/**
 * Pairs a connection with a binding. The binding starts null and is assigned after construction.
 */
public final class ServiceBinding {
    public ServiceBinding(E4.c_2 connection) {
        this.connection = connection;
    }

    public final E4.c_2 connection;
    public H2.a_2 binding;
}
