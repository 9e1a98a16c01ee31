package app.capture;

/**
 * Token for one planned capture. The accessibility service hands it out in createFrameHandler and
 * takes it back in endPlanCapture; the capture code only passes it along.
 */
public final class FrameHandler {
}
