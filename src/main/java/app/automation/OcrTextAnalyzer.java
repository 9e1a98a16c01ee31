package app.automation;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.mlkit.vision.text.Text;
import com.quatetra.azruiyoi.capability.TogetherPlayAccessibilityService;

import java.util.ArrayList;
import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

/**
 * Turns the recognised text of one frame into TextBoxes, one a line, with edges relative to the
 * recognised bitmap, and reports them as "ok".
 */
public final class OcrTextAnalyzer extends RecognitionReport implements ResultRelay {
    public final Bitmap bitmap;

    public OcrTextAnalyzer(Ref.BooleanRef reported, long requestGeneration, OcrFrameProcessor processor,
            TogetherPlayAccessibilityService service, String sessionId, int revision, ScreenGeometry geometry,
            long actionEpoch, Function1 callback, Map arguments, long started, Bitmap bitmap) {
        super(reported, requestGeneration, processor, service, sessionId, revision, geometry, actionEpoch, callback, arguments,
                started);
        this.bitmap = bitmap;
    }

    @Override
    public void deliver(Object result) {
        double width = bitmap.getWidth();
        double height = bitmap.getHeight();
        ArrayList<TextBox> boxes = new ArrayList<TextBox>();
        for (Text.TextBlock block : ((Text) result).getTextBlocks()) {
            for (Text.Line line : block.getLines()) {
                Rect rect = line.getBoundingBox();
                String label = line.getText().trim();
                if (rect == null || label.isEmpty()) {
                    continue;
                }
                boxes.add(new TextBox(label, rect.left / width, rect.top / height, rect.right / width, rect.bottom / height));
            }
        }
        report("ok", boxes);
    }
}
