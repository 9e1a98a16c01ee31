// Stand-in for media3's MediaSource.MediaPeriodId under its obfuscated name (c1.E_2); the analytics
// queue (TaskRunnable kind 14) only stores and compares these.
package c1;

public class E_2 {}
