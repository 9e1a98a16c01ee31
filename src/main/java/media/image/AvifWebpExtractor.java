/*
 * A media extractor for one still image that delegates to a SingleSampleExtractor. Variant 1
 * builds that extractor for AVIF; any other value builds it for WebP. sniff peeks header words
 * through a shared 4-byte scratch buffer without consuming input: when variant is 0 it tests the
 * WebP layout, otherwise the AVIF layout. seek, read and init forward to the inner extractor, and
 * their switch branches make the same call whatever the variant.
 */
package media.image;

import androidx.media3.common.util.ParsableByteArray;

import androidx.media3.extractor.PositionHolder;

import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.SingleSampleExtractor;

import java.io.IOException;

public final class AvifWebpExtractor implements Extractor {
    public final int variant;
    public final ParsableByteArray scratch;
    public final SingleSampleExtractor imageExtractor;

    public AvifWebpExtractor(int i) {
        this.variant = i;
        switch (i) {
            case 1:
                this.scratch = new ParsableByteArray(4);
                this.imageExtractor = new SingleSampleExtractor(-1, -1, "image/avif");
                break;
            default:
                this.scratch = new ParsableByteArray(4);
                this.imageExtractor = new SingleSampleExtractor(-1, -1, "image/webp");
                break;
        }
    }

    private final void resetState() {
    }

    private final void releaseResources() {
    }

    @Override
    public final void seek(long position, long time) {
        switch (this.variant) {
            case 0:
                this.imageExtractor.seek(position, time);
                return;
            default:
                this.imageExtractor.seek(position, time);
                return;
        }
    }

    @Override
    public final boolean sniff(ExtractorInput extractorInput) throws IOException {
        switch (this.variant) {
            case 0:
                // "RIFF" header followed by the "WEBP" form type
                ExtractorInput webpInput = extractorInput;
                ParsableByteArray webpScratch = this.scratch;
                webpScratch.reset(4);
                // With allowEndOfInput false, input shorter than 4 bytes throws EOFException
                // rather than returning false.
                webpInput.peekFully(webpScratch.getData(), 0, 4, false);
                // readUnsignedInt reads big-endian, so each constant compares four header bytes in
                // file order.
                long unsignedInt = webpScratch.readUnsignedInt();
                boolean z = false;
                if (unsignedInt != 1380533830) {
                    return false;
                }
                // Skips the 4-byte RIFF size field between the two tags. Peeking moves only the
                // peek position, so a later read still starts at the beginning.
                webpInput.advancePeekPosition(4, false);
                webpScratch.reset(4);
                webpInput.peekFully(webpScratch.getData(), 0, 4, false);
                if (webpScratch.readUnsignedInt() == 1464156752) {
                    z = true;
                }
                return z;
            default:
                // "ftyp" box with the "avif" brand
                ExtractorInput avifInput = extractorInput;
                ParsableByteArray avifScratch = this.scratch;
                // Skips the 4-byte box size, so the next four bytes are the box type.
                avifInput.advancePeekPosition(4, false);
                avifScratch.reset(4);
                avifInput.peekFully(avifScratch.getData(), 0, 4, false);
                if (avifScratch.readUnsignedInt() != 1718909296) {
                    return false;
                }
                // The word read right after the box type is the major brand. Only that brand is
                // tested; compatible brands are not.
                avifScratch.reset(4);
                avifInput.peekFully(avifScratch.getData(), 0, 4, false);
                if (avifScratch.readUnsignedInt() == 1635150182) {
                    return true;
                }
                return false;
        }
    }

    @Override
    public final int read(ExtractorInput extractorInput, PositionHolder positionHolder) throws IOException {
        switch (this.variant) {
            case 0:
                // The inner extractor's result code is passed back unchanged.
                return this.imageExtractor.read(extractorInput, positionHolder);
            default:
                return this.imageExtractor.read(extractorInput, positionHolder);
        }
    }

    @Override
    public final void init(ExtractorOutput extractorOutput) {
        switch (this.variant) {
            case 0:
                this.imageExtractor.init(extractorOutput);
                return;
            default:
                this.imageExtractor.init(extractorOutput);
                return;
        }
    }

    @Override
    public final void release() {
        int i = this.variant;
    }
}
