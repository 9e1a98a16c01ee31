package app.automation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.channels.ChannelHandler;
import com.quatetra.azruiyoi.capability.TogetherPlayAccessibilityService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import u3.x5_2;

/**
 * Turns OCR results from a captured frame into element maps and remembers each element by id, so
 * later actions can resolve it.
 */
public final class OcrFrameProcessor {

    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by the "ocr:" ids handed out in results and kept in insertion order. The map is
     * trimmed to 128 entries after each delivery.
     */
    public final LinkedHashMap<String, SearchTarget> entries = new LinkedHashMap<String, SearchTarget>();
    public boolean busy;
    public String session;
    public CancelledReporter pendingSession;
    /**
     * Bumped by each recognition and each matching invalidate. A result whose generation no longer
     * matches is reported as stale.
     */
    public long generation;

    public OcrFrameProcessor(Context context) {
        this.context = context;
    }

    // Reports the recognized boxes once; later calls for the same request are ignored.
    public static final void deliverResult(
            Ref.BooleanRef reported,
            long requestGeneration,
            OcrFrameProcessor processor,
            TogetherPlayAccessibilityService service,
            String sessionId,
            int revision,
            ScreenGeometry geometry,
            long actionEpoch,
            Function1 callback,
            Map arguments,
            long started,
            String status,
            List boxes,
            boolean truncated
    ) {
        // The flag is shared by the timeout, cancel, failure and success paths, so the callback
        // fires once per request.
        if (reported.element) {
            return;
        }
        reported.element = true;
        long currentGeneration = processor.generation;
        LinkedHashMap<String, SearchTarget> entries = processor.entries;
        List empty = CollectionsKt.emptyList();
        // Results are used only if no newer recognition or invalidate ran, the geometry for this
        // revision and session is unchanged, and the action epoch has not moved. Otherwise the
        // reply is "stale" with no elements.
        if (requestGeneration == currentGeneration
                && Objects.equals(service.currentGeometry(revision, sessionId), geometry)
                && actionEpoch == service.actionEpoch) {
            Object targetValue = arguments.get("target_label");
            String targetLabel = targetValue instanceof String ? (String) targetValue : null;
            Object contextValue = arguments.get("context_label");
            String contextLabel = contextValue instanceof String ? (String) contextValue : null;
            Object regionValue = arguments.get("target_region");
            String targetRegion = regionValue instanceof String ? (String) regionValue : null;

            // Labels a match may carry; only the first 80 are used.
            Object publicValue = arguments.get("public_labels");
            Set allowedLabels;
            if (publicValue instanceof List) {
                ArrayList<String> labels = new ArrayList<String>();
                for (Object item : (List) publicValue) {
                    if (item instanceof String) {
                        labels.add((String) item);
                    }
                }
                allowedLabels = CollectionsKt.toSet(CollectionsKt.take(labels, 80));
            } else {
                allowedLabels = null;
            }

            // Labels that may frame a list: the public labels, else the method anchors.
            Object anchorValue = arguments.get("public_labels");
            Set anchorLabels;
            if (anchorValue instanceof List) {
                ArrayList<String> labels = new ArrayList<String>();
                for (Object item : (List) anchorValue) {
                    if (item instanceof String) {
                        labels.add((String) item);
                    }
                }
                anchorLabels = CollectionsKt.toSet(labels);
            } else {
                Object methodValue = arguments.get("method_anchors");
                if (methodValue instanceof List) {
                    ArrayList<String> labels = new ArrayList<String>();
                    for (Object item : (List) methodValue) {
                        if (item instanceof String) {
                            labels.add((String) item);
                        }
                    }
                    anchorLabels = CollectionsKt.toSet(labels);
                } else {
                    anchorLabels = null;
                }
                if (anchorLabels == null) {
                    anchorLabels = SetsKt.emptySet();
                }
            }

            ArrayList<TextBox> anchors = new ArrayList<TextBox>();
            for (Object item : boxes) {
                TextBox box = (TextBox) item;
                // A box that carries the list region's own label never counts as an anchor.
                if (anchorLabels.contains(box.label) && !"\u5217\u8868".equals(box.label)) {
                    anchors.add(box);
                }
            }
            ArrayList<String> anchorNames = new ArrayList<String>(CollectionsKt.collectionSizeOrDefault(anchors, 10));
            for (TextBox anchor : anchors) {
                anchorNames.add(anchor.label);
            }

            // With distinct anchors above and below, the space between them is offered as a list region.
            TextBox listRegion = null;
            if (CollectionsKt.distinct(anchorNames).size() >= 2) {
                Double upperEdge = null;
                for (TextBox anchor : anchors) {
                    // The upper edge is the lowest bottom among anchors in the top third (< 0.34).
                    // The lower edge is the highest top among anchors in the bottom third (>
                    // 0.66).
                    if (anchor.bottom < 0.34) {
                        upperEdge = upperEdge == null ? anchor.bottom : Math.max(upperEdge, anchor.bottom);
                    }
                }
                if (upperEdge != null) {
                    Double lowerEdge = null;
                    for (TextBox anchor : anchors) {
                        if (anchor.top > 0.66) {
                            lowerEdge = lowerEdge == null ? anchor.top : Math.min(lowerEdge, anchor.top);
                        }
                    }
                    if (lowerEdge != null) {
                        // A 0.02 margin is kept from each anchor. For edges 0.12 and 0.88 the
                        // region spans 0.14–0.86, a height of 0.72, so it is kept. Regions shorter
                        // than 0.3 are discarded.
                        double regionTop = upperEdge + 0.02;
                        double regionBottom = lowerEdge - 0.02;
                        listRegion = new TextBox("\u5217\u8868", 0.06, regionTop, 0.94, regionBottom);
                        if (!(regionBottom - regionTop >= 0.3)) {
                            listRegion = null;
                        }
                    }
                }
            }

            List candidates;
            if (listRegion == null) {
                candidates = boxes;
            } else {
                ArrayList withRegion = new ArrayList(boxes.size() + 1);
                withRegion.addAll(boxes);
                withRegion.add(listRegion);
                candidates = withRegion;
            }

            ArrayList<TextBox> matches = new ArrayList<TextBox>();
            for (Object item : candidates) {
                TextBox box = (TextBox) item;
                if (targetLabel != null && !targetLabel.equals(box.label)) {
                    continue;
                }
                // The synthesized region skips the public-label filter but must still equal
                // target_label when one is given.
                if (allowedLabels != null && !allowedLabels.contains(box.label) && box != listRegion) {
                    continue;
                }
                double top = box.top;
                double centerX = (box.left + box.right) / 2;
                double centerY = (box.bottom + top) / 2;
                if (targetRegion != null) {
                    // Regions are tested on the box centre against frame thirds; "center" is
                    // inclusive 0.2–0.8. An unrecognised region value drops every box.
                    switch (targetRegion) {
                        case "bottom":
                            if (!(centerY >= 0.66)) {
                                continue;
                            }
                            break;
                        case "center":
                            if (!(0.2 <= centerX) || !(centerX <= 0.8) || !(0.2 <= centerY) || !(centerY <= 0.8)) {
                                continue;
                            }
                            break;
                        case "top":
                            if (!(centerY < 0.34)) {
                                continue;
                            }
                            break;
                        case "left":
                            if (!(centerX < 0.34)) {
                                continue;
                            }
                            break;
                        case "right":
                            if (!(centerX >= 0.66)) {
                                continue;
                            }
                            break;
                        default:
                            continue;
                    }
                }
                if (contextLabel != null) {
                    // A context label must appear on roughly the same line.
                    boolean found = false;
                    for (Object other : boxes) {
                        TextBox neighbour = (TextBox) other;
                        // The context box's top must be within 0.18 of the candidate's top, so a
                        // target top of 0.50 accepts context tops strictly between 0.32 and 0.68.
                        if (contextLabel.equals(neighbour.label) && Math.abs(neighbour.top - top) < 0.18) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        continue;
                    }
                }
                matches.add(box);
            }

            // Up to 65 are taken so that more than 64 can be reported as truncated, while only 64
            // are returned.
            List limited = CollectionsKt.take(matches, 65);
            List shown = CollectionsKt.take(limited, 64);
            ArrayList elements = new ArrayList(CollectionsKt.collectionSizeOrDefault(shown, 10));
            for (TextBox box : (Iterable<TextBox>) shown) {
                // Ids are random on every call. An id resolves only while its entry survives
                // trimming and invalidation.
                String id = "ocr:" + UUID.randomUUID();
                long recognizedAt = SystemClock.elapsedRealtime();
                List children;
                if (box == listRegion) {
                    ArrayList<TextBox> inside = new ArrayList<TextBox>();
                    for (Object other : boxes) {
                        TextBox child = (TextBox) other;
                        // Children are boxes lying strictly between the region's top and bottom,
                        // capped at 128.
                        if (child.top > box.top && child.bottom < box.bottom) {
                            inside.add(child);
                        }
                    }
                    children = CollectionsKt.take(inside, 128);
                } else {
                    children = empty;
                }
                entries.put(id, new SearchTarget(sessionId, revision, actionEpoch, geometry, box, recognizedAt, children));
                // Box coordinates are relative to the frame; bounds are mapped back to the display.
                Double[] bounds = new Double[4];
                // Frame-relative coordinates are scaled, offset and divided by the display size.
                // For left 0.25, scaleX 800, offsetX 140 and displayWidth 1080, the result is (200
                // + 140) / 1080 ≈ 0.315.
                bounds[0] = (box.left * geometry.scaleX + geometry.offsetX) / geometry.displayWidth;
                bounds[1] = (box.top * geometry.scaleY + geometry.offsetY) / geometry.displayHeight;
                bounds[2] = (box.right * geometry.scaleX + geometry.offsetX) / geometry.displayWidth;
                bounds[3] = (box.bottom * geometry.scaleY + geometry.offsetY) / geometry.displayHeight;
                elements.add(MapsKt.mapOf(
                        new Pair("id", id),
                        new Pair("label", box.label),
                        new Pair("labels", CollectionsKt.listOf(box.label)),
                        new Pair("role", box == listRegion ? "View" : "TextView"),
                        new Pair("source", box == listRegion ? "ocr_region" : "ocr"),
                        new Pair("clickable", Boolean.FALSE),
                        new Pair("scrollable", box == listRegion),
                        new Pair("bounds", Arrays.asList(bounds))
                ));
            }
            while (entries.size() > 128) {
                entries.remove(CollectionsKt.first(entries.keySet()));
            }
            // "generation" carries the action epoch, not the processor's own counter.
            callback.invoke(MapsKt.mapOf(
                    new Pair("status", status),
                    new Pair("generation", actionEpoch),
                    new Pair("elements", elements),
                    new Pair("truncated", truncated || limited.size() > 64),
                    new Pair("elapsed_ms", SystemClock.elapsedRealtime() - started),
                    new Pair("source", "local_chinese_ocr")
            ));
            return;
        }
        callback.invoke(MapsKt.mapOf(new Pair("status", "stale"), new Pair("elements", empty)));
    }

    /**
     * Drops stored elements for one session, or for all sessions when sessionId is null. If that
     * session owns the running recognition, its result is made stale and the pending run is
     * cancelled.
     */
    public final void invalidate(String sessionId) {
        for (Iterator<Map.Entry<String, SearchTarget>> iterator = entries.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<String, SearchTarget> entry = iterator.next();
            if (sessionId == null || sessionId.equals(entry.getValue().session)) iterator.remove();
        }
        if (sessionId == null || sessionId.equals(session)) {
            generation++;
            if (pendingSession != null) pendingSession.cancel();
            pendingSession = null;
        }
    }

    public final void recognize(
            String sessionId,
            int revision,
            long actionEpoch,
            String frameFile,
            Map objArguments,
            Function1 callback
    ) {
        try {
            List empty = CollectionsKt.emptyList();
            TogetherPlayAccessibilityService service = TogetherPlayAccessibilityService.instance;
            ScreenGeometry geometry = service == null ? null : service.currentGeometry(revision, sessionId);
            // No accessibility service, an unknown geometry or a moved action epoch all answer
            // "stale" before the file is touched.
            if (geometry == null || actionEpoch != service.actionEpoch) {
                callback.invoke(MapsKt.mapOf(new Pair("status", "stale"), new Pair("elements", empty)));
                return;
            }
            // Only one recognition runs at a time; a second request gets "busy" rather than
            // waiting.
            if (busy) {
                callback.invoke(MapsKt.mapOf(new Pair("status", "busy"), new Pair("elements", empty)));
                return;
            }

            // 这里确认路径、文件名、大小和修改时间仍然受控；它不是文件系统原子加锁。
            File frame = new File(frameFile).getCanonicalFile();
            // The frame may sit under either sanitised form of the session id: one keeps dots, the
            // other replaces them.
            String safeSession = Pattern.compile("[^A-Za-z0-9_.-]").matcher(sessionId).replaceAll("_");
            String safeSessionDirectory = Pattern.compile("[^A-Za-z0-9_-]").matcher(sessionId).replaceAll("_");
            List<String> directoryNames = Arrays.asList(safeSession, safeSessionDirectory);
            List<File> acceptedDirectories = new ArrayList<File>(CollectionsKt.collectionSizeOrDefault(directoryNames, 10));
            for (String name : directoryNames) {
                acceptedDirectories.add(new File(context.getCacheDir(), "together_play_frames/" + name).getCanonicalFile());
            }
            // Accepted frames are frame_<digits>.png in one of those directories, at most 24 MiB
            // and modified within the last 8 seconds.
            if (!acceptedDirectories.contains(frame.getParentFile())
                    || !Pattern.compile("frame_[0-9]+\\.png").matcher(frame.getName()).matches()
                    || !frame.isFile()
                    || frame.length() > 24L * 1024L * 1024L
                    || System.currentTimeMillis() - frame.lastModified() > 8000L) {
                callback.invoke(MapsKt.mapOf(new Pair("status", "frame_invalid"), new Pair("elements", empty)));
                return;
            }
            // Only the header is decoded, so a size mismatch is caught before the full bitmap is
            // allocated.
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(frame.getPath(), bounds);
            if (bounds.outWidth != geometry.frameWidth || bounds.outHeight != geometry.frameHeight) {
                callback.invoke(MapsKt.mapOf(new Pair("status", "geometry_changed"), new Pair("elements", empty)));
                return;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            int largestSide = Math.max(bounds.outWidth, bounds.outHeight);
            while (largestSide / options.inSampleSize > 2048) options.inSampleSize *= 2;
            Bitmap bitmap = BitmapFactory.decodeFile(frame.getPath(), options);
            if (bitmap == null) {
                callback.invoke(MapsKt.mapOf(new Pair("status", "decode_failed"), new Pair("elements", empty)));
                return;
            }
            // State is claimed only after every check passes, so early returns leave busy false.
            busy = true;
            session = sessionId;
            // Incrementing here makes any earlier in-flight result stale.
            long currentGeneration = ++generation;
            long started = SystemClock.elapsedRealtime();

            z4.d_2 engine;
            try {
                engine = x5_2.a(new y4.a_2());
            } catch (Exception ignored) {
                bitmap.recycle();
                busy = false;
                session = null;
                callback.invoke(MapsKt.mapOf(new Pair("status", "unavailable"), new Pair("elements", empty)));
                return;
            }

            Ref.BooleanRef reported = new Ref.BooleanRef();
            TimeoutReporter timeout = new TimeoutReporter(reported, currentGeneration, this, service, sessionId, revision, geometry, actionEpoch, callback, objArguments, started);
            // Kept so that invalidate can cancel this run.
            pendingSession = new CancelledReporter(engine, reported, currentGeneration, this, service, sessionId, revision, geometry, actionEpoch, callback, objArguments, started);
            // If nothing has reported after 4 seconds, the timeout reports; the shared flag makes
            // any later result a no-op.
            handler.postDelayed(timeout, 4000L);

            y3.g_2 task;
            try {
                task = engine.n(u4.a_2.a(bitmap));
            } catch (Exception failure) {
                // Failure paths release the timeout, bitmap and engine here and clear busy and
                // session themselves.
                handler.removeCallbacks(timeout);
                bitmap.recycle();
                engine.close();
                busy = false;
                deliverResult(reported, currentGeneration, this, service, sessionId, revision, geometry, actionEpoch, callback, objArguments, started, "unavailable", empty, false);
                pendingSession = null;
                session = null;
                return;
            }

            try {
                OcrTextAnalyzer parser = new OcrTextAnalyzer(
                        reported,
                        currentGeneration,
                        this,
                        service,
                        sessionId,
                        revision,
                        geometry,
                        actionEpoch,
                        callback,
                        objArguments,
                        started,
                        bitmap
                );
                G2.b_2 mainExecutor = y3.e_2.a;
                // Listeners are added in order: parse the text, report failure, then hand the
                // timeout, bitmap and engine to RecognitionCleanup.
                task.b.n(new y3.f_2(mainExecutor, new ChannelHandler(21, parser)));
                task.j();
                task.b.n(new y3.f_2(
                        mainExecutor,
                        new UnavailableReporter(reported, currentGeneration, this, service, sessionId, revision, geometry, actionEpoch, callback, objArguments, started)
                ));
                task.j();
                task.b.n(new y3.f_2(
                        mainExecutor,
                        new RecognitionCleanup(this, timeout, bitmap, engine)
                ));
                task.j();
            } catch (Exception failure) {
                handler.removeCallbacks(timeout);
                bitmap.recycle();
                engine.close();
                busy = false;
                deliverResult(reported, currentGeneration, this, service, sessionId, revision, geometry, actionEpoch, callback, objArguments, started, "unavailable", empty, false);
                pendingSession = null;
                session = null;
                return;
            }
        } catch (IOException failure) {
            throw rethrow(failure);
        }
    }

    /**
     * One element handed out by a recognition, kept under its "ocr:" id: the session, control
     * revision, action epoch and geometry it was found under, its box, when, and the boxes inside
     * it when it is a list region.
     */
    public static final class SearchTarget {
        public final String session;
        public final int revision;
        public final long actionEpoch;
        public final ScreenGeometry geometry;
        public final TextBox box;
        public final long recognizedAt;
        public final List children;

        public SearchTarget(String session, int revision, long actionEpoch, ScreenGeometry geometry, TextBox box,
                long recognizedAt, List children) {
            this.session = session;
            this.revision = revision;
            this.actionEpoch = actionEpoch;
            this.geometry = geometry;
            this.box = box;
            this.recognizedAt = recognizedAt;
            this.children = children;
        }
    }

    // Propagates a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
