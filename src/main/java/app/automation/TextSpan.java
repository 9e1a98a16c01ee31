package app.automation;

/** Text around the cursor of an input field: the selection, the text's offset in the field, the text. */
public final class TextSpan {
    public final int selectionStart;
    public final int selectionEnd;
    public final int offset;
    public final String text;

    public TextSpan(int selectionStart, int selectionEnd, int offset, String text) {
        this.selectionStart = selectionStart;
        this.selectionEnd = selectionEnd;
        this.offset = offset;
        this.text = text;
    }
}
