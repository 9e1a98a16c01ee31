/*
 * Drives one camera through Camera2 for a Flutter texture preview plus a YUV ImageReader, and
 * reports its state to eventSink as maps. open checks the session and facing, picks the first
 * camera with the wanted lens facing, sizes the preview, and creates the camera thread, texture,
 * surface and reader. It then opens the device asynchronously, with callbacks tagged by the
 * current generation, and startPreviewSession later builds the capture session. closeCamera bumps
 * generation and sessionSerial so callbacks holding older values can be told apart, fails any
 * staged open result or frame request, and releases each resource.
 */
package app.bridge2;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import io.flutter.embedding.engine.renderer.FlutterRenderer;
import io.flutter.view.TextureRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

public final class CameraController {
	public final FlutterRenderer renderer;
	public final Function0 rotationProvider;
	public final Function0 zoomProvider;
	public final Function1 eventSink;
	public final Handler mainHandler = new Handler(Looper.getMainLooper());
	public final CameraManager cameraManager;
	/**
	 * Holds at most one outstanding frame request; closeCamera takes it with getAndSet(null), so
	 * it is completed only once.
	 */
	public final AtomicReference<FrameRequest> pendingCapture = new AtomicReference<>(null);

	public TextureRegistry.SurfaceTextureEntry textureEntry;
	public Surface previewSurface;
	public ImageReader imageReader;
	public CameraDevice cameraDevice;
	public CameraCaptureSession captureSession;
	public HandlerThread cameraThread;
	public Handler cameraHandler;
	/**
	 * Result of the in-flight open; it is cleared and invoked either by closeCamera with its error
	 * code or by failWithError.
	 */
	public Function2 pendingResult;
	public volatile String sessionId;
	public String cameraId;
	public Size previewSize = new Size(640, 480);
	public volatile int sensorOrientation;
	public boolean frontFacing = true;
	public volatile boolean previewEnabled;
	/**
	 * When false and fallbackSurface is set, startPreviewSession targets fallbackSurface instead
	 * of the texture surface.
	 */
	public volatile boolean usePreviewSurface = true;
	public Surface fallbackSurface;
	/**
	 * Incremented by every closeCamera; open hands the value to its callbacks and timeout so they
	 * can compare it with the current one.
	 */
	public volatile long generation;
	/**
	 * Incremented for each capture session built and on close, and passed to
	 * PreviewSessionCallback.
	 */
	public int sessionSerial;
	public volatile double zoomLevel = 1.0;
	public volatile PreviewState previewState;
	public CameraPreviewGeometry previewInfo;
	public Double previewLuminance;
	public int afMode;
	public long lastUpdateTime;

	public CameraController(
			@NonNull final Context context,
			@NonNull final FlutterRenderer renderer,
			@NonNull final Function0 rotationProvider,
			@NonNull final Function0 zoomProvider,
			@NonNull final Function1 eventSink
	) {
		this.renderer = renderer;
		this.rotationProvider = rotationProvider;
		this.zoomProvider = zoomProvider;
		this.eventSink = eventSink;
		this.cameraManager = context.getSystemService(CameraManager.class);
	}

	@SuppressWarnings("MissingPermission")
	public void open(
			@NonNull final String nextSessionId,
			@NonNull final String nextFacing,
			@NonNull final Function2 result
	) {
		// A blank session id is rejected before any state changes.
		if (StringsKt.isBlank(nextSessionId)) {
			result.invoke(null, "CAMERA_SESSION_REQUIRED");
			return;
		}
		if (!(nextFacing.equals("front") || nextFacing.equals("back"))) {
			result.invoke(null, "CAMERA_FACING_INVALID");
			return;
		}
		// A different caller session cannot take over an active one; it must close first.
		if ((sessionId != null) && !Intrinsics.areEqual(sessionId, nextSessionId)) {
			result.invoke(null, "CAMERA_SESSION_MISMATCH");
			return;
		}
		// Already previewing on the requested facing: answer at once with the current state map
		// instead of reopening.
		if (previewEnabled && (cameraDevice != null) && nextFacing.equals(frontFacing ? "front" : "back")) {
			result.invoke(toEventMap(null), null);
			return;
		}
		// Tears down any previous camera and fails its pending open with CAMERA_CANCELLED before
		// this request's result is staged below.
		closeCamera("CAMERA_CANCELLED");
		sessionId = nextSessionId;
		// Any value other than back means front.
		frontFacing = !nextFacing.equals("back");
		// Read after closeCamera's increment, so this open's callbacks match generation until the
		// next close.
		final long nextGeneration = generation;
		pendingResult = result;
		try {
			final int desiredFacing = frontFacing ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
			String selectedCameraId = null;
			// The first camera whose LENS_FACING equals the wanted one wins; cameras that report
			// no facing are skipped.
			for (final String currentCameraId : cameraManager.getCameraIdList()) {
				final Integer currentFacing = cameraManager.getCameraCharacteristics(currentCameraId)
						.get(CameraCharacteristics.LENS_FACING);
				if ((currentFacing != null) && (currentFacing == desiredFacing)) {
					selectedCameraId = currentCameraId;
					break;
				}
			}
			if (selectedCameraId == null) {
				throw new CameraException("CAMERA_UNAVAILABLE");
			}
			final CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(selectedCameraId);
			final Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
			sensorOrientation = orientation != null ? orientation : 0;
			final int[] afModes = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
			// Continuous-video autofocus if the camera advertises it, otherwise autofocus off.
			int focusMode = CameraCharacteristics.CONTROL_AF_MODE_OFF;
			if (afModes != null) {
				for (final int mode : afModes) {
					if (mode == CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_VIDEO) {
						focusMode = CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_VIDEO;
						break;
					}
				}
			}
			afMode = focusMode;
			previewSize = chooseResolution(characteristics);
			cameraId = selectedCameraId;
			final Object requestedZoom = zoomProvider.invoke();
			final double requestedValue = ((Number) requestedZoom).doubleValue();
			// Keeps the zoom only if it is finite and positive: NaN fails the <= test and
			// infinities exceed MAX_VALUE, so both become 1.0, as do 0 and negative values.
			final Double validZoom = (Math.abs(requestedValue) <= Double.MAX_VALUE) && (requestedValue > 0.0) ? (Double) requestedZoom : null;
			zoomLevel = validZoom != null ? validZoom : 1.0;
			previewState = new PreviewState();
			previewInfo = computePreviewInfo();
			cameraThread = new HandlerThread("call-camera");
			cameraThread.start();
			cameraHandler = new Handler(cameraThread.getLooper());
			textureEntry = renderer.createSurfaceTexture();
			textureEntry.surfaceTexture().setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
			previewSurface = new Surface(textureEntry.surfaceTexture());
			// The reader matches the preview size and holds up to 3 images; its frames are
			// delivered on the camera thread.
			imageReader = ImageReader.newInstance(
					previewSize.getWidth(),
					previewSize.getHeight(),
					ImageFormat.YUV_420_888,
					3
			);
			imageReader.setOnImageAvailableListener(new ImageAvailableHandler(nextGeneration, this), cameraHandler);
			cameraManager.openCamera(selectedCameraId, new CameraStateCallback(nextGeneration, this), mainHandler);
			// The timeout fires 8 seconds later, carrying this open's generation.
			mainHandler.postDelayed(new OpenTimeoutTask(nextGeneration, this), 8000L);
		} catch (final Exception e) {
			// A CameraException keeps its own code, a SecurityException maps to permission denied,
			// and anything else to a generic open failure; failWithError then releases whatever
			// was already created.
			failWithError(
					e instanceof CameraException err
							? err.message
							: e instanceof SecurityException
							? "CAMERA_PERMISSION_DENIED"
							: "CAMERA_OPEN_FAILED"
			);
		}
	}

	public void close(
			@Nullable final String targetSessionId,
			@Nullable final ResultCallback result
	) {
		// Only a non-null target that differs from a non-null active session is refused; a null
		// target or no session closes unconditionally.
		if ((targetSessionId != null) && (sessionId != null) && !targetSessionId.equals(sessionId)) {
			if (result != null) {
				result.invoke(null, "CAMERA_SESSION_MISMATCH");
			}
			return;
		}
		closeCamera("CAMERA_CANCELLED");
		// Built after closeCamera, so it reports enabled false, no texture id and the new
		// generation, but still carries the old sessionId, which is cleared just after.
		final Map<String, Object> payload = toEventMap(null);
		eventSink.invoke(payload);
		sessionId = null;
		if (result != null) {
			result.invoke(payload, null);
		}
	}

	public void updateOrientation(
			final boolean emitEvent
	) {
		final String activeCameraId = cameraId;
		if (activeCameraId != null) {
			try {
				final Integer orientation = cameraManager.getCameraCharacteristics(activeCameraId)
						.get(CameraCharacteristics.SENSOR_ORIENTATION);
				// A missing orientation keeps the previous value instead of resetting to 0.
				sensorOrientation = orientation != null ? orientation : sensorOrientation;
			} catch (final CameraAccessException ignored) {
				// keep the last known orientation
			}
		}
		final CameraPreviewGeometry nextPreviewInfo = computePreviewInfo();
		final Object currentZoom = zoomProvider.invoke();
		final double result = ((Number) currentZoom).doubleValue();
		final Double nextResult = (Math.abs(result) <= Double.MAX_VALUE) && (result > 0.0) ? (Double) currentZoom : null;
		final double nextZoom = nextResult != null ? nextResult : 1.0;
		// Counts as changed when the geometry (width, height, rotation) or the zoom differs from
		// what was last stored.
		final boolean changed = !nextPreviewInfo.equals(previewInfo) || (nextZoom != zoomLevel);
		if (changed) {
			zoomLevel = nextZoom;
			previewInfo = nextPreviewInfo;
			// The preview state is replaced only while previewing; the luminance is reset either
			// way.
			if (previewEnabled) {
				previewState = new PreviewState();
			}
			previewLuminance = null;
		}
		// emitEvent forces an event even when nothing changed.
		if (changed || emitEvent) {
			eventSink.invoke(toEventMap(null));
		}
	}

	public static @NonNull Size chooseResolution(@NonNull final CameraCharacteristics characteristics) throws CameraException {
		final StreamConfigurationMap streamMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
		if (streamMap == null) {
			throw new CameraException("CAMERA_UNAVAILABLE");
		}
		// Only sizes offered for both SurfaceTexture and YUV output are candidates, so the texture
		// and the reader can share one size.
		final Set<Size> textureSizes = ArraysKt.toSet(streamMap.getOutputSizes(SurfaceTexture.class));
		final List<Size> yuvSizes = new ArrayList<>();
		for (final Size size : streamMap.getOutputSizes(ImageFormat.YUV_420_888)) {
			if (textureSizes.contains(size)) {
				yuvSizes.add(size);
			}
		}
		final List<Size> boundedSizes = new ArrayList<>();
		for (final Size size : yuvSizes) {
			if (size.getWidth() <= 960 && size.getHeight() <= 720) {
				boundedSizes.add(size);
			}
		}
		// Largest size within 960x720; otherwise the smallest size shared by both outputs
		Size largest = null;
		int largestArea = 0;
		for (final Size size : boundedSizes) {
			// Example: shared sizes 1280x720, 960x720 and 640x480 leave 960x720 (691200) and
			// 640x480 (307200) within bounds, so 960x720 wins; the strict comparison keeps the
			// first of equal areas.
			final int area = size.getWidth() * size.getHeight();
			if (largest == null || largestArea < area) {
				largest = size;
				largestArea = area;
			}
		}
		if (largest != null) {
			return largest;
		}
		Size smallest = null;
		int smallestArea = 0;
		// Example: with only 1920x1080 and 1280x720 shared, none fits 960x720, so this returns
		// 1280x720.
		for (final Size size : yuvSizes) {
			final int area = size.getWidth() * size.getHeight();
			if (smallest == null || smallestArea > area) {
				smallest = size;
				smallestArea = area;
			}
		}
		// No size is shared by both outputs.
		if (smallest == null) {
			throw new CameraException("CAMERA_FORMAT_UNSUPPORTED");
		}
		return smallest;
	}

	public void startPreviewSession(final long nextGeneration) {
		final CameraDevice camera = cameraDevice;
		// Any missing piece, such as a camera not yet open or already closed, makes this a no-op.
		if (camera == null) return;
		final ImageReader reader = imageReader;
		if (reader == null) return;
		final Surface imageSurface = reader.getSurface();
		if (imageSurface == null) return;
		Surface surface = usePreviewSurface ? null : fallbackSurface;
		if (surface == null) {
			surface = previewSurface;
			if (surface == null) return;
		}
		// The serial lets PreviewSessionCallback tell this session apart from one started later.
		final int serial = ++sessionSerial;
		final CameraCaptureSession previousSession = captureSession;
		if (previousSession != null) {
			// The old session is closed before the new one is requested, and captureSession stays
			// null while the new one is configured.
			previousSession.close();
		}
		captureSession = null;
		try {
			camera.createCaptureSession(
					ArraysKt.asList(new Surface[]{surface, imageSurface}),
					new PreviewSessionCallback(nextGeneration, this, serial, camera, surface, imageSurface),
					mainHandler
			);
		} catch (final Exception e) {
			// A failure that belongs to an open since closed is ignored.
			if (nextGeneration == generation) {
				failWithError("CAMERA_PREVIEW_FAILED");
			}
		}
	}

	public void closeCamera(
			@NonNull final String errorCode
	) {
		// Both counters are bumped first, so callbacks from the camera being closed are already
		// stale before any resource is released.
		generation++;
		sessionSerial++;
		previewEnabled = false;
		cameraId = null;
		previewInfo = null;
		previewState = null;
		previewLuminance = null;
		// The pending open result and frame request are each cleared and then completed with
		// errorCode.
		final Function2 stagedResult = pendingResult;
		if (stagedResult != null) {
			pendingResult = null;
			stagedResult.invoke(null, errorCode);
		}
		final FrameRequest currentCapture = pendingCapture.getAndSet(null);
		if (currentCapture != null) {
			currentCapture.complete.invoke(null, errorCode);
		}
		// Release order: session, device, reader, surface, texture entry, then the camera thread
		// through quitSafely.
		final CameraCaptureSession session = captureSession;
		if (session != null) {
			session.close();
		}
		captureSession = null;
		final CameraDevice camera = cameraDevice;
		if (camera != null) {
			camera.close();
		}
		cameraDevice = null;
		final ImageReader reader = imageReader;
		if (reader != null) {
			reader.close();
		}
		imageReader = null;
		final Surface surface = previewSurface;
		if (surface != null) {
			surface.release();
		}
		previewSurface = null;
		final TextureRegistry.SurfaceTextureEntry entry = textureEntry;
		if (entry != null) {
			entry.release();
		}
		textureEntry = null;
		final HandlerThread thread = cameraThread;
		if (thread != null) {
			thread.quitSafely();
		}
		cameraThread = null;
		cameraHandler = null;
	}

	public void failWithError(
			@NonNull final String errorCode
	) {
		// The staged result is taken before closeCamera, so closeCamera does not invoke it; it is
		// invoked last, after the error event is emitted and sessionId is cleared.
		final Function2 stagedResult = pendingResult;
		pendingResult = null;
		closeCamera(errorCode);
		eventSink.invoke(toEventMap(errorCode));
		sessionId = null;
		if (stagedResult != null) {
			stagedResult.invoke(null, errorCode);
		}
	}

	public @NonNull Map<String, Object> toEventMap(
			@Nullable final String errorCode
	) {
		// mirrored is always false, and textureId is null once the texture entry has been
		// released.
		return MapsKt.mapOf(new Pair[]{
				new Pair<>("sessionId", sessionId),
				new Pair<>("enabled", previewEnabled),
				new Pair<>("textureId", textureEntry != null ? textureEntry.id() : null),
				new Pair<>("width", computePreviewInfo().width),
				new Pair<>("height", computePreviewInfo().height),
				new Pair<>("rotationDegrees", computePreviewInfo().rotationDegrees),
				new Pair<>("mirrored", false),
				new Pair<>("previewLuminance", previewLuminance),
				new Pair<>("facing", frontFacing ? "front" : "back"),
				new Pair<>("generation", generation),
				new Pair<>("errorCode", errorCode)
		});
	}

	public @NonNull CameraPreviewGeometry computePreviewInfo() {
		final int width = previewSize.getWidth();
		final int height = previewSize.getHeight();
		final int orientation = sensorOrientation;
		// Example: 640x480 with sensor orientation 90 swaps to 480x640; display rotation 90 gives
		// ((-90 % 360) + 360) % 360 = 270, and rotation 0 gives 0.
		final boolean swaps = orientation % 180 != 0;
		final int displayRotation = ((Number) rotationProvider.invoke()).intValue();
		return new CameraPreviewGeometry(
				swaps ? height : width,
				swaps ? width : height,
				((-displayRotation % 360) + 360) % 360
		);
	}

	/** Rebuilds the capture session onto the surface now chosen (preview texture or bubble view). */
	public void restartCapture(final long nextGeneration) {
		// The generation passed in decides whether a session failure is reported.
		startPreviewSession(nextGeneration);
	}
}
