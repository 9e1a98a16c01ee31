package u5;

/**
 * A suspend lambda's body under the name the decompiled steps use (the role of kotlin's
 * SuspendLambda): {@code j} binds a fresh copy to a completion, {@code l} runs the body.
 */
public abstract class g_2 extends c_2 {
    public final int arity;

    public g_2(int arity, s5.c_2 completion) {
        super(completion);
        this.arity = arity;
    }

    public abstract s5.c_2 j(Object value, s5.c_2 completion);
}
