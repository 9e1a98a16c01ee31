package com.quatetra.azruiyoi.jobs;

import com.quatetra.azruiyoi.FreshProcess;

import static org.junit.Assert.assertEquals;

import com.quatetra.azruiyoi.AppHarness;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TranslationJobTest {
    private static final String CHANNEL = "com.quatetra.azruiyoi/offline_translation";

    @Before
    public void freshEngine() {
        FreshProcess.start();
    }

    /**
     * No model ships and ortextensions cannot load here, so load answers
     * TRANSLATION_MODEL_UNAVAILABLE, and translate, with no model loaded, TRANSLATION_FAILED.
     */
    @Test
    public void loadWithoutTheModelAnswersModelUnavailable() throws Exception {
        AppHarness app = new AppHarness();
        File bundle = new File(app.activity.getFilesDir(), "translation/zh-en");
        bundle.mkdirs();
        Files.write(new File(bundle, "vocabulary.json").toPath(), "[\"<pad>\",\"hello\"]".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(bundle, "config.json").toPath(), "{}".getBytes(StandardCharsets.UTF_8));

        DartExecutor.Reply outside = app.call(CHANNEL, "load", Map.of("path", app.activity.getCacheDir().getPath()));
        assertEquals("error", outside.kind);
        assertEquals("TRANSLATION_MODEL_UNAVAILABLE", outside.errorCode);

        DartExecutor.Reply load = app.call(CHANNEL, "load", Map.of("path", bundle.getPath()));
        assertEquals("error", load.kind);
        assertEquals("TRANSLATION_MODEL_UNAVAILABLE", load.errorCode);

        DartExecutor.Reply translate = app.call(CHANNEL, "translate", Map.of("text", "你好"));
        assertEquals("error", translate.kind);
        assertEquals("TRANSLATION_FAILED", translate.errorCode);
    }
}
