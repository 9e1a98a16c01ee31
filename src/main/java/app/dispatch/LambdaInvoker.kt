/*
 * Serves as one callable class for many bound function references: caseIndex picks which body
 * invoke runs, and the bound receiver is cast to the type that body needs. The bodies forward a
 * cancellation cause to a JobNode, name an exit reason code, run a text through the receiver
 * translator's tokenizer session, or build density, volume, pressure and temperature values from a
 * number. A receiver or argument of the wrong type makes the cast throw instead of returning a
 * value.
 */
package app.dispatch

import ai.onnxruntime.OnnxTensor
import kotlin.jvm.internal.FunctionReferenceImpl
import app.translation.OfflineTranslator
import app.units.DensityUnit
import app.units.PressureUnit
import app.units.TemperatureUnit
import app.units.Volume
import app.units.VolumeFactory
import app.units.VolumeUnit
import app.units.VolumeUnitFactory
import app.units.VolumeValue
import com.quatetra.azruiyoi.MainActivity

/** Bound function reference whose [invoke] dispatches on [caseIndex]. */
internal class LambdaInvoker(
    arity: Int,
    receiver: Any?,
    type: Class<*>,
    method: String,
    descriptor: String,
    symbol: Int,
    val ordinal: Int,
    private val caseIndex: Int,
) : FunctionReferenceImpl(arity, receiver, type, method, descriptor, symbol),
    (Any?) -> Any? {
    /**
     * Each branch's result is returned as Any?, so case 0 yields the Unit that onCancelled
     * returns.
     */
    override fun invoke(cause: Any?): Any? =
        when (caseIndex) {
            // A null cause is passed through, since onCancelled accepts null.
            0 -> {
                (receiver as JobNode).onCancelled(cause as Throwable?)
            }

            1 -> {
                // Maps an exit reason code to its name.
                val reason = cause as Int?
                receiver as MainActivity
                // Codes without a branch fall to the unknown_ form, so reason 42 yields
                // unknown_42, while null yields unavailable.
                when (reason) {
                    6 -> "anr"
                    4 -> "crash"
                    5 -> "native_crash"
                    12 -> "dependency_died"
                    9 -> "excessive_resource_usage"
                    1 -> "exit_self"
                    7 -> "initialization_failure"
                    3 -> "low_memory"
                    13 -> "other"
                    8 -> "permission_change"
                    2 -> "signaled"
                    10 -> "user_requested"
                    11 -> "user_stopped"
                    null -> "unavailable"
                    else -> "unknown_$reason"
                }
            }

            2 -> {
                // Runs the tokenizer model on a single text and returns its token ids.
                val texts = arrayOf(cause as String)
                val translator = this.receiver as OfflineTranslator
                // The tensor wraps a one-element string array, a batch holding only the given
                // text.
                val tensor = OnnxTensor.createTensor(translator.environment, texts)
                // Both the input tensor and the run result are closed by use once the first row is
                // read, even if the cast throws.
                tensor.use {
                    // The first output is cast to one LongArray row per input text, and row 0
                    // belongs to the single text passed in.
                    translator.tokenizer.run(mapOf("text" to tensor), translator.runOptions).use { result ->
                        (result.get(0).value as Array<LongArray>)[0]
                    }
                }
            }

            3 -> (receiver as DensityUnit).fromGramPerCubicCentimeter((cause as Number).toDouble())

            4 -> (receiver as DensityUnit).fromGramPerCubicCentimeter((cause as Number).toDouble())

            // Cases 5 to 10 cast the receiver only as a type check; the value is built from the
            // number alone.
            5 -> {
                receiver as VolumeFactory
                VolumeValue((cause as Number).toDouble())
            }

            6 -> {
                receiver as VolumeFactory
                VolumeValue((cause as Number).toDouble())
            }

            7 -> {
                receiver as VolumeFactory
                VolumeValue((cause as Number).toDouble())
            }

            8 -> {
                receiver as VolumeFactory
                VolumeValue((cause as Number).toDouble())
            }

            9 -> {
                receiver as VolumeFactory
                VolumeValue((cause as Number).toDouble())
            }

            10 -> {
                receiver as VolumeFactory
                VolumeValue((cause as Number).toDouble())
            }

            // Cases 11 to 15 all convert from kilopascals with identical bodies.
            11 -> (receiver as PressureUnit).fromKilopascals((cause as Number).toDouble())

            12 -> (receiver as PressureUnit).fromKilopascals((cause as Number).toDouble())

            13 -> (receiver as PressureUnit).fromKilopascals((cause as Number).toDouble())

            14 -> (receiver as PressureUnit).fromKilopascals((cause as Number).toDouble())

            15 -> (receiver as PressureUnit).fromKilopascals((cause as Number).toDouble())

            // The number is read before the receiver cast, so a non-number argument fails first
            // even when the receiver is also wrong.
            16 -> {
                val value = (cause as Number).toDouble()
                receiver as VolumeUnitFactory
                Volume(value, VolumeUnit.LITERS)
            }

            // Cases 17 to 24, 27 and 28, and every index without its own branch, share this
            // Celsius conversion.
            17 -> (receiver as TemperatureUnit).fromCelsius((cause as Number).toDouble())

            18 -> (receiver as TemperatureUnit).fromCelsius((cause as Number).toDouble())

            19 -> (receiver as TemperatureUnit).fromCelsius((cause as Number).toDouble())

            20 -> (receiver as TemperatureUnit).fromCelsius((cause as Number).toDouble())

            21 -> (receiver as TemperatureUnit).fromCelsius((cause as Number).toDouble())

            22 -> (receiver as TemperatureUnit).fromCelsius((cause as Number).toDouble())

            23 -> (receiver as TemperatureUnit).fromCelsius((cause as Number).toDouble())

            24 -> (receiver as TemperatureUnit).fromCelsius((cause as Number).toDouble())

            25 -> (receiver as DensityUnit).fromGramPerCubicCentimeter((cause as Number).toDouble())

            26 -> (receiver as DensityUnit).fromGramPerCubicCentimeter((cause as Number).toDouble())

            27 -> (receiver as TemperatureUnit).fromCelsius((cause as Number).toDouble())

            28 -> (receiver as TemperatureUnit).fromCelsius((cause as Number).toDouble())

            else -> (receiver as TemperatureUnit).fromCelsius((cause as Number).toDouble())
        }
}
