/*
 * Flutter plugin that ties a TranslatorService to a method channel for as long as the engine is
 * attached. On attach it creates the service from the application context and routes channel calls
 * to a ChannelHandler wrapping it. On detach it invalidates pending work, cancels any running
 * translation, unhooks the channel, and lets the executor finish with one final queued task.
 */
package app.translation;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;

import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.internal.Intrinsics;

import app.channels.ChannelHandler;

import app.task.RunnableTask;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public final class TranslatorPlugin implements FlutterPlugin {
    public TranslatorService service;

    @Override public final void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        Context context = binding.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(context, "getApplicationContext(...)");
        TranslatorService service = new TranslatorService(context);
        BinaryMessenger messenger = binding.getBinaryMessenger();
        Intrinsics.checkNotNullExpressionValue(messenger, "getBinaryMessenger(...)");
        MethodChannel channel = new MethodChannel(messenger, "com.quatetra.azruiyoi/offline_translation");
        channel.setMethodCallHandler(new ChannelHandler(29, service));
        // The channel is kept on the service so that detach can remove the handler later.
        service.channel = channel;
        this.service = service;
    }

    @Override public final void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");

        if (this.service != null) {
            TranslatorService service = this.service;
          // The increment happens before the cancel, so every StaleCheck built with the old count
          // returns true at its next poll.
          service.pendingCount.incrementAndGet();
          OfflineTranslator localTranslator = service.session;
          if (localTranslator != null) {
            localTranslator.cancel();
          }

          MethodChannel channel = service.channel;
          if (channel != null) {
            channel.setMethodCallHandler(null);
          }

          service.channel = null;
          // shutdown still runs this task and anything queued before it, but the executor accepts
          // no further work.
          service.executor.execute(new RunnableTask(24, service));
          service.executor.shutdown();
        }

        this.service = null;
    }
}
