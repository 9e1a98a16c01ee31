// Stand-in for media3's Player interface under its obfuscated name (J0.f_2).
package J0;

public interface f_2 {}
