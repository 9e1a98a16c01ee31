package com.quatetra.azruiyoi;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import androidx.media3.common.C;
import androidx.media3.common.DataReader;
import androidx.media3.common.Format;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.DefaultExtractorInput;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.PositionHolder;
import androidx.media3.extractor.SeekMap;
import androidx.media3.extractor.TrackOutput;
import androidx.media3.extractor.mp3.Mp3Extractor;
import androidx.media3.extractor.wav.WavExtractor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;

/**
 * A plain stand-in for the device's media framework, its extractor side, which Robolectric lacks (its MediaExtractor
 * has tracks only for data sources a caller registered). A file opened by path is read with media3's extractors:
 * a RIFF/WAVE file gives one audio/raw track (sample rate, channels, PCM encoding and duration from its fmt and
 * data chunks) whose samples are pieces of its data chunk; an MPEG audio Layer III file (an ID3v2 tag at its start
 * skipped) one audio/mpeg track whose samples are its frames. Each sample has its time. Any other data source has
 * the tracks Robolectric gives it, none unless registered. ShadowMediaFileDecoder decodes the tracks. The start and
 * the tests load it through robolectric.properties.
 */
@Implements(MediaExtractor.class)
public class ShadowMediaFileExtractor extends ShadowMediaExtractor implements ExtractorOutput, TrackOutput {
    /** The file's track as media3 reads it, null for any other data source. */
    private Format track;
    private long durationUs = C.TIME_UNSET;
    /** The track's samples, one after another, and each one's start there, size and time (µs). */
    private final ByteArrayOutputStream sampleData = new ByteArrayOutputStream();
    private byte[] data;
    private final List<long[]> samples = new ArrayList<>();
    private int next;
    private boolean selected;

    @Override
    @Implementation
    protected void setDataSource(String path) {
        try {
            byte[] bytes = Files.readAllBytes(new File(path).toPath());
            if (read(new WavExtractor(), bytes) || read(new Mp3Extractor(), bytes)) {
                data = sampleData.toByteArray();
                return;
            }
        } catch (IOException e) {
            // A file that cannot be read, or that breaks off, has no track.
        }
        track = null;
        super.setDataSource(path);
    }

    /** Reads the whole file with the extractor, when it is of that extractor's format. */
    private boolean read(Extractor extractor, byte[] bytes) throws IOException {
        if (!extractor.sniff(input(bytes, 0))) return false;
        extractor.init(this);
        PositionHolder seek = new PositionHolder();
        ExtractorInput input = input(bytes, 0);
        for (int result = Extractor.RESULT_CONTINUE; result != Extractor.RESULT_END_OF_INPUT; ) {
            result = extractor.read(input, seek);
            if (result == Extractor.RESULT_SEEK) input = input(bytes, seek.position);
        }
        return track != null;
    }

    private static ExtractorInput input(byte[] bytes, long position) {
        ByteArrayInputStream in = new ByteArrayInputStream(bytes, (int) position, bytes.length - (int) position);
        return new DefaultExtractorInput(in::read, position, bytes.length);
    }

    @Override
    public TrackOutput track(int id, int type) {
        return this;
    }

    @Override
    public void endTracks() {
    }

    @Override
    public void seekMap(SeekMap seekMap) {
        durationUs = seekMap.getDurationUs();
    }

    @Override
    public void format(Format format) {
        track = format;
    }

    @Override
    public int sampleData(DataReader input, int length, boolean allowEndOfInput, int sampleDataPart) throws IOException {
        byte[] bytes = new byte[length];
        int read = input.read(bytes, 0, length);
        if (read == C.RESULT_END_OF_INPUT) {
            if (allowEndOfInput) return read;
            throw new EOFException();
        }
        sampleData.write(bytes, 0, read);
        return read;
    }

    @Override
    public void sampleData(ParsableByteArray data, int length, int sampleDataPart) {
        byte[] bytes = new byte[length];
        data.readBytes(bytes, 0, length);
        sampleData.write(bytes, 0, length);
    }

    @Override
    public void sampleMetadata(long timeUs, int flags, int size, int offset, CryptoData cryptoData) {
        samples.add(new long[] {sampleData.size() - offset - size, size, timeUs});
    }

    @Override
    @Implementation
    protected int getTrackCount() {
        return track == null ? super.getTrackCount() : 1;
    }

    @Override
    @Implementation
    protected MediaFormat getTrackFormat(int index) {
        if (track == null) return super.getTrackFormat(index);
        MediaFormat format = MediaFormat.createAudioFormat(track.sampleMimeType, track.sampleRate, track.channelCount);
        if (track.pcmEncoding != Format.NO_VALUE) format.setInteger(MediaFormat.KEY_PCM_ENCODING, track.pcmEncoding);
        format.setLong(MediaFormat.KEY_DURATION, durationUs);
        return format;
    }

    @Override
    @Implementation
    protected void selectTrack(int index) {
        if (track == null) super.selectTrack(index);
        else selected = true;
    }

    @Override
    @Implementation
    protected void unselectTrack(int index) {
        if (track == null) super.unselectTrack(index);
        else selected = false;
    }

    /** Copies the current sample to the buffer at offset; position and limit then hold just it. */
    @Override
    @Implementation
    protected int readSampleData(ByteBuffer buffer, int offset) {
        if (track == null) return super.readSampleData(buffer, offset);
        if (getSampleTrackIndex() < 0) return -1;
        long[] sample = samples.get(next);
        buffer.limit(offset + (int) sample[1]).position(offset);
        buffer.put(data, (int) sample[0], (int) sample[1]).position(offset);
        return (int) sample[1];
    }

    @Implementation
    protected long getSampleTime() {
        return track == null || getSampleTrackIndex() < 0 ? -1 : samples.get(next)[2];
    }

    @Override
    @Implementation
    protected int getSampleTrackIndex() {
        if (track == null) return super.getSampleTrackIndex();
        return selected && next < samples.size() ? 0 : -1;
    }

    @Override
    @Implementation
    protected boolean advance() {
        if (track == null) return super.advance();
        if (next < samples.size()) next++;
        return getSampleTrackIndex() >= 0;
    }
}
