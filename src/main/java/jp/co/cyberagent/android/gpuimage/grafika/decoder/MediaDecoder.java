package jp.co.cyberagent.android.gpuimage.grafika.decoder;

/**
 * A decoder whose frames an encoder redraws (MediaVideoEncoder.encodeDecodedFrame).
 */
public class MediaDecoder {
}
