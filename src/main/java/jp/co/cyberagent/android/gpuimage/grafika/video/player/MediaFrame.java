/*
 * Carries one decoded buffer with its offset, size, timestamp and flags.
 */
package jp.co.cyberagent.android.gpuimage.grafika.video.player;

import java.nio.ByteBuffer;

public class MediaFrame {
    public ByteBuffer buffer;
    public int size;
    public int offset;
    public long presentationTimeUs;
    public int flags;
}
