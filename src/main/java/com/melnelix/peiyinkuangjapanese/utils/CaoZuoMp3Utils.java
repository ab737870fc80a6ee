/*
 * Reads an MP3 file whole, skips an ID3v2 tag, then walks the bytes to find each MPEG layer III
 * frame and record its offset and length. The frame list is replayed from its start as often as
 * needed to fill the wanted length, and the chosen frames are copied byte for byte into the output
 * file.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * MP3 splicing on whole frames, so the result stays a clean MP3 stream.
 */
public class CaoZuoMp3Utils {
    /**
     * Layer III bitrates in kbps by header bitrate index: first row MPEG-1, second row MPEG-2 and
     * 2.5.
     */
    private static final int[][] BITRATES = {
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};
    private static final int[] SAMPLE_RATES = {44100, 48000, 32000};

    /**
     * Writes to outPath the MP3 at srcPath (fromMs long) repeated and cut on a frame boundary to
     * toMs. The frames are gathered in memory (tempDir is not needed). False when srcPath holds no
     * MPEG layer III frame or cannot be read or written.
     */
    public static boolean splicingAudio(String tempDir, String srcPath, String outPath, int fromMs, int toMs) throws IOException {
        try {
            byte[] data = Files.readAllBytes(new File(srcPath).toPath());
            List<int[]> frames = new ArrayList<>();
            double frameMs = 0;
            int pos = 0;
            if (data.length > 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
                // The ID3v2 size is four 7-bit bytes following the 10-byte header, so scanning
                // starts just past the tag.
                pos = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f));
            }
            while (pos + 4 <= data.length) {
                int b1 = data[pos + 1] & 0xff;
                int b2 = data[pos + 2] & 0xff;
                int version = (b1 >> 3) & 3;
                int bitrateIndex = b2 >> 4;
                int rateIndex = (b2 >> 2) & 3;
                // Anything that is not a usable layer III header (reserved version, free or bad
                // bitrate, reserved rate) moves one byte on to resync.
                if ((data[pos] & 0xff) != 0xff || (b1 & 0xe0) != 0xe0 || ((b1 >> 1) & 3) != 1
                        || version == 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
                    pos++;
                    continue;
                }
                boolean mpeg1 = version == 3;
                int sampleRate = SAMPLE_RATES[rateIndex] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
                int bitrate = BITRATES[mpeg1 ? 0 : 1][bitrateIndex] * 1000;
                // For MPEG-1 at 128 kbps and 44100 Hz without padding: 144*128000/44100 = 417
                // bytes.
                int length = (mpeg1 ? 144 : 72) * bitrate / sampleRate + ((b2 >> 1) & 1);
                if (pos + length > data.length) break;
                frames.add(new int[]{pos, length});
                frameMs = (mpeg1 ? 1152 : 576) * 1000.0 / sampleRate;
                pos += length;
            }
            if (frames.isEmpty()) return false;
            // frameMs comes from the last frame read; at 44100 Hz MPEG-1 a frame is about 26.12
            // ms, so toMs 5000 gives 191 frames, and toMs 0 writes an empty file.
            long count = Math.round(toMs / frameMs);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (long i = 0; i < count; i++) {
                int[] frame = frames.get((int) (i % frames.size()));
                out.write(data, frame[0], frame[1]);
            }
            try (OutputStream file = new FileOutputStream(outPath)) {
                out.writeTo(file);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
