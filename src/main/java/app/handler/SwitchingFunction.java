package app.handler;

import android.icu.text.BreakIterator;

import app.translation.TextChunker;
import app.translation.Translator;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.MatchResult;
import kotlin.text.StringsKt;

/**
 * A one-argument function picked by kind. Kind 1 ends the headless widget render: it records
 * whether Dart's background work succeeded and releases the worker waiting on the latch. Kind 4
 * translates one line match of TextChunker sentence by sentence, keeping the line's Markdown
 * prefix and its line break.
 */
public final class SwitchingFunction implements Function1<Object, Object> {
    public final Object first;
    public final int kind;
    public final Object second;

    public SwitchingFunction(Object first, int kind, Object second) {
        this.first = first;
        this.kind = kind;
        this.second = second;
    }

    @Override
    public Object invoke(Object value) {
        switch (this.kind) {
            case 1: {
                AtomicBoolean ok = (AtomicBoolean) this.first;
                ok.set(Boolean.TRUE.equals(value));
                ((CountDownLatch) this.second).countDown();
                return Unit.INSTANCE;
            }
            case 4: {
                BreakIterator boundary = (BreakIterator) this.first;
                Translator translator = (Translator) this.second;
                MatchResult match = (MatchResult) value;
                String line = match.getGroupValues().get(1);
                String lineBreak = match.getGroupValues().get(2);
                MatchResult prefix = TextChunker.MARKDOWN_PREFIX_PATTERN.find(line, 0);
                int start = prefix == null ? 0 : prefix.getValue().length();
                String body = line.substring(start);
                // Blank lines and bare markers pass through untouched.
                if (StringsKt.isBlank(body)) {
                    return line + lineBreak;
                }
                StringBuilder out = new StringBuilder(line.substring(0, start));
                boundary.setText(body);
                int from = boundary.first();
                boolean firstSentence = true;
                for (int to = boundary.next(); to != BreakIterator.DONE; from = to, to = boundary.next()) {
                    String sentence = StringsKt.trim((CharSequence) body.substring(from, to)).toString();
                    if (sentence.isEmpty()) {
                        continue;
                    }
                    if (!firstSentence) {
                        out.append(' ');
                    }
                    out.append(translator.translate(sentence));
                    firstSentence = false;
                }
                return out.append(lineBreak).toString();
            }
            default:
                throw new IllegalStateException("SwitchingFunction kind " + this.kind);
        }
    }
}
