// Stand-in for media3's Timeline.Period under its obfuscated name (J0.Q_2).
package J0;

public class Q_2 {}
