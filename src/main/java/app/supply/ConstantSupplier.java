package app.supply;

import kotlin.jvm.functions.Function0;

/**
 * What MetricsSupplier's last kind hands out: a supplier of the value it was made with.
 */
public final class ConstantSupplier implements Function0<Object> {
    public final int value;

    public ConstantSupplier(int value) {
        this.value = value;
    }

    @Override
    public Object invoke() {
        return value;
    }
}
