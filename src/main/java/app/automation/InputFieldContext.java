package app.automation;

import android.accessibilityservice.InputMethod;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.SurroundingText;

import app.dispatch.MappingLambda;
import kotlin.collections.CollectionsKt;

public final class InputFieldContext {
    public final EditorInfo editorInfo;
    public final DialogHolder inputSession;
    public final InputMethod inputMethod;
    public final String packageName;
    public final int inputType;
    public final InputMethod.AccessibilityInputConnection connection;
    public final String fieldLabels;

    public InputFieldContext(EditorInfo editorInfo, DialogHolder inputSession, InputMethod inputMethod, InputMethod.AccessibilityInputConnection connection) {
        this.editorInfo = editorInfo;
        this.inputSession = inputSession;
        this.inputMethod = inputMethod;
        this.connection = connection;
        String packageName = editorInfo.packageName;
        this.packageName = packageName == null ? "" : packageName;
        this.inputType = editorInfo.inputType;
        this.fieldLabels = CollectionsKt.joinToString(
                CollectionsKt.listOf(new CharSequence[]{editorInfo.fieldName, editorInfo.hintText, editorInfo.label}),
                " ",
                "",
                "", -1, "...",
                new MappingLambda(17)
        );
    }

    public final boolean isInputActive() {
        if (!(Boolean) this.inputSession.b()) {
            return false;
        }
        return this.inputMethod.getCurrentInputStarted() && this.inputMethod.getCurrentInputEditorInfo() == this.editorInfo;
    }

    public final TextSpan readSurroundingText() {
        SurroundingText surroundingText = this.connection.getSurroundingText(1000, 1000, 0);
        if (surroundingText == null) {
            return null;
        }
        String str = surroundingText.getText().toString();
        int selectionStart = surroundingText.getSelectionStart();
        int selectionEnd = surroundingText.getSelectionEnd();
        int selectionOffset = surroundingText.getOffset();
        return new TextSpan(selectionStart, selectionEnd, selectionOffset, str);
    }
}
