// Stand-in for an obfuscated library class (Q0.c_2) merged into the app's code: only DispatchTask kinds 10 and 21
// use it, and nothing in the app starts that path, so it holds just the members named there.
package Q0;

public class c_2 {
}
