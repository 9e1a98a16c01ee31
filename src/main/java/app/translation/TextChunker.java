/*
 * Prepares text for translation. processSentences matches LINE_PATTERN across the whole input and
 * passes every match through a SwitchingFunction built from an ICU sentence BreakIterator and the
 * Translator. It appends the results in order, so each line keeps its own terminator.
 * chunkByLength splits text recursively until every piece tokenizes to at most 180 ids.
 */
package app.translation;

import app.text.MatchMode;
import app.text.MatchSeed;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import app.sequence.SequenceIterator;
import app.sequence.SequenceSource;

import app.handler.SwitchingFunction;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.CollectionsKt;

import android.icu.text.BreakIterator;
import android.icu.util.ULocale;

import java.io.IOException;
import java.util.List;

public abstract class TextChunker {
  /**
   * Group 1 holds the line text and group 2 its break. The $ alternative lets a last line with no
   * terminator still match.
   */
  public static final Regex LINE_PATTERN = new Regex("([^\\r\\n]*)(\\r\\n|\\r|\\n|$)");
  /**
   * Every part is optional, so this always matches, possibly empty. Example: "  > - item" matches
   * "  > - ", and "## Title" matches "## ".
   */
  public static final Regex MARKDOWN_PREFIX_PATTERN = new Regex("^[\\t ]*(?:>[\\t ]*)*(?:(?:[-*+]|\\d+[.)]|#{1,6})[\\t ]+)?");

  public static String processSentences(String text, Translator process) throws IOException {
    BreakIterator boundary = BreakIterator.getSentenceInstance(new ULocale("en@ss=standard"));
    Regex pattern = LINE_PATTERN;
    if (text.length() < 0) {
      throw new IndexOutOfBoundsException("Start index out of bounds: 0, input length: " + text.length());
    }
    // Sequence of line matches, each ending with its line break (or end of input).
    SequenceSource lines = new SequenceSource(new MatchSeed(pattern, 0, text), MatchMode.ALL, 1);
    SwitchingFunction transform = new SwitchingFunction(boundary, 4, process);
    StringBuilder outBuf = new StringBuilder();
    int count = 0;
    outBuf.append("");

    for (SequenceIterator iterator = new SequenceIterator(lines); iterator.hasNext(); ) {
      Object next = iterator.next();
      ++count;

      if (count > 1) {
        outBuf.append("");
      }

      // Each match goes through transform before it is appended, so the output is the transformed
      // lines joined in their original order.
      StringsKt.appendElement(outBuf, next, (Function1) transform);
    }

    outBuf.append("");

    return outBuf.toString();
  }

  // Splits text near its middle (preferring a space) until each piece has at most 180 tokens.
  public static List<long[]> chunkByLength(String text, Function1<String, long[]> tokenize) {
    Intrinsics.checkNotNullParameter(text, "text");
    // Every level of recursion tokenizes its whole piece again.
    long[] ids = (long[])tokenize.invoke(text);
    if (ids.length <= 180) {
      return CollectionsKt.listOf(ids);
    } else {
      // Example: 300 chars gives split 150. The last space at or before index 150 is used only if
      // it lies past index 75; otherwise the cut falls mid-word at 150.
      int split = text.length() / 2;
      int idx = StringsKt.lastIndexOf(text, ' ', split, false);
      if (idx > text.length() / 4) {
        split = idx;
      }

      // Stepping back one char from a low surrogate keeps a surrogate pair together on one side.
      if (split < text.length() && Character.isLowSurrogate(text.charAt(split))) {
        --split;
      }

      // A split at 0 or at the very end would not shrink the text. Such a case fails instead of
      // recursing forever, for example a single char that tokenizes to more than 180 ids.
      if (split > 0 && split < text.length()) {
        String leftStr = text.substring(0, split);
        Intrinsics.checkNotNullExpressionValue(leftStr, "substring(...)");
        // Both halves are trimmed, which drops the space at the split along with edge whitespace.
        List left = chunkByLength(StringsKt.trim(leftStr).toString(), tokenize);
        String rightStr = text.substring(split);
        Intrinsics.checkNotNullExpressionValue(rightStr, "substring(...)");
        return CollectionsKt.plus(left, chunkByLength(StringsKt.trim(rightStr).toString(), tokenize));
      } else {
        throw new IllegalArgumentException("Failed requirement.".toString());
      }
    }
  }
}
