/*
 * Decodes animated GIFs from an InputStream for Glide. handles accepts a stream only when the
 * animation-disable option is off and the header parsers report a GIF. decode reads the whole
 * stream into a byte array, wraps it in a ByteBuffer and passes it to the buffer decoder given at
 * construction. The untyped overrides cast their source to InputStream and delegate to the typed
 * overloads.
 */
package gif.decode;

import android.util.Log;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.gif.GifOptions;

public class StreamGifDecoder implements ResourceDecoder {
    public final List<ImageHeaderParser> parsers;
    public final ResourceDecoder bufferDecoder;
    public final ArrayPool byteArrayPool;

    public StreamGifDecoder(List<ImageHeaderParser> parsers, ResourceDecoder bufferDecoder, ArrayPool byteArrayPool) {
        this.parsers = parsers;
        this.bufferDecoder = bufferDecoder;
        this.byteArrayPool = byteArrayPool;
    }

    @Override
    public Resource decode(Object source, int width, int height, Options options) throws IOException {
        // Any source that is not an InputStream fails here with a ClassCastException.
        return decode((InputStream) source, width, height, options);
    }

    @Override
    public boolean handles(Object source, Options options) throws IOException {
        return handles((InputStream) source, options);
    }

    public boolean handles(InputStream stream, Options options) throws IOException {
        // The type check runs only when animation is not disabled, because the && short-circuits
        // and stops reading the stream header.
        return !(Boolean) options.get(GifOptions.DISABLE_ANIMATION) && ImageHeaderParserUtils.getType(this.parsers, stream, this.byteArrayPool) == ImageHeaderParser.ImageType.GIF;
    }

    public Resource decode(InputStream stream, int width, int height, Options options) throws IOException {
        // The entire stream is held in memory. A read failure yields null, which is returned as
        // null instead of a resource.
        byte[] data = readStream(stream);
        if (data == null) {
            return null;
        } else {
            ByteBuffer buffer = ByteBuffer.wrap(data);
            return this.bufferDecoder.decode(buffer, width, height, options);
        }
    }

    public static byte[] readStream(InputStream stream) {
        // 16384 is both the starting capacity and the chunk size. A 40000-byte stream needs at
        // least three reads, for example 16384, 16384 and 7232 bytes, and the output grows as
        // needed.
        ByteArrayOutputStream output = new ByteArrayOutputStream(16384);

        try {
            byte[] buffer = new byte[16384];

            int read;
            // Reads until end of stream (-1); the stream is left open for the caller.
            while((read = stream.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }

            output.flush();
        } catch (IOException e) {
            // The error is logged only when the WARN level is enabled, and null
            // is returned either way.
            if (Log.isLoggable("StreamGifDecoder", Log.WARN)) {
                Log.w("StreamGifDecoder", "Error reading data from stream", e);
            }

            return null;
        }

        return output.toByteArray();
    }
}
