package app.widgets;

/** Hosts a widget and its controller. */
public final class WidgetHost {
    public final WidgetController controller;

    public WidgetHost(WidgetController controller) {
        this.controller = controller;
    }
}
