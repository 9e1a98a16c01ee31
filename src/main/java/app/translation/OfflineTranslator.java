/*
 * Loads a translation bundle from one directory: JSON vocabulary and config, three ONNX Runtime
 * sessions (tokenizer, encoder, merged decoder), and a native decoder handle built from
 * target.spm. translate publishes fresh RunOptions under lock so that cancel, from another thread,
 * can terminate a session run in progress. It also sets a 10-second deadline and schedules a
 * watchdog on a shared single-thread scheduler. It then hands the text to TextChunker together
 * with a Translator bound to this instance. checkLimits is the polling point for the caller's
 * cancel predicate and the deadline, and close also runs when the constructor fails partway.
 */
package app.translation;

import app.concurrent.NamedThreadFactory;

import ai.onnxruntime.OnnxTensor;
import ai.onnxruntime.OrtEnvironment;
import ai.onnxruntime.OrtException;
import ai.onnxruntime.OrtSession;

import com.quatetra.azruiyoi.translation.SentencePieceDecoder;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.functions.Function0;

import app.sequence.MetricsSupplier;

import app.task.RunnableTask;

import app.dispatch.LambdaInvoker;

import app.logging.LogFormatter;

import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

public final class OfflineTranslator implements Closeable {
  public final OrtEnvironment env = OrtEnvironment.getEnvironment();
  /**
   * translate writes this under lock and cancel reads it under lock. It is null whenever no
   * translation is running.
   */
  public OrtSession.RunOptions currentRunOptions;
  public final JSONObject config; public final JSONArray vocabulary;
  public final OrtSession.SessionOptions sessionOptions;
  public final OrtSession tokenizerSession; public final OrtSession encoderSession;
  public final OrtSession decoderSession;
  /**
   * 0 means no native decoder is held. close resets it to 0, so a second close does not release
   * the handle again.
   */
  public long decoderHandle; public final SentencePieceDecoder decoder;
  public final Object lock = new Object();
  /**
   * Long.MAX_VALUE works as "no deadline" until translate sets a real one.
   */
  public long deadlineNanos = Long.MAX_VALUE;
  public Function0 cancelCheck = new MetricsSupplier(11);
  /**
   * One scheduler thread is shared by every instance. Each translate schedules one task on it and
   * cancels that task on exit.
   */
  public static final ScheduledExecutorService watchdog = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory(5));

  public OfflineTranslator(File bundleDir) throws IOException, JSONException, OrtException {
    // The JSON files are read before the try, so a missing or malformed file throws before any
    // native resource exists.
    this.vocabulary = new JSONArray(FilesKt.readText(new File(bundleDir, "vocabulary.json"), Charsets.UTF_8));
    this.config = new JSONObject(FilesKt.readText(new File(bundleDir, "config.json"), Charsets.UTF_8));
    this.decoder = new SentencePieceDecoder();

    try {
      this.sessionOptions = new OrtSession.SessionOptions();
      // These thread counts apply to all three sessions, because they share these options.
      this.sessionOptions.setIntraOpNumThreads(2);
      this.sessionOptions.setInterOpNumThreads(1);
      // The extensions library is loaded and registered on the options before any session is
      // created. A session only picks up the custom operators that are on its options when it is
      // created.
      System.loadLibrary("ortextensions");

      this.sessionOptions.registerCustomOpLibrary("libortextensions.so");
      this.tokenizerSession = this.env.createSession(new File(bundleDir, "tokenizer.onnx").getPath(), this.sessionOptions);
      this.encoderSession = this.env.createSession(new File(bundleDir, "encoder_model_quantized.onnx").getPath(), this.sessionOptions);
      this.decoderSession = this.env.createSession(new File(bundleDir, "decoder_model_merged_quantized.onnx").getPath(), this.sessionOptions);
      this.decoderHandle = this.decoder.create(FilesKt.readBytes(new File(bundleDir, "target.spm")));
    } catch (Throwable t) {
      close();
      throw t;
    }
  }

  /** The names the tokenizer reference (LambdaInvoker case 2) reads. */
  public final OrtEnvironment getEnvironment() {
    return this.env;
  }

  public final OrtSession getTokenizer() {
    return this.tokenizerSession;
  }

  public final OrtSession.RunOptions getRunOptions() {
    return this.currentRunOptions;
  }

  /** Source text to the model's input ids, through the tokenizer model. */
  public final long[] tokenize(String text) {
    return (long[]) new LambdaInvoker(1, this, OfflineTranslator.class, "tokenize", "tokenize(Ljava/lang/String;)[J", 0, 0, 2).invoke(text);
  }

  /**
   * This only affects a run in progress. With no RunOptions installed it does nothing, and the
   * next translate creates new options, so a cancel never carries over to a later call.
   */
  public final void cancel() {
    synchronized (this.lock) {
      OrtSession.RunOptions localOptions = this.currentRunOptions;
      if (localOptions != null) {
        try {
          localOptions.setTerminate(true);
        } catch (OrtException e) {
          // ONNX Runtime's checked exception: a run that cannot be told to stop is a broken runtime.
          throw new IllegalStateException(e);
        }
      }
    }
  }

  // Releases whatever was created; also called from a failed constructor.
  @Override public final void close() {
    // Releases in this order: native handle, decoder, encoder, tokenizer, then options. The null
    // checks let close run after a constructor that stopped before later fields were set.
    long handle = this.decoderHandle;
    if (handle != 0L) {
      this.decoder.release(handle);
      this.decoderHandle = 0L;
    }
    try {
      OrtSession decoderSession = this.decoderSession;
      if (decoderSession != null) {
        decoderSession.close();
      }
      OrtSession encoderSession = this.encoderSession;
      if (encoderSession != null) {
        encoderSession.close();
      }
      OrtSession tokenizerSession = this.tokenizerSession;
      if (tokenizerSession != null) {
        tokenizerSession.close();
      }
    } catch (OrtException e) {
      // ONNX Runtime's checked exception: a session that cannot be released is a broken runtime.
      throw new IllegalStateException(e);
    }
    OrtSession.SessionOptions sessionOptions = this.sessionOptions;
    if (sessionOptions != null) {
      sessionOptions.close();
      return;
    }
  }

  // Copies the rows listed in selected (along the first dimension) into a new tensor.
  public final OnnxTensor selectRows(OnnxTensor tensor, int[] selected) throws OrtException, CloneNotSupportedException {
    // Works on a copy of the shape, so writing the new row count below leaves the source tensor's
    // shape untouched.
    long[] shape = (long[]) tensor.getInfo().getShape().clone();
    // dims ends up as every dimension except the first. Rank 0 or 1 gives an empty list, which
    // makes the stride 1.
    int count = shape.length - 1;
    if (count < 0) {
      count = 0;
    }
    if (count < 0) {
      String message = LogFormatter.concatWithInt("Requested element count ", count, " is less than zero.");
      throw new IllegalArgumentException(message.toString());
    }
    List dims;
    if (count != 0) {
      int length = shape.length;
      if (count < length) {
        if (count == 1) {
          dims = CollectionsKt.listOf(shape[length - 1]);
        } else {
          ArrayList tail = new ArrayList<>(count);
          for (int index = length - count; index < length; index++) {
            tail.add(Long.valueOf(shape[index]));
          }
          dims = tail;
        }
      } else {
        int fullLength = shape.length;
        if (fullLength != 0) {
          if (fullLength != 1) {
            ArrayList all = new ArrayList<>(shape.length);
            dims = all;
            for (long dim : shape) {
              all.add(Long.valueOf(dim));
            }
          } else {
            dims = CollectionsKt.listOf(shape[0]);
          }
        } else {
          dims = EmptyList.INSTANCE;
        }
      }
    } else {
      dims = EmptyList.INSTANCE;
    }
    // The stride is the number of floats per row. Example: shape [4, 7, 512] gives 3584, and
    // selected {2, 0} copies floats 7168..10751 and then 0..3583 into a tensor of shape [2, 7,
    // 512].
    Iterator iter = dims.iterator();
    long stride = 1;
    while (iter.hasNext()) {
      long dim = ((Number) iter.next()).longValue();
      stride *= dim;
    }
    int stride0 = (int)stride;
    FloatBuffer buffer = tensor.getFloatBuffer();
    float[] data = new float[selected.length * stride0];

    for (int i = 0; i < selected.length; i++) {
      int base = selected[i] * stride0;
      ((Buffer) buffer).position(base);
      buffer.get(data, i * stride0, stride0);
    }

    shape[0] = selected.length;

    // The source tensor is left open. The returned tensor is a new, separate OnnxTensor that the
    // caller is responsible for closing.
    OnnxTensor result = OnnxTensor.createTensor(this.env, FloatBuffer.wrap(data), shape);
    Intrinsics.checkNotNullExpressionValue(result, "createTensor(...)");
    return result;
  }

  /**
   * Cancellation is checked before the deadline, so a cancelled run that is also past its deadline
   * reports InterruptedException.
   */
  public final void checkLimits() throws InterruptedException, TimeoutException {
    if ((Boolean)this.cancelCheck.invoke()) {
      throw new InterruptedException("Translation cancelled");
    }
    if (System.nanoTime() >= this.deadlineNanos) {
      throw new TimeoutException("Translation unit deadline");
    }
  }

  public final String translate(String input, Function0 cancelCheck) throws IOException, InterruptedException, TimeoutException, OrtException {
    // Input over 100,000 chars is rejected before any state is touched.
    if (input.length() > 100_000) {
      throw new IllegalArgumentException("Failed requirement.".toString());
    }

    // Each call gets its own RunOptions, published under lock before any work starts so that
    // cancel can reach it.
    OrtSession.RunOptions opts = new OrtSession.RunOptions();
    synchronized (this.lock) {
      this.currentRunOptions = opts;
    }
    this.cancelCheck = cancelCheck;

    long nanoTimeout = TimeUnit.SECONDS.toNanos(10L);
    this.deadlineNanos = System.nanoTime() + nanoTimeout;
    // Fires once after the same 10 seconds used for the deadline. Both exit paths cancel it with
    // cancel(false), which does not interrupt it if it is already running.
    Future watchdogFuture = watchdog.schedule(new RunnableTask(25, this), 10L, TimeUnit.SECONDS);

    String result;
    try {
      checkLimits();
      result = TextChunker.processSentences(input, new Translator(this, 0));
    } catch (Throwable t) {
      try {
        checkLimits();
        throw t;
      } finally {
        watchdogFuture.cancel(false);
        synchronized (this.lock) {
          this.currentRunOptions = null;
          opts.close();
        }
      }
    }
    watchdogFuture.cancel(false);
    // opts is cleared and closed inside the lock, so cancel never calls setTerminate on options
    // that are already closed.
    synchronized (this.lock) {
      this.currentRunOptions = null;
      opts.close();
    }
    return result;
  }
}
