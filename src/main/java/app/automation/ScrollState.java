package app.automation;

/** Whether a scroll still stands (its session unchanged) when it is checked: isScrolled() answers a Boolean. */
public interface ScrollState {
    Object isScrolled();
}
