package callbacks;

/** A pending piece of a location request that can be called off (LocationHelper's name). */
public interface Supplier2 {
    void cancel();
}
