/*
 * Translates text with an ONNX encoder-decoder model: the text is split into chunks by length, and
 * each chunk is tokenized, encoded once and then decoded token by token using a key/value cache.
 * Each decoder step takes the cached past tensors, the encoder states, the encoder mask and the
 * latest ids. GenerationConfig turns the logits into the next ids and beam indices, and decoding
 * ends when it reports a completed sequence. The finally block closes the cache, the per-beam
 * tensors and the shared empty tensor.
 */
package app.translation

import app.generation.GenerationConfig
import ai.onnxruntime.OnnxTensor
import java.nio.FloatBuffer
import java.nio.LongBuffer
import java.nio.charset.Charset

internal class Translator(private val model: OfflineTranslator) {
    /** The form OfflineTranslator builds; kind 0 is the only one. */
    constructor(model: OfflineTranslator, kind: Int) : this(model)

    fun translate(text: String): String {
        model.checkLimits()
        // Each chunk is decoded on its own, and the results are joined with single spaces.
        return TextChunker.chunkByLength(text) { model.tokenize(it) }.joinToString(" ") { decode(it) }
    }

    private fun decode(input: LongArray): String {
        model.checkLimits()
        val vocabulary = model.vocabulary
        val env = model.env
        val config = model.config
        // The ids have shape [1, n]; each use block closes its tensor on exit, including the early
        // return.
        return OnnxTensor.createTensor(env, LongBuffer.wrap(input), longArrayOf(1, input.size.toLong())).use { ids ->
            val maskData = LongArray(input.size) { 1L }
            OnnxTensor.createTensor(env, LongBuffer.wrap(maskData), longArrayOf(1, maskData.size.toLong())).use { mask ->
                model.encoderSession.run(mapOf("input_ids" to ids, "attention_mask" to mask), model.currentRunOptions).use { encoded ->
                    val hidden = encoded[0] as OnnxTensor
        val eosTokenId = config.getInt("eos_token_id")
        val generation = GenerationConfig(
            vocabSize = vocabulary.length(),
            eosTokenId = eosTokenId,
            padTokenId = config.getInt("pad_token_id"),
            numBeams = 1
        )
        val layers = config.getInt("decoder_layers")
        val heads = config.getInt("decoder_attention_heads")
        // For example, a d_model of 512 with 8 heads gives 64 values per head.
        val headDimension = config.getInt("d_model") / heads
        // The sequence axis is 0, so this tensor holds no floats; every cache slot shares this one
        // instance.
        val emptyCache = OnnxTensor.createTensor(env, FloatBuffer.allocate(0), longArrayOf(1, heads.toLong(), 0, headDimension.toLong()))
        val cache = linkedMapOf<String, OnnxTensor>()
        // The first decoder step sees an empty past key/value tensor in every slot.
        for (layer in 0 until layers) for (kind in listOf("decoder", "encoder")) for (part in listOf("key", "value")) cache["past_key_values.$layer.$kind.$part"] = emptyCache
                var ids = longArrayOf(config.getLong("decoder_start_token_id"))
        var repeatedHidden: OnnxTensor? = null
        var repeatedMask: OnnxTensor? = null
        try {
            // For example, 10 input tokens give max(32, 54) = 54 tokens; 200 tokens give 624,
            // which is capped at 512 when max_length is absent.
            val maxTokens = minOf(config.optInt("max_length", 512), maxOf(32, input.size * 3 + 24))
            require(maxTokens in 2..512)
            // One step fewer than maxTokens, because the start token already fills the first
            // position.
            repeat(maxTokens - 1) { step ->
                model.checkLimits()
                OnnxTensor.createTensor(env, LongBuffer.wrap(ids), longArrayOf(generation.beams.size.toLong(), 1)).use { current ->
                    OnnxTensor.createTensor(env, booleanArrayOf(step > 0)).use { useCache ->
                        val inputs = HashMap<String, OnnxTensor>(cache)
                        // Before step 0 the single-row encoder outputs are used; after it, their
                        // copies with one row per beam are used.
                        inputs["encoder_hidden_states"] = repeatedHidden ?: hidden
                        inputs["encoder_attention_mask"] = repeatedMask ?: mask
                        inputs["input_ids"] = current
                        inputs["use_cache_branch"] = useCache
                        model.decoderSession.run(inputs, model.currentRunOptions).use { output ->
                            val result = generation.step((output[0] as OnnxTensor).floatBuffer)
                            // A finished sequence is turned back into text and ends decoding.
                            result.completed?.let { tail ->
                                return String(
                                    model.decoder.decode(model.decoderHandle, tail.map { token -> vocabulary.getString(token).toByteArray() }.toTypedArray()),
                                    Charset.forName("UTF-8")
                                ).trim().also { check(it.isNotEmpty()) }
                            }
                            if (step == 0) {
                                // Rows are picked by the beam indices from the first step, and the
                                // mask is all ones with shape [beams, input length].
                                repeatedHidden = model.selectRows(hidden, result.beamIndices)
                                repeatedMask = OnnxTensor.createTensor(env, LongBuffer.wrap(LongArray(result.beamIndices.size * input.size) { 1L }), longArrayOf(result.beamIndices.size.toLong(), input.size.toLong()))
                            }
                            val output0 = output
                            for (entry in output0) {
                                if (!entry.key.startsWith("present.")) continue
                                // After step 0 only the decoder self-attention cache changes; the
                                // encoder cross-attention entries stay as set on the first step.
                                if (step != 0 && ".decoder." !in entry.key) continue
                                val newCache = model.selectRows(entry.value as OnnxTensor, result.beamIndices)
                                val old = cache.put(entry.key.replace("present.", "past_key_values."), newCache)
                                // A replaced tensor is closed unless it is the shared empty one,
                                // which is closed only in finally.
                                if (old != null && old !== emptyCache) old.close()
                            }
                            ids = result.nextIds
                        }
                    }
                }
            }
            // Reached only when every step has run without a completed sequence.
            throw IllegalStateException("Translation exceeded decoder limit")
        } finally {
            cache.values.forEach { if (it !== emptyCache) it.close() }
            repeatedMask?.close()
            repeatedHidden?.close()
            emptyCache.close()
        }
                }
            }
        }
    }
}
