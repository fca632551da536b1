// Stand-in for the app's back-end REST API (not the real service): the media it hands out in play
// URLs and image fields. A 2-second 64x36 MP4 and a 2-second MPEG-TS segment ship as resources;
// live HLS playlists, a short WAV tone and the PNG/GIF images are made here.
package stubs.server;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Media {
    static final int SEGMENT_SECONDS = 2;
    static final int WINDOW = 5;

    final byte[] mp4 = resource("media/sample.mp4");
    final byte[] segment = resource("media/segment.ts");
    final byte[] wav = tone(1, 8000, 440);
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    private static byte[] resource(String name) {
        try (InputStream in = Media.class.getResourceAsStream("/stubs/server/" + name)) {
            if (in == null) throw new IllegalStateException("missing resource " + name);
            return in.readAllBytes();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A live stream with English captions: the sliding playlist (stream.m3u8) and its captions (captions.m3u8). */
    static final String LIVE_WITH_CAPTIONS = "#EXTM3U\n#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"cc\",NAME=\"English\",LANGUAGE=\"en\",URI=\"captions.m3u8\"\n"
            + "#EXT-X-STREAM-INF:BANDWIDTH=500000,SUBTITLES=\"cc\"\nstream.m3u8\n";

    /** A sliding live playlist: the same segment repeated, numbered by wall-clock time. */
    static String livePlaylist(long now) {
        long first = now / (SEGMENT_SECONDS * 1000L) - WINDOW + 1;
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n");
        sb.append("#EXT-X-TARGETDURATION:").append(SEGMENT_SECONDS).append('\n');
        sb.append("#EXT-X-MEDIA-SEQUENCE:").append(first).append('\n');
        sb.append("#EXT-X-DISCONTINUITY-SEQUENCE:").append(first).append('\n');
        for (long n = first; n < first + WINDOW; n++) {
            sb.append("#EXT-X-DISCONTINUITY\n#EXTINF:").append(SEGMENT_SECONDS).append(".0,\nseg-").append(n).append(".ts\n");
        }
        return sb.toString();
    }

    /** A mono 8-bit PCM WAV of a sine tone. */
    static byte[] tone(int seconds, int rate, int hz) {
        int n = seconds * rate;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate)
                .putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes()).putInt(n);
        for (int i = 0; i < n; i++) b.put((byte) (128 + 60 * Math.sin(2 * Math.PI * hz * i / rate)));
        return b.array();
    }

    /** A 160x90 image in a colour taken from its name; format "png" or "gif". */
    byte[] image(String name, String format) {
        return images.computeIfAbsent(name + "." + format, k -> {
            BufferedImage img = new BufferedImage(160, 90, "gif".equals(format) ? BufferedImage.TYPE_BYTE_INDEXED : BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.5f, 0.8f));
            g.fillRect(0, 0, 160, 90);
            g.setColor(Color.WHITE);
            g.drawString(name.length() > 24 ? name.substring(0, 24) : name, 6, 48);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, format.toLowerCase(Locale.ROOT), out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return out.toByteArray();
        });
    }
}
