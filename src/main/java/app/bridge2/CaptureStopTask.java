/*
 * A Runnable for an AudioCaptureSession whose mode picks the job: mode 0 fails each queued frame
 * result with a stop-timeout error and clears the session state, and any other mode stops the
 * current AudioRecord.
 */
package app.bridge2;

import android.media.AudioRecord;

import io.flutter.plugin.common.MethodChannel;

public final class CaptureStopTask implements Runnable {
	public final int mode;
	public final AudioCaptureSession owner;

	public CaptureStopTask(
		final AudioCaptureSession owner,
		final int mode
	) {
		this.mode = mode;
		this.owner = owner;
	}

	@Override
	public void run() {
		switch (mode) {
			default: {
				final AudioCaptureSession capture = owner;
				final AudioRecord current = capture.record;
				if (current == null) return;
				// Locks on the record so the check and the stop happen together; if stop throws,
				// the session is marked paused instead of propagating the error.
				synchronized (current) {
					try {
						// 仅在仍为当前实例且处于录音状态时停止
						if ((capture.record == current) && (current.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)) {
							current.stop();
						}
					} catch (final Exception ignored) {
						capture.paused = true;
					}
				}
				break;
			}
			case 0: {
				final AudioCaptureSession capture = owner;
				for (final Object pending : capture.pendingFrames) {
					((MethodChannel.Result) pending).error("CAPTURE_STOP_TIMEOUT", "通话采集停止超时", null);
				}
				capture.pendingFrames.clear();
				capture.state = null;
				break;
			}
		}
	}
}
