package app.video;

/** A step of a renderer, run on its thread. */
public interface RendererTask {
    void execute();
}
