package app.units

/** Unit factories and values that LambdaInvoker's bound unit references (cases 3 to 28) call. */

class DensityUnit {
    /** Grams per cubic centimetre to kilograms per cubic metre. */
    fun fromGramPerCubicCentimeter(value: Double): Double = value * 1000.0
}

class PressureUnit {
    /** Kilopascals to pascals. */
    fun fromKilopascals(value: Double): Double = value * 1000.0
}

class TemperatureUnit {
    /** Degrees Celsius to kelvins. */
    fun fromCelsius(value: Double): Double = value + 273.15
}

class VolumeFactory

class VolumeValue(@JvmField val value: Double)

class VolumeUnitFactory

enum class VolumeUnit { LITERS }

class Volume(@JvmField val value: Double, @JvmField val unit: VolumeUnit)
