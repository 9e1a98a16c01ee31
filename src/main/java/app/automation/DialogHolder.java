package app.automation;

/** The input session an InputFieldContext belongs to: b() answers (a Boolean) whether it is still open. */
public interface DialogHolder {
    Object b();
}
