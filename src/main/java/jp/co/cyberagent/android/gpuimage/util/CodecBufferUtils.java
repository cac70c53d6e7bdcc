/*
 * Thin static wrappers that return a MediaCodec's input or output ByteBuffer for a buffer index,
 * passing the codec's own result straight back.
 */
package jp.co.cyberagent.android.gpuimage.util;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

public class CodecBufferUtils {

    public static ByteBuffer getInputBuffer(MediaCodec codec, int index) {
        return codec.getInputBuffer(index);
    }

    public static ByteBuffer getOutputBuffer(MediaCodec codec, int index) {
        return codec.getOutputBuffer(index);
    }
}
