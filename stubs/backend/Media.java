// Stand-in backend (plain JDK): the files it serves when nothing was uploaded under a path: a small solid PNG for
// images, a silent MP3 (12 s) or a short silent WAV for audio, a placeholder for video, a plain page for web pages.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class Media {

    static String ext(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1).toLowerCase(Locale.ROOT);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public static String contentType(String path) {
        switch (ext(path)) {
            // The jpg, jpeg, gif and webp paths are labelled image/png as well, so make gives them
            // PNG bytes rather than files in their own formats.
            case "png": case "jpg": case "jpeg": case "gif": case "webp": return "image/png";
            case "mp3": return "audio/mpeg";
            // The aac, m4a, pcm and amr paths are labelled audio/wav, so make answers each of them
            // with a half-second silent WAV file.
            case "wav": case "aac": case "m4a": case "pcm": case "amr": return "audio/wav";
            case "mp4": case "m3u8": case "flv": return "video/mp4";
            case "apk": case "zip": return "application/octet-stream";
            case "json": return "application/json";
            default: return "text/html; charset=utf-8";
        }
    }

    public static byte[] make(String path) throws IOException {
        switch (contentType(path)) {
            case "image/png": return png(64, 64, 0xFF000000 | (path.hashCode() & 0x7F7F7F) | 0x404040);
            case "audio/wav": return wav(8000, 500);
            case "audio/mpeg": return mp3(12000);
            // Video paths (mp4, m3u8, flv) and apk or zip paths get one line of UTF-8 text. They
            // do not get a playable video or a real archive.
            case "video/mp4": case "application/octet-stream": return ("placeholder " + path).getBytes(StandardCharsets.UTF_8);
            case "application/json": return "{}".getBytes(StandardCharsets.UTF_8);
            default:
                return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + path + "</title></head><body><p>"
                        + path + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
        }
    }

    /** a solid-colour RGB PNG */
    public static byte[] png(int w, int h, int argb) throws IOException {
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, p = 0; y < h; y++) {
            raw[p++] = 0;
            for (int x = 0; x < w; x++) {
                raw[p++] = (byte) (argb >> 16);
                raw[p++] = (byte) (argb >> 8);
                raw[p++] = (byte) argb;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) {
            z.write(buf, 0, d.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteBuffer ihdr = ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0)
                .put((byte) 0).put((byte) 0);
        chunk(out, "IHDR", ihdr.array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream o = new DataOutputStream(out);
        o.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        o.write(t);
        o.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeInt((int) crc.getValue());
    }

    /** silent MP3 (MPEG-1 Layer III, 44.1 kHz mono, 128 kbit/s): frames of zero side info, as long as a clip's sound */
    public static byte[] mp3(int millis) {
        int frames = millis * 44100 / 1152 / 1000;
        byte[] out = new byte[frames * 417];
        for (int f = 0; f < frames; f++) {
            out[f * 417] = (byte) 0xFF;
            out[f * 417 + 1] = (byte) 0xFB;
            out[f * 417 + 2] = (byte) 0x90;
            out[f * 417 + 3] = (byte) 0xC0;
        }
        return out;
    }

    /** silent 16-bit mono PCM in a WAV file */
    public static byte[] wav(int rate, int millis) {
        int samples = rate * millis / 1000;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        return b.array();
    }
}
