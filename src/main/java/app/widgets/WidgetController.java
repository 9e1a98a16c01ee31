package app.widgets;

/** Refreshes a widget while it is active. */
public interface WidgetController {
    boolean isActive();

    void refresh();
}
