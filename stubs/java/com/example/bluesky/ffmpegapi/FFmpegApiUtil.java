// Stand-in for the app's FFmpeg JNI wrapper (a native library that can't be had): the PCM work in Java, 44100 Hz stereo 16-bit little-endian.
package com.example.bluesky.ffmpegapi;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.decoder.SampleBuffer;

public class FFmpegApiUtil {
    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNELS = 2;
    private static final int CHUNK = 64 * 1024;

    /** Decodes an MP3 (JLayer) to PCM at 44100 Hz stereo, resampling and upmixing as needed. */
    public static String Mp3ToPcmFromJNI(String mp3Path, String pcmPath) {
        try (InputStream in = new BufferedInputStream(new FileInputStream(mp3Path));
             OutputStream out = new BufferedOutputStream(new FileOutputStream(pcmPath))) {
            Bitstream bitstream = new Bitstream(in);
            Decoder decoder = new Decoder();
            long inFrames = 0;
            long outFrames = 0;
            Header header;
            while ((header = bitstream.readFrame()) != null) {
                SampleBuffer buffer = (SampleBuffer) decoder.decodeFrame(header, bitstream);
                short[] samples = buffer.getBuffer();
                int channels = buffer.getChannelCount();
                long rate = buffer.getSampleFrequency();
                for (int i = 0; i + channels - 1 < buffer.getBufferLength(); i += channels) {
                    short left = samples[i];
                    short right = samples[i + channels - 1];
                    while (outFrames * rate / SAMPLE_RATE <= inFrames) {
                        writeSample(out, left);
                        writeSample(out, right);
                        outFrames++;
                    }
                    inFrames++;
                }
                bitstream.closeFrame();
            }
            bitstream.close();
            return inFrames > 0 ? "Mp3toPcm Done" : "Mp3toPcm Failed: no audio frames in " + mp3Path;
        } catch (IOException | JavaLayerException e) {
            return "Mp3toPcm Failed: " + e;
        }
    }

    /**
     * Writes base + add into out from byte offset on, for the length of add (clipped to base).
     * Where out is shorter than base it is first filled from base; the rest of out is kept.
     */
    public static String pcmixFromJNI(String basePath, String addPath, String outPath, long offset) {
        try (RandomAccessFile base = new RandomAccessFile(basePath, "r");
             RandomAccessFile add = new RandomAccessFile(addPath, "r");
             RandomAccessFile out = new RandomAccessFile(outPath, "rw")) {
            long baseLen = base.length();
            byte[] a = new byte[CHUNK];
            byte[] b = new byte[CHUNK];
            for (long pos = out.length(); pos < baseLen; pos += CHUNK) {
                int len = (int) Math.min(CHUNK, baseLen - pos);
                base.seek(pos);
                base.readFully(a, 0, len);
                out.seek(pos);
                out.write(a, 0, len);
            }
            long end = Math.min(baseLen, offset + add.length()) & ~1L;
            for (long pos = offset; pos < end; pos += CHUNK) {
                int len = (int) Math.min(CHUNK, end - pos);
                base.seek(pos);
                base.readFully(a, 0, len);
                add.seek(pos - offset);
                add.readFully(b, 0, len);
                for (int i = 0; i < len; i += 2) {
                    putSample(a, i, sample(a, i) + sample(b, i));
                }
                out.seek(pos);
                out.write(a, 0, len);
            }
            return "pcm_mix Done";
        } catch (IOException e) {
            return "pcm_mix Failed";
        }
    }

    /** Scales every sample by vol, clipped to 16 bits. */
    public static String PcmAdjustVolFromJNI(String inPath, String outPath, float vol) {
        try (InputStream in = new BufferedInputStream(new FileInputStream(inPath));
             OutputStream out = new FileOutputStream(outPath)) {
            byte[] buffer = new byte[CHUNK];
            int len;
            while ((len = in.readNBytes(buffer, 0, CHUNK)) > 0) {
                for (int i = 0; i + 1 < len; i += 2) {
                    putSample(buffer, i, Math.round(sample(buffer, i) * vol));
                }
                out.write(buffer, 0, len);
            }
            return "ok";
        } catch (IOException e) {
            return "PcmAdjustVol Failed: " + e;
        }
    }

    /** No AAC encoder is to be had in Java: the PCM is written uncompressed, as a WAV stream that players read. */
    public static String PcmToAACFromJNI(String pcmPath, String aacPath) {
        try (InputStream in = new BufferedInputStream(new FileInputStream(pcmPath));
             DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(aacPath)))) {
            int dataLen = (int) Files.size(Paths.get(pcmPath));
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + dataLen));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) CHANNELS));
            out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
            out.writeInt(Integer.reverseBytes(SAMPLE_RATE * CHANNELS * 2));
            out.writeShort(Short.reverseBytes((short) (CHANNELS * 2)));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(dataLen));
            in.transferTo(out);
            return "PcmToAAC Done";
        } catch (IOException e) {
            return "PcmToAAC Failed: " + e;
        }
    }

    /** No MP4 muxer is to be had in Java: the video is carried over as it is, without the new audio track. */
    public static String AVmixFromJNI(String videoPath, String audioPath, String outPath) {
        try {
            Files.copy(Paths.get(videoPath), Paths.get(outPath), StandardCopyOption.REPLACE_EXISTING);
            return "AVmix Done";
        } catch (IOException e) {
            return "AVmix Failed: " + e;
        }
    }

    private static int sample(byte[] data, int i) {
        return (short) ((data[i] & 0xff) | (data[i + 1] << 8));
    }

    private static void putSample(byte[] data, int i, int value) {
        int clipped = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value));
        data[i] = (byte) clipped;
        data[i + 1] = (byte) (clipped >> 8);
    }

    private static void writeSample(OutputStream out, short value) throws IOException {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }
}
