package app.input;

import android.text.InputFilter;
import android.text.method.TransformationMethod;

/**
 * Abstract hooks for a text view's input filters, all-caps state, single-line mode and
 * transformation method.
 */
public abstract class TextViewDelegate {
    public abstract InputFilter[] applyFilters(InputFilter[] filters);

    public abstract boolean isAllCaps();

    public abstract void setAllCaps(boolean allCaps);

    public abstract void setSingleLine(boolean singleLine);

    public abstract TransformationMethod wrapTransformation(TransformationMethod method);
}
