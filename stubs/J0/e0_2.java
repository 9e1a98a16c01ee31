// Stand-in for an obfuscated library class (J0.e0_2) merged into the app's code: only DispatchTask kinds 20 and 22
// use it, and nothing in the app starts that path, so it holds just the members named there.
package J0;

public class e0_2 {
}
