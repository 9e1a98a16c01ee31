package app.input

/** The explanation card's colours for the app appearance set in Flutter ("classic" or "minimal"). */
object ThemePalettes {
    class Palette(
        val background: Int,
        val textColor: Int,
        val captionColor: Int,
        val buttonColor: Int,
        val buttonTextColor: Int,
        val strokeColor: Long?,
    )

    fun forAppearance(appearance: String?): Palette = when (appearance) {
        "classic" -> Palette(0xFFFFFFFF.toInt(), 0xFF1F1F1F.toInt(), 0xFF6B6B6B.toInt(), 0xFF3B6FE0.toInt(), 0xFFFFFFFF.toInt(), null)
        else -> Palette(0xFFF7F7F5.toInt(), 0xFF161616.toInt(), 0xFF777777.toInt(), 0xFF161616.toInt(), 0xFFFFFFFF.toInt(), 0xFFE2E2DE)
    }
}
