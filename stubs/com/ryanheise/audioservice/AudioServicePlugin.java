// Stand-in for com.ryanheise.audioservice.AudioServicePlugin of the audio_service Flutter plugin: the static
// helpers the handler channel uses to read the Dart side's arguments, and the client channel on which the Dart
// client's configure starts the media service and marks the Dart side ready.
package com.ryanheise.audioservice;

import android.content.Context;
import android.content.Intent;
import android.media.MediaDescription;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;

public class AudioServicePlugin implements FlutterPlugin {
    /** Wall-clock time of boot: the Dart side's times are made relative to it. */
    public static final long bootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
    /** Set once the Dart side listens; calls towards it are queued until then. */
    public static boolean flutterReady;

    private MethodChannel clientChannel;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        Context context = binding.getApplicationContext();
        clientChannel = new MethodChannel(binding.getBinaryMessenger(), "com.ryanheise.audio_service.client.methods");
        clientChannel.setMethodCallHandler((call, result) -> {
            if (!call.method.equals("configure")) {
                result.notImplemented();
                return;
            }
            context.startService(new Intent(context, AudioService.class));
            flutterReady = true;
            result.success(null);
        });
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        clientChannel.setMethodCallHandler(null);
        flutterReady = false;
    }

    /** Dart ints arrive as Integer or Long. */
    public static Long getLong(Object o) {
        return (o == null || o instanceof Long) ? (Long) o : Long.valueOf(((Number) o).longValue());
    }

    public static Bundle mapToBundle(Map<?, ?> map) {
        if (map == null) return null;
        Bundle bundle = new Bundle();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            if (value instanceof Integer) bundle.putInt(key, (Integer) value);
            else if (value instanceof Long) bundle.putLong(key, (Long) value);
            else if (value instanceof Double) bundle.putDouble(key, (Double) value);
            else if (value instanceof Boolean) bundle.putBoolean(key, (Boolean) value);
            else if (value instanceof String) bundle.putString(key, (String) value);
        }
        return bundle;
    }

    /** A media item map {id, title, album, artist, genre, duration, artUri, displayTitle, ...} as metadata. */
    public static MediaMetadata createMediaMetadata(Map<?, ?> item) {
        MediaMetadata.Builder builder = new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_MEDIA_ID, (String) item.get("id"))
                .putString(MediaMetadata.METADATA_KEY_TITLE, (String) item.get("title"));
        putString(builder, MediaMetadata.METADATA_KEY_ALBUM, item.get("album"));
        putString(builder, MediaMetadata.METADATA_KEY_ARTIST, item.get("artist"));
        putString(builder, MediaMetadata.METADATA_KEY_GENRE, item.get("genre"));
        putString(builder, MediaMetadata.METADATA_KEY_ART_URI, item.get("artUri"));
        putString(builder, MediaMetadata.METADATA_KEY_DISPLAY_TITLE, item.get("displayTitle"));
        putString(builder, MediaMetadata.METADATA_KEY_DISPLAY_SUBTITLE, item.get("displaySubtitle"));
        putString(builder, MediaMetadata.METADATA_KEY_DISPLAY_DESCRIPTION, item.get("displayDescription"));
        Long duration = getLong(item.get("duration"));
        if (duration != null) builder.putLong(MediaMetadata.METADATA_KEY_DURATION, duration);
        return builder.build();
    }

    public static List<MediaSession.QueueItem> createQueue(List<?> items) {
        List<MediaSession.QueueItem> queue = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            MediaMetadata metadata = createMediaMetadata((Map<?, ?>) items.get(i));
            MediaDescription description = metadata.getDescription();
            queue.add(new MediaSession.QueueItem(description, i));
        }
        return queue;
    }

    private static void putString(MediaMetadata.Builder builder, String key, Object value) {
        if (value != null) builder.putString(key, (String) value);
    }

}
