package app.screen.dispatch;

/**
 * A kind class: the int given to the constructor picks its behaviour. ConstantProvider.build makes
 * kind 7 and uses nothing of it.
 */
public final class AddressValidators {
    public final int kind;

    public AddressValidators(int kind) {
        this.kind = kind;
    }
}
