package jp.co.cyberagent.android.gpuimage.grafika.filter.export;

/**
 * Source of a filter program for the camera and video renderers.
 */
public interface FilterProgramSource {
    /** ratio is the aspect ratio of the surface the program draws to. */
    FilterProgram getFilterProgram(float ratio);

    String getFilterName();

    int getFilterIndex();
}
