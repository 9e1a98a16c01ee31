package app.supply;

import kotlin.jvm.functions.Function0;

/** Supplies the value it was made with, every time (MetricsSupplier's default kind makes one of 1). */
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
