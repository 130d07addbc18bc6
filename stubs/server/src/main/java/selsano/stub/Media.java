package selsano.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The media host (http://cdn.videoportal.example): every HLS playlist the data names (GraphQL
 * nodes' MediaFiles, REST contents' "media") is served as a VOD playlist as long as the video's
 * Duration / "duration" (seconds; 10 s segments), and each segment as packed audio as HLS has it:
 * the ID3 PRIV tag with the segment's start time, then ADTS frames of silence covering the
 * segment's time, so that a player prepares and plays the stream through (nothing here is meant to
 * be heard). The live
 * stream is not served (404), nor is anything the data does not name.
 */
final class Media {
    static final String HOST = "cdn.videoportal.example";
    private static final int SEGMENT_SECONDS = 10;
    private static Map<String, Integer> durations;

    private Media() {}

    static void serve(HttpExchange exchange, String method, String path) throws IOException {
        byte[] body;
        String type;
        String playlist = path.replaceFirst("-\\d+\\.aac$", ".m3u8");
        Integer duration = durations().get(playlist);
        if (duration != null && path.endsWith(".m3u8")) {
            body = playlist(path, duration).getBytes(UTF_8);
            type = "application/vnd.apple.mpegurl";
        } else if (duration != null && path.endsWith(".aac")) {
            int index = Integer.parseInt(path.substring(path.lastIndexOf('-') + 1, path.length() - ".aac".length()));
            int seconds = Math.min(SEGMENT_SECONDS, duration - index * SEGMENT_SECONDS);
            body = seconds > 0 ? segment(index * SEGMENT_SECONDS, seconds) : null;
            type = "audio/aac";
        } else {
            body = null;
            type = null;
        }
        StubServer.sendFile(exchange, method, HOST, path, "media", body, type);
    }

    /** "/vod/x/bolum-1.m3u8" of 25 s: segments bolum-1-0.aac (10 s), -1 (10 s), -2 (5 s). */
    static String playlist(String path, int seconds) {
        String name = path.substring(path.lastIndexOf('/') + 1, path.length() - ".m3u8".length());
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS
                + "\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:VOD\n");
        for (int i = 0, left = Math.max(1, seconds); left > 0; i++, left -= SEGMENT_SECONDS) {
            m3u8.append(String.format(Locale.ROOT, "#EXTINF:%d.0,%n%s-%d.aac%n", Math.min(left, SEGMENT_SECONDS), name, i));
        }
        return m3u8.append("#EXT-X-ENDLIST\n").toString();
    }

    /**
     * A segment starting at [start] seconds: an ID3v2.4 tag whose PRIV frame
     * "com.apple.streaming.transportStreamTimestamp" holds the start as a 90 kHz timestamp, then
     * ADTS frames (AAC LC, 44.1 kHz, stereo; 1024 samples each) for [seconds], each a 7-byte header
     * and 32 zero bytes.
     */
    static byte[] segment(int start, int seconds) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] owner = "com.apple.streaming.transportStreamTimestamp\0".getBytes(UTF_8);
        int frameSize = owner.length + 8;
        out.writeBytes(new byte[] {'I', 'D', '3', 4, 0, 0, 0, 0, 0, (byte) (10 + frameSize)});
        out.writeBytes(new byte[] {'P', 'R', 'I', 'V', 0, 0, 0, (byte) frameSize, 0, 0});
        out.writeBytes(owner);
        long pts = start * 90_000L;
        for (int shift = 56; shift >= 0; shift -= 8) out.write((int) (pts >> shift) & 0xFF);
        int frameLength = 7 + 32;
        for (int i = 0; i < (seconds * 44100 + 1023) / 1024; i++) {
            out.writeBytes(new byte[] {(byte) 0xFF, (byte) 0xF1, 0x50, (byte) (0x80 | (frameLength >> 11)),
                    (byte) (frameLength >> 3), (byte) (((frameLength & 7) << 5) | 0x1F), (byte) 0xFC});
            out.writeBytes(new byte[32]);
        }
        return out.toByteArray();
    }

    /** Playlist path to duration in seconds, from both data files (the GraphQL nodes first). */
    private static synchronized Map<String, Integer> durations() {
        if (durations != null) return durations;
        Map<String, Integer> map = new LinkedHashMap<>();
        Path dir = StubServer.dataDir();
        try {
            JsonObject graphql = JsonParser.parseString(Files.readString(dir.resolve("graphql-data.json"), UTF_8)).getAsJsonObject();
            for (JsonElement node : graphql.getAsJsonArray("nodes")) {
                JsonObject n = node.getAsJsonObject();
                if (!n.has("MediaFiles") || !n.has("Duration")) continue;
                for (JsonElement file : n.getAsJsonArray("MediaFiles")) {
                    if (file.getAsString().endsWith(".m3u8")) map.putIfAbsent(file.getAsString(), n.get("Duration").getAsInt());
                }
            }
            JsonObject rest = JsonParser.parseString(Files.readString(dir.resolve("rest-data.json"), UTF_8)).getAsJsonObject();
            for (JsonElement content : rest.getAsJsonArray("contents")) {
                JsonObject c = content.getAsJsonObject();
                if (c.has("media") && c.has("duration") && c.get("media").getAsString().endsWith(".m3u8")) {
                    map.putIfAbsent(c.get("media").getAsString(), c.get("duration").getAsInt());
                }
            }
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("media stand-in: cannot read the data files: " + e, e);
        }
        return durations = map;
    }
}
