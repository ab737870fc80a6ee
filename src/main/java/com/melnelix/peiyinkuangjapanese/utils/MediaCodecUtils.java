/*
 * Converts audio and cuts video with the Android MediaCodec, MediaExtractor and MediaMuxer
 * classes. The two audio methods report their result as a string rather than throwing.
 * encodePCMToAAC feeds raw PCM to an AAC encoder and puts a header from writeAdtsHeader in front
 * of each output frame. mediaFormatToPCM goes the other way: selectTrack picks the first audio
 * track, and the decoded output is reduced to two channels and resampled to 44100 Hz.
 * genVideoUsingMuxer copies the compressed samples of a time window into an MP4 without decoding
 * them. Each method creates and releases its own codec, extractor or muxer.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Audio conversion and clip cutting with the platform codecs: the fallbacks of the FFmpeg calls.
 * PCM here is 44100 Hz stereo 16-bit little-endian, as the dub recorder writes it.
 */
public class MediaCodecUtils {
    /**
     * Shared by both audio directions: the encoder's input and the decoder's resampled output both
     * use this rate and channel count.
     */
    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNELS = 2;
    /**
     * Wait of 10 ms for each dequeue call; when no buffer frees up in that time the call returns a
     * negative index and the loop simply tries again.
     */
    private static final long TIMEOUT_US = 10000;

    public interface OnProgressListener {
        void onProgress(int progress);
    }

    /**
     * Encodes PCM to AAC-LC in ADTS frames.
     */
    public static String encodePCMToAAC(String pcmPath, String aacPath) {
        MediaCodec codec = null;
        // Both streams close on every return path; the codec is not a resource of this try, so
        // finally releases it separately.
        try (FileInputStream in = new FileInputStream(pcmPath); OutputStream out = new FileOutputStream(aacPath)) {
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, CHANNELS);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
            // Caps the size of the encoder's input buffers; each read below is also limited to the
            // 8192-byte chunk.
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            byte[] chunk = new byte[8192];
            // Timestamp for the next input buffer, advanced by the playing time of the bytes just
            // queued.
            long presentationUs = 0;
            boolean inputDone = false;
            // Each pass queues at most one input buffer and drains at most one output buffer; the
            // loop ends only when the encoder emits its end-of-stream buffer or an exception
            // escapes.
            while (true) {
                if (!inputDone) {
                    int index = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (index >= 0) {
                        ByteBuffer buffer = codec.getInputBuffer(index);
                        buffer.clear();
                        // Reads no more than the codec buffer can hold; a result of 0 or -1 means
                        // the PCM file is used up.
                        int len = in.read(chunk, 0, Math.min(chunk.length, buffer.remaining()));
                        if (len <= 0) {
                            // An empty buffer flagged end of stream makes the encoder flush; no
                            // input is queued after it.
                            codec.queueInputBuffer(index, 0, 0, presentationUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            buffer.put(chunk, 0, len);
                            codec.queueInputBuffer(index, 0, len, presentationUs, 0);
                            // One second of PCM is 44100 × 2 channels × 2 bytes = 176400 bytes, so
                            // a full 8192-byte chunk adds 1,000,000 × 8192 / 176400 = 46439 µs,
                            // with the division rounding down on each chunk.
                            presentationUs += 1_000_000L * len / (SAMPLE_RATE * CHANNELS * 2);
                        }
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outIndex >= 0) {
                    // Codec-config buffers are not written, because every ADTS header carries
                    // profile, rate and channels itself; empty buffers, such as a bare
                    // end-of-stream marker, are skipped as well.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                        byte[] frame = new byte[info.size + 7];
                        writeAdtsHeader(frame);
                        ByteBuffer buffer = codec.getOutputBuffer(outIndex);
                        // Copying starts at info.offset, where the valid data of the output buffer
                        // begins.
                        buffer.position(info.offset);
                        buffer.get(frame, 7, info.size);
                        out.write(frame);
                    }
                    // Every dequeued output buffer goes back to the codec, whether written or not;
                    // otherwise the encoder runs out of output buffers.
                    codec.releaseOutputBuffer(outIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        return "PcmToAAC Done";
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            // Any I/O or codec failure, such as a missing input file or a failed codec creation,
            // becomes a message string instead of an exception.
            return "PcmToAAC Failed: " + e;
        } finally {
            // codec stays null if creation failed; otherwise it is released after success and
            // failure alike.
            if (codec != null) codec.release();
        }
    }

    /** ADTS header of one AAC-LC frame, 44100 Hz (index 4), two channels. */
    private static void writeAdtsHeader(byte[] frame) {
        // length counts the whole frame, header included, and is packed into 13 bits across bytes
        // 3 to 5, so it must stay below 8192; a 371-byte payload gives length 378, byte 4 = (378 &
        // 0x7FF) >> 3 = 47 and byte 5 = (2 << 5) + 0x1F = 95.
        int length = frame.length;
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xF9;
        // Profile field 1, sampling index 4 and the top bit of the channel count; with CHANNELS =
        // 2 the last term is 0, so the byte is 64 + 16 = 80.
        frame[2] = (byte) ((1 << 6) + (4 << 2) + (CHANNELS >> 2));
        // The low channel bits go to the top of byte 3, (2 & 3) << 6 = 128, followed by the top
        // two length bits, which are 0 for any length under 2048.
        frame[3] = (byte) (((CHANNELS & 3) << 6) + (length >> 11));
        frame[4] = (byte) ((length & 0x7FF) >> 3);
        frame[5] = (byte) (((length & 7) << 5) + 0x1F);
        frame[6] = (byte) 0xFC;
    }

    /**
     * Decodes the first audio track of a media file to PCM, made stereo and resampled to 44100 Hz.
     * The listener, when given, hears each percent reached.
     */
    public static String mediaFormatToPCM(String inPath, String pcmPath, OnProgressListener listener) {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        // The output is buffered because the resampler below writes two bytes at a time.
        try (OutputStream out = new java.io.BufferedOutputStream(new FileOutputStream(pcmPath))) {
            extractor.setDataSource(inPath);
            MediaFormat format = selectTrack(extractor, "audio/");
            // Returns before any codec exists; the output file has already been created, empty.
            if (format == null) return "Mp3toPcm Failed: no audio track";
            // A missing duration reads as 0, which switches progress reporting off.
            long durationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();
            // These start from the track format and are replaced if the decoder announces a
            // different output format.
            int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            long rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // inFrames counts decoded input frames and outFrames counts 44100 Hz stereo frames
            // written; the two counts drive the resampler.
            long inFrames = 0;
            long outFrames = 0;
            int percent = 0;
            boolean inputDone = false;
            while (true) {
                if (!inputDone) {
                    int index = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (index >= 0) {
                        int size = extractor.readSampleData(codec.getInputBuffer(index), 0);
                        if (size < 0) {
                            codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(index, 0, size, extractor.getSampleTime(), 0);
                            // percent rises by at most one per queued sample, so a jump from 3 %
                            // to 6 % is reported as 4, then 5 and 6 on later samples; the sample
                            // time is read before advance, so it belongs to the buffer just
                            // queued.
                            if (listener != null && durationUs > 0 && extractor.getSampleTime() * 100 / durationUs > percent) {
                                percent++;
                                listener.onProgress(percent);
                            }
                            extractor.advance();
                        }
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                // Output buffers after this point are read with the channel count and rate the
                // decoder actually produces.
                if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    channels = codec.getOutputFormat().getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    rate = codec.getOutputFormat().getInteger(MediaFormat.KEY_SAMPLE_RATE);
                } else if (outIndex >= 0) {
                    ByteBuffer buffer = codec.getOutputBuffer(outIndex);
                    buffer.position(info.offset);
                    byte[] pcm = new byte[info.size];
                    buffer.get(pcm);
                    // Steps through whole frames of 16-bit samples, 4 bytes each for stereo; a
                    // trailing partial frame is dropped.
                    for (int i = 0; i + channels * 2 <= pcm.length; i += channels * 2) {
                        // Offset of the last channel: for stereo it is the right sample, for mono
                        // it equals i so the single sample goes to both sides, and with more
                        // channels only the first and last are kept.
                        int right = i + (channels - 1) * 2;
                        // Nearest-sample resampling: each output frame repeats the input frame it falls on.
                        while (outFrames * rate / SAMPLE_RATE <= inFrames) {
                            // At 22050 Hz both outFrames 0 and 1 give 0 (1 × 22050 / 44100 rounds
                            // down), so each input frame is written twice; at 48000 Hz, outFrames
                            // 1 gives 1 > 0, so frame 0 is written once and now and then a frame
                            // is not written at all.
                            out.write(pcm, i, 2);
                            out.write(pcm, right, 2);
                            outFrames++;
                        }
                        inFrames++;
                    }
                    codec.releaseOutputBuffer(outIndex, false);
                    // The loop ends only at the end-of-stream output buffer, so all decoded audio
                    // is written before returning.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        return "Mp3toPcm Done";
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            return "Mp3toPcm Failed: " + e;
        } finally {
            if (codec != null) codec.release();
            // The extractor was created outside the try, so it is released here on every path,
            // after the codec.
            extractor.release();
        }
    }

    /**
     * Copies the part from startMs to endMs of a video into a new MP4, with its audio and/or video
     * track, without re-encoding.
     */
    public static boolean genVideoUsingMuxer(String srcPath, String dstPath, int startMs, int endMs,
                                             boolean useAudio, boolean useVideo) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(srcPath);
            muxer = new MediaMuxer(dstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Maps each extractor track index to its muxer track index, or to -1 for a track that
            // is not copied.
            int[] tracks = new int[extractor.getTrackCount()];
            // Starts at 1 MiB and grows to the largest KEY_MAX_INPUT_SIZE among the chosen tracks,
            // so any single sample fits.
            int bufferSize = 1024 * 1024;
            for (int i = 0; i < tracks.length; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                tracks[i] = -1;
                // Only tracks of the requested kinds are selected, so readSampleData returns
                // samples from these tracks alone.
                if ((useAudio && mime.startsWith("audio/")) || (useVideo && mime.startsWith("video/"))) {
                    extractor.selectTrack(i);
                    tracks[i] = muxer.addTrack(format);
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    }
                }
            }
            // The muxer accepts tracks only before start, which is why every track is added in the
            // loop above first.
            muxer.start();
            // Seeks to a sync sample near the start, so the cut may begin a little before or after
            // startMs; 1500 ms becomes 1,500,000 µs.
            extractor.seekTo(startMs * 1000L, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // -1 until the first sample is read; that sample's time becomes zero in the output.
            long startUs = -1;
            while (true) {
                info.size = extractor.readSampleData(buffer, 0);
                long sampleTime = extractor.getSampleTime();
                // Stops at the end of the data or at the first sample past endMs; an endMs of 0 or
                // less copies to the end of the file.
                if (info.size < 0 || (endMs > 0 && sampleTime > endMs * 1000L)) break;
                if (startUs < 0) startUs = sampleTime;
                info.offset = 0;
                // Shifts timestamps so the clip starts at 0: samples at 1,480,000 µs and 1,520,000
                // µs are written at 0 and 40,000 µs.
                info.presentationTimeUs = sampleTime - startUs;
                // Sync samples are marked as key frames so the muxer can record seek points.
                info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                // The map holds a real muxer index here, because only mapped tracks were selected
                // in the extractor.
                muxer.writeSampleData(tracks[extractor.getSampleTrackIndex()], buffer, info);
                extractor.advance();
            }
            // stop() finishes the MP4 only on success; an exception skips it, but the release in
            // finally still runs.
            muxer.stop();
            return true;
        } finally {
            if (muxer != null) muxer.release();
            extractor.release();
        }
    }

    /** Selects the first track whose MIME type starts with the prefix; null when there is none. */
    static MediaFormat selectTrack(MediaExtractor extractor, String mimePrefix) {
        // Tracks are checked in index order, so with two audio tracks the lower index wins; the
        // match is also selected in the extractor, and later readSampleData calls read from it.
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            if (format.getString(MediaFormat.KEY_MIME).startsWith(mimePrefix)) {
                extractor.selectTrack(i);
                return format;
            }
        }
        return null;
    }
}
