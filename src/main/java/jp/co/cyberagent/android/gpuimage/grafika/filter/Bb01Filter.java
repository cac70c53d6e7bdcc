package jp.co.cyberagent.android.gpuimage.grafika.filter;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.FilterProgram;

/**
 * The fixed "bb01" shader program of the video editor. GL work, a plain stand-in here that
 * leaves the pixels as they are.
 */
public class Bb01Filter extends FilterProgram {
}
