package codec;

/**
 * A codec adapter as UsageStatsPlugin's codec-adapter factory role returns it; nothing in this
 * build calls a member of it.
 */
public interface MediaCodecAdapter {
}
