package app.automation;

/** Tells whether the scrolled view has moved: isScrolled() answers a Boolean. */
public interface ScrollState {
    Object isScrolled();
}
