package N5

/** Markers of a channel iterator's last result: none read yet ([p]), or the channel closed ([l]). */
object g_2 {
    @JvmField
    val p = A3.e_2(0, "NO_RECEIVE_RESULT", false)

    @JvmField
    val l = A3.e_2(0, "CHANNEL_CLOSED", false)
}
