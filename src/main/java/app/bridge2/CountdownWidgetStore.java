/*
 * Keeps home-screen countdown widgets in step with a private preferences store and a per-widget
 * PNG cache. The same class also holds helpers for deleting and pruning export folders, and for
 * throttled brightness sampling of camera frames. The generic fields first and second hold what
 * each group needs: a Context and the preferences for the widget methods, a root directory in
 * second for the file helpers, and the last sample time and brightness for sampleBrightness.
 * Rendering is a round trip. buildSnapshot bumps a generation counter and describes each placed
 * widget; applyUpdate accepts results only for that generation, stores catalog, theme and images,
 * then calls refreshWidget to push RemoteViews.
 */
package app.bridge2;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.Image;
import android.net.Uri;
import android.os.BaseBundle;
import android.view.View;
import android.widget.RemoteViews;

import com.quatetra.azruiyoi.CountdownAppWidgetProvider;
import com.quatetra.azruiyoi.CountdownSquareWidgetProvider;
import com.quatetra.azruiyoi.CountdownWidgetConfigureActivity;
import com.quatetra.azruiyoi.MainActivity;
import com.quatetra.azruiyoi.R;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.input.JsonUtils;
import app.dispatch.MappingLambda;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class CountdownWidgetStore {
    /**
     * Static, so every instance, whatever its fields hold, serializes on one monitor; it guards
     * the read-increment-write of "generation" and the catalog and theme writes.
     */
    public static final Object LOCK = new Object();
    /**
     * Holds the Context for the widget methods, and the time in milliseconds of the last accepted
     * frame for sampleBrightness; it stays null after the no-argument constructor.
     */
    public Object first;
    /**
     * Holds the SharedPreferences for the widget methods, the root directory for deleteTree,
     * exportDirectory and pruneExports, and the last reported brightness for sampleBrightness.
     */
    public Object second;
    /** The widget preferences; the same object as second for a store built from a Context. */
    public Object prefs;

    /**
     * Stores both values as given, so a store for the file helpers can be built with a File in
     * second and no Context.
     */
    public CountdownWidgetStore(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    /**
     * The widget methods cast first and second to Context and SharedPreferences, and only this
     * constructor sets them up that way.
     */
    public CountdownWidgetStore(Context context) {
        this.first = context;
        second = context.getSharedPreferences("countdown_widgets", Context.MODE_PRIVATE);
        prefs = second;
    }

    /**
     * sampleBrightness treats the null first and second as no earlier frame and no earlier
     * brightness.
     */
    public CountdownWidgetStore() {
    }

    /**
     * Reads the entry itself rather than a link target, so a symbolic link reports isSymbolicLink;
     * a path with nothing at it yields null, which callers treat as already gone.
     */
    public static BasicFileAttributes readAttributes(File file) throws IOException {
        try {
            return Files.readAttributes(file.toPath(), BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
        } catch (NoSuchFileException e) {
            return null;
        }
    }

    /**
     * listFiles returns null for a non-directory or on an I/O error; raising IOException stops
     * deleteTree from skipping the children and then failing on a non-empty directory.
     */
    public static File[] listChildren(File directory) throws IOException {
        File[] files = directory.listFiles();
        if (files == null) {
            throw new IOException("diagnostic_share_list");
        }
        return files;
    }

    /**
     * The binding and the generation bump go in one edit, so applyUpdate rejects results from a
     * snapshot taken before the rebind; deleting the cached PNG keeps the old event's picture off
     * the widget.
     */
    public void bindEvent(int id, String eventId, LinkedHashMap theme) {
        synchronized (LOCK) {
            SharedPreferences prefs = (SharedPreferences) second;
            prefs.edit().putString("event:" + id, eventId)
                    .putLong("generation", prefs.getLong("generation", 0L) + 1L).apply();
            prefs.edit().putString("theme:" + id, new JSONObject(theme).toString()).apply();
            cacheFile(id).delete();
        }
    }

    public void bindWidget(int id, String eventId, LinkedHashMap theme) {
        bindEvent(id, eventId, theme);
    }

    public void saveEvent(int id, String eventId, LinkedHashMap theme) {
        bindEvent(id, eventId, theme);
    }

    /**
     * Replaces the event catalog the widgets and the configure screen read, then redraws every
     * placed widget from it.
     */
    public void replaceEvents(List events) {
        synchronized (LOCK) {
            ((SharedPreferences) second).edit().putString("catalog", new JSONArray(events).toString()).apply();
        }
        // Runs after the lock is released; each refresh rereads the new catalog, and false lets a
        // widget with a cached image and a matching event show that image.
        for (int id : getWidgetIds()) {
            refreshWidget(id, false);
        }
    }

    public void deleteTree(File file) throws IOException {
        BasicFileAttributes attributes = readAttributes(file);
        if (attributes == null) {
            return;
        }
        // The trailing separator keeps a sibling such as "root2" from matching the prefix "root";
        // the root itself also fails this test, so it is never descended into.
        String root = ((File) second).getCanonicalPath() + File.separator;
        String path = file.getCanonicalPath();
        // Only real directories inside the root are descended into; links and outside paths are just unlinked.
        if (!attributes.isSymbolicLink() && StringsKt.startsWith(path, root, false) && attributes.isDirectory()) {
            for (File child : listChildren(file)) {
                deleteTree(child);
            }
        }
        // Children go first because deleting a non-empty directory fails; an entry that is already
        // missing is ignored.
        Files.deleteIfExists(file.toPath());
    }

    /**
     * Returns null within 500 ms of the last accepted frame, when the frame cannot be sampled, or
     * when brightness moved less than 0.08 from the last reported value; otherwise returns the
     * mean luma of 128 samples in 0..1.
     */
    public Double sampleBrightness(Image image, int rotationDegrees, double viewAspect, long nowMillis) {
        Long lastSample = (Long) first;
        if (lastSample != null && nowMillis - lastSample < 500L) {
            return null;
        }
        // The timestamp is stored before sampling, so a frame that later yields null still starts
        // a new 500 ms wait.
        first = nowMillis;
        Rect crop = image.getCropRect();
        Image.Plane[] planes = image.getPlanes();
        Image.Plane plane = planes.length == 0 ? null : planes[0];
        if (plane == null) {
            return null;
        }
        // The duplicate shares the bytes but not position or limit, so the image's own buffer
        // state is left untouched.
        ByteBuffer buffer = plane.getBuffer().duplicate();
        int rowStride = plane.getRowStride();
        int pixelStride = plane.getPixelStride();
        int left = crop.left;
        int top = crop.top;
        int width = crop.width();
        int height = crop.height();
        Double brightness = null;
        // Width, height and both strides must be positive; the aspect tests reject an infinite,
        // NaN, zero or negative view aspect, since NaN fails abs <= MAX_VALUE.
        if (width > 0 && height > 0 && rowStride > 0 && pixelStride > 0
                && Math.abs(viewAspect) <= Double.MAX_VALUE && !(viewAspect <= 0.0)) {
            // Normalizes any multiple of 90, negative included, to 0..3: -90 gives -1 % 4 = -1,
            // then (-1 + 4) % 4 = 3, the same as 270.
            int quarterTurns = (rotationDegrees / 90 % 4 + 4) % 4;
            boolean upright = quarterTurns % 2 == 0;
            // Aspect of the frame as displayed: 640x480 turned 90 degrees is not upright, so the
            // aspect is 480 / 640 = 0.75.
            double imageAspect = (double) (upright ? width : height) / (upright ? height : width);
            // Narrows sampling on the axis the view crops away: image aspect 0.75 in a view of 0.5
            // gives scaleX = 0.667, and the (1 - scaleX) / 2 offset of about 0.167 centres the
            // window.
            double scaleX = imageAspect > viewAspect ? viewAspect / imageAspect : 1.0;
            double scaleY = imageAspect < viewAspect ? imageAspect / viewAspect : 1.0;
            int position = buffer.position();
            long sum = 0L;
            boolean inBounds = true;
            // 8 x 16 grid of luma samples over the visible area, rotated into buffer coordinates.
            sampling:
            for (int row = 0; row < 8; row++) {
                for (int column = 0; column < 16; column++) {
                    // Columns span 16% to 84% of the visible width and rows 48% to 73% of its
                    // height, at cell centres; column 0 gives 0.5 / 16 * 0.68 + 0.16 = 0.18125
                    // before scaling.
                    double x = ((column + 0.5) / 16 * 0.68 + 0.16) * scaleX + (1.0 - scaleX) / 2.0;
                    double y = ((row + 0.5) / 8 * 0.25 + 0.48) * scaleY + (1.0 - scaleY) / 2.0;
                    double sourceX;
                    double sourceY;
                    // Maps view coordinates back to the unrotated frame; one quarter turn sends
                    // view (x, y) to frame (y, 1 - x).
                    switch (quarterTurns) {
                        case 1:
                            sourceX = y;
                            sourceY = 1.0 - x;
                            break;
                        case 2:
                            sourceX = 1.0 - x;
                            sourceY = 1.0 - y;
                            break;
                        case 3:
                            sourceX = 1.0 - y;
                            sourceY = x;
                            break;
                        default:
                            sourceX = x;
                            sourceY = y;
                            break;
                    }
                    // Clamping keeps a coordinate of exactly 1.0 on the last pixel instead of one
                    // past it.
                    int pixelX = RangesKt.coerceIn((int) (sourceX * width), 0, width - 1) + left;
                    int pixelY = RangesKt.coerceIn((int) (sourceY * height), 0, height - 1) + top;
                    // Long arithmetic avoids int overflow; with pixelStride 1, rowStride 640 and
                    // pixel (10, 20) the offset is position + 12810.
                    long offset = (long) pixelStride * pixelX + ((long) pixelY * rowStride + position);
                    // One out-of-range sample abandons the whole frame rather than averaging fewer
                    // samples.
                    if (offset < position || offset >= buffer.limit()) {
                        inBounds = false;
                        break sampling;
                    }
                    // Masking with 0xff reads the signed byte as 0..255.
                    sum += buffer.get((int) offset) & 0xff;
                }
            }
            if (inBounds) {
                // 128 samples of at most 255 each, normalized to 0..1.
                brightness = (double) sum / 32640;
            }
        }
        if (brightness == null) {
            return null;
        }
        Double previous = (Double) second;
        // Small changes are dropped without updating the stored value: from 0.50, a reading of
        // 0.55 returns null, while 0.60 is returned and stored.
        if (previous != null && Math.abs(brightness - previous) < 0.08) {
            return null;
        }
        second = brightness;
        return brightness;
    }

    /**
     * The same key always maps to the same folder under the root: "export-" followed by the
     * SHA-256 digest of the key's UTF-8 bytes, each byte rendered by MappingLambda(8) with no
     * separator.
     */
    public File exportDirectory(String key) throws NoSuchAlgorithmException {
        File root = (File) second;
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(Charsets.UTF_8));
        return new File(root, "export-" + ArraysKt.joinToString(digest, "", "", "", -1, "...", new MappingLambda(8)));
    }

    /**
     * Every root entry other than current, whatever its name, is a candidate, visited in
     * SortingComparator(0) order; current is never deleted, but its size and count take part in
     * the limits.
     */
    public void pruneExports(File current) throws IOException {
        File root = (File) second;
        File[] entries = root.listFiles();
        if (entries == null) {
            entries = new File[0];
        }
        ArrayList<File> others = new ArrayList<>();
        for (File entry : entries) {
            if (!Objects.equals(entry, current)) {
                others.add(entry);
            }
        }
        List<File> exports = CollectionsKt.sortedWith(others, new SortingComparator(0));
        File[] currentFiles = current.listFiles();
        if (currentFiles == null) {
            currentFiles = new File[0];
        }
        long currentSize = 0L;
        for (File child : currentFiles) {
            // Only files directly inside are summed; nested folders count as zero.
            currentSize += child.isFile() ? child.length() : 0L;
        }
        int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(exports, 10));
        LinkedHashMap<File, Long> sizes = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
        for (File export : exports) {
            long size = 0L;
            // Only folders sitting directly inside the root are counted.
            if (Objects.equals(export.getCanonicalFile().getParentFile(), root.getCanonicalFile())) {
                File[] children = export.listFiles();
                if (children == null) {
                    children = new File[0];
                }
                for (File child : children) {
                    size += child.isFile() ? child.length() : 0L;
                }
            }
            sizes.put(export, size);
        }
        long total = 0L;
        for (Number size : sizes.values()) {
            total += size.longValue();
        }
        total += currentSize;
        // Plus one for the current folder.
        int count = exports.size() + 1;
        long cutoff = System.currentTimeMillis() - 86400000L;
        // Other exports go while there are more than 5 (the current one included), more than 100 MiB, or older than a day.
        for (File export : exports) {
            // The tests use the running count and total. With seven fresh, small others, count
            // starts at 8; the first three in sorted order are deleted, then the rest survive at
            // 5. An entry older than a day is deleted regardless.
            if (export.lastModified() >= cutoff && count <= 5 && total <= 104857600L) {
                continue;
            }
            deleteTree(export);
            // Subtracts the size recorded before deletion; entries outside the root were recorded
            // as 0.
            total -= ((Number) MapsKt.getValue(sizes, export)).longValue();
            count--;
        }
    }

    /**
     * Bumping the generation invalidates results still pending from any older snapshot; each
     * placed widget is described with its event, shape, pixel size and theme.
     */
    public Map buildSnapshot() throws JSONException {
        synchronized (LOCK) {
            Context context = (Context) first;
            SharedPreferences prefs = (SharedPreferences) second;
            long generation = prefs.getLong("generation", 0L) + 1L;
            prefs.edit().putLong("generation", generation).apply();
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // Landscape uses the maximum width and minimum height; portrait uses the minimum width
            // and maximum height.
            boolean landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            List<Map<String, Object>> bindings = new ArrayList<>();
            for (int id : getWidgetIds()) {
                BaseBundle options = manager.getAppWidgetOptions(id);
                boolean square = isSquareWidget(id);
                // Missing options fall back to 180x180 for square widgets and 300x160 otherwise,
                // then clamp to 100..600 wide and 96..600 high.
                int width = RangesKt.coerceIn(options.getInt(landscape ? AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH : AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, square ? 180 : 300), 100, 600);
                int height = RangesKt.coerceIn(options.getInt(landscape ? AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT : AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, square ? 180 : 160), 96, 600);
                // Caps the longer side at 900 pixels: 300x160 at density 3.5 gives 900 / 300 = 3,
                // so the bitmap is 900x480.
                double scale = Math.min(context.getResources().getDisplayMetrics().density, 900.0 / Math.max(width, height));
                // A widget without its own theme inherits the global one, then an empty object.
                String theme = prefs.getString("theme:" + id, prefs.getString("theme", "{}"));
                if (theme == null) {
                    theme = "{}";
                }
                bindings.add(MapsKt.mapOf(
                        new Pair("id", id),
                        new Pair("event_id", getEventId(id)),
                        new Pair("square", isSquareWidget(id)),
                        new Pair("width", (int) (width * scale)),
                        new Pair("height", (int) (height * scale)),
                        new Pair("theme", JsonUtils.toMap(new JSONObject(theme)))));
            }
            return MapsKt.mapOf(
                    new Pair("generation", generation),
                    new Pair("theme", getThemeMap()),
                    new Pair("bindings", bindings));
        }
    }

    public Map snapshot() throws JSONException {
        return buildSnapshot();
    }

    public boolean update(Map args) throws IOException {
        return applyUpdate(args);
    }

    /**
     * Returns false for a missing or stale generation, and true otherwise, even when no widget
     * entry is used.
     */
    public boolean applyUpdate(Map args) throws IOException {
        synchronized (LOCK) {
            SharedPreferences prefs = (SharedPreferences) second;
            Object generationValue = args.get("generation");
            Number generation = generationValue instanceof Number ? (Number) generationValue : null;
            // Results of an older snapshot are ignored.
            if ((generation == null) || (generation.longValue() != prefs.getLong("generation", 0L))) {
                return false;
            }
            Object catalogValue = args.get("catalog");
            List<?> catalog = catalogValue instanceof List ? (List<?>) catalogValue : null;
            // A missing catalog is written as an empty array, replacing the stored one.
            if (catalog == null) {
                catalog = CollectionsKt.emptyList();
            }
            SharedPreferences.Editor editor = prefs.edit().putString("catalog", new JSONArray(catalog).toString());
            Object themeValue = args.get("theme");
            Map<?, ?> theme = themeValue instanceof Map ? (Map<?, ?>) themeValue : null;
            // A non-empty theme overwrites the global theme and each placed widget's own theme; an
            // empty or missing one leaves themes unchanged.
            if ((theme != null) && !theme.isEmpty()) {
                String value = new JSONObject(theme).toString();
                editor.putString("theme", value);
                for (int id : getWidgetIds()) {
                    editor.putString("theme:" + id, value);
                }
            }
            // apply updates the in-memory preferences at once, so the refreshWidget calls below
            // already read the new catalog.
            editor.apply();
            // The set of placed ids filters out entries for widgets removed since the snapshot.
            int[] ids = getWidgetIds();
            Set bound;
            if (ids.length == 0) {
                bound = SetsKt.emptySet();
            } else if (ids.length == 1) {
                bound = SetsKt.setOf(ids[0]);
            } else {
                bound = new LinkedHashSet<>(MapsKt.mapCapacity(ids.length));
                for (int id : ids) {
                    bound.add(id);
                }
            }
            Object widgetsValue = args.get("widgets");
            List<?> widgets = widgetsValue instanceof List ? (List<?>) widgetsValue : null;
            if (widgets == null) {
                widgets = CollectionsKt.emptyList();
            }
            for (Object value : widgets) {
                Map<?, ?> widget = value instanceof Map ? (Map<?, ?>) value : null;
                if (widget == null) {
                    continue;
                }
                Object idValue = widget.get("id");
                Number id = idValue instanceof Number ? (Number) idValue : null;
                // Entries that are not maps, lack a numeric id, or name a widget no longer placed
                // are skipped.
                if ((id == null) || !bound.contains(id.intValue())) {
                    continue;
                }
                int widgetId = id.intValue();
                // An entry drawn for a different event than the widget now shows is ignored,
                // leaving its cache and view as they are.
                if (Objects.equals(widget.get("event_id"), getEventId(widgetId))) {
                    Object pngValue = widget.get("png");
                    byte[] png = pngValue instanceof byte[] ? (byte[]) pngValue : null;
                    // A missing image clears the cache, so refreshWidget falls back to text.
                    if (png != null) {
                        kotlin.io.FilesKt.writeBytes(cacheFile(widgetId), png);
                    }
                    else cacheFile(widgetId).delete();
                    // Only a literal Boolean true marks the widget unavailable.
                    refreshWidget(widgetId, Objects.equals(widget.get("unavailable"), Boolean.TRUE));
                }
            }
            return true;
        }
    }

    /**
     * Builds and pushes one widget's RemoteViews from its binding, the catalog and the cached PNG;
     * a catalog that is not valid JSON is rethrown undeclared through sneakyThrow.
     */
    public void refreshWidget(int id, boolean unavailable) {
        Context context = (Context) first;
        SharedPreferences prefs = (SharedPreferences) second;
        String eventId = getEventId(id);
        JSONObject event = null;
        try {
            JSONArray catalog = new JSONArray(prefs.getString("catalog", "[]"));
            for (int index = 0; index < catalog.length(); index += 1) {
                JSONObject candidate = catalog.getJSONObject(index);
                // optString yields an empty string when event_id is absent, and the null eventId
                // of an unbound widget equals no candidate.
                if (Objects.equals(candidate.optString("event_id"), eventId)) {
                    event = candidate;
                    break;
                }
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
        // decodeFile returns null when no image is cached, which also leads to the text view.
        Bitmap bitmap = (unavailable || (event == null))
                ? null
                : BitmapFactory.decodeFile(cacheFile(id).getPath());
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.countdown_widget);
        views.setViewVisibility(R.id.countdown_widget_image, bitmap != null ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.countdown_widget_empty, bitmap != null ? View.GONE : View.VISIBLE);
        if (bitmap != null) {
            views.setImageViewBitmap(R.id.countdown_widget_image, bitmap);
        }
        else {
            // Order of precedence: unavailable, then unbound, then an event no longer in the
            // catalog, then title, status and date on three lines.
            String text;
            if (unavailable) {
                text = "暂时无法显示，轻点打开软件";
            }
            else if (getEventId(id) == null) {
                text = "选择事项";
            }
            else if (event == null) {
                text = "事项已删除，轻点选择其他事项";
            }
            else {
                text = event.optString("title") + "\n" + event.optString("status") + "\n" + event.optString("date");
            }
            views.setTextViewText(R.id.countdown_widget_empty, text);
        }
        Intent intent;
        // A known event or an unavailable widget opens the main screen with the event id;
        // otherwise a tap opens the configure screen for this widget id.
        if ((event != null) || unavailable) {
            intent = new Intent(context, MainActivity.class);
            intent.setAction("com.quatetra.azruiyoi.action.OPEN_COUNTDOWN");
            intent.putExtra("countdown_event_id", getEventId(id));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        else {
            intent = new Intent(context, CountdownWidgetConfigureActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        }
        String currentEvent = getEventId(id);
        // A distinct data URI keeps the pending intents of different widgets apart.
        intent.setData(Uri.parse("azruiyoi://countdown-widget/" + id + "/" + (currentEvent != null ? currentEvent : "select")));
        // The widget id as request code with FLAG_UPDATE_CURRENT replaces each widget's pending
        // intent on every refresh.
        views.setOnClickPendingIntent(R.id.countdown_widget_root, PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        AppWidgetManager.getInstance(context).updateAppWidget(id, views);
        if (bitmap != null) {
            // Recycled only after updateAppWidget has been called with the views.
            bitmap.recycle();
        }
    }

    public void updateWidgetView(int id, boolean unavailable) {
        refreshWidget(id, unavailable);
    }

    public File widgetImageFile(int id) {
        return cacheFile(id);
    }

    /**
     * Takes ids from both the wide and square providers, wide first, and drops duplicates.
     */
    public int[] getWidgetIds() {
        Context context = (Context) first;
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        return CollectionsKt.toIntArray(CollectionsKt.distinct(CollectionsKt.plus(ArraysKt.toList(manager.getAppWidgetIds(new ComponentName(context, CountdownAppWidgetProvider.class))), ArraysKt.toList(manager.getAppWidgetIds(new ComponentName(context, CountdownSquareWidgetProvider.class))))));
    }

    public boolean isSquareWidget(int id) {
        AppWidgetProviderInfo info = AppWidgetManager.getInstance((Context) first).getAppWidgetInfo(id);
        // False when the manager has no info for the id.
        return (info != null)
                && (info.provider != null)
                && (info.provider.getClassName() != null)
                && StringsKt.endsWith(info.provider.getClassName(), "CountdownSquareWidgetProvider", false);
    }

    /**
     * null means no event is bound to the widget.
     */
    public String getEventId(int id) {
        return ((SharedPreferences) second).getString("event:" + id, null);
    }

    /**
     * A parse failure of the stored global theme is rethrown through sneakyThrow.
     */
    public LinkedHashMap getThemeMap() {
        String value = ((SharedPreferences) second).getString("theme", "{}");
        try {
            return JsonUtils.toMap(new JSONObject(value != null ? value : "{}"));
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public File cacheFile(int id) {
        // The folder is recreated on each call, so callers can write the returned "<id>.png" even
        // after the cache was cleared.
        File directory = new File(((Context) first).getCacheDir(), "countdown-widgets");
        directory.mkdirs();
        return new File(directory, id + ".png");
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At call sites T is inferred as RuntimeException, so the compiler lets a checked
        // exception through; the erased cast throws the original, and callers write throw so the
        // branch visibly ends.
        throw (T) thrown;
    }
}
