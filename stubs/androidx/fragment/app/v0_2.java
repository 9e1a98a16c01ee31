// Stand-in for fragment's FragmentTransitionImpl under its obfuscated name (androidx.fragment.app.v0_2).
package androidx.fragment.app;

public class v0_2 {}
