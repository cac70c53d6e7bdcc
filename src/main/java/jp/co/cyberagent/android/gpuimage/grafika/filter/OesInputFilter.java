package jp.co.cyberagent.android.gpuimage.grafika.filter;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.FilterProgram;

/**
 * Program reading the external (OES) video texture into a plain one. GL work, a plain stand-in
 * here: the input passes through.
 */
public class OesInputFilter extends FilterProgram {
}
