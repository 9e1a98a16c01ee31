package A3;

/** A named marker value (a symbol): compared by identity, printed as its name. */
public class e_2 {
    public final int kind;
    public final String name;
    public final boolean flag;

    public e_2(int kind, String name, boolean flag) {
        this.kind = kind;
        this.name = name;
        this.flag = flag;
    }

    @Override
    public String toString() {
        return name;
    }
}
