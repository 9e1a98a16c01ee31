package app.monitor;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The incoming-call ringtone the user imported: the file lives under files/incoming_call_ringtone,
 * the selection (file name and label) in prefs, and each file gets a notification channel of its
 * own whose sound it is (a channel's sound cannot change after it is created).
 */
public final class RingtoneStore {
    /** Held while the stored selection and its file change together. */
    public static final Object lock = new Object();

    public final Context appContext;
    public final SharedPreferences prefs;
    public final NotificationManager notificationManager;
    /** The folder the imported files are copied into. */
    public final File ringtoneFile;

    public RingtoneStore(Context context) {
        appContext = context.getApplicationContext();
        prefs = appContext.getSharedPreferences("incoming_call_ringtone", Context.MODE_PRIVATE);
        notificationManager = appContext.getSystemService(NotificationManager.class);
        ringtoneFile = new File(appContext.getFilesDir(), "incoming_call_ringtone");
    }

    public static String channelIdFor(File file) {
        return "incoming_call_ringtone_" + file.getName();
    }

    /** True when the file holds at least one audio track. */
    public static boolean hasAudioTrack(File file) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(file.getAbsolutePath());
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        } finally {
            extractor.release();
        }
    }

    /** The selected file, or null when none is stored or the file is gone. */
    public File getSavedFile() {
        String name = prefs.getString("file", null);
        if (name == null) return null;
        File file = new File(ringtoneFile, name);
        return file.isFile() ? file : null;
    }

    /** Creates the file's notification channel and describes the selection. */
    public Map<String, Object> buildNotificationData(File file, String label) {
        String channelId = channelIdFor(file);
        NotificationChannel channel = new NotificationChannel(channelId, label, NotificationManager.IMPORTANCE_HIGH);
        channel.setSound(Uri.fromFile(file), new AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build());
        notificationManager.createNotificationChannel(channel);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("custom", true);
        data.put("name", label);
        data.put("channelId", channelId);
        data.put("fileName", file.getName());
        return data;
    }

    /** The current selection, or the system default when nothing is imported. */
    public Map<String, Object> current() {
        synchronized (lock) {
            File file = getSavedFile();
            if (file == null) {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("custom", false);
                data.put("name", null);
                data.put("channelId", null);
                data.put("fileName", null);
                return data;
            }
            return buildNotificationData(file, prefs.getString("name", file.getName()));
        }
    }
}
