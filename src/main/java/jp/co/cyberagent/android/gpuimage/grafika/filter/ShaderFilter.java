package jp.co.cyberagent.android.gpuimage.grafika.filter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.FilterProgram;

/**
 * General program whose fragment shader is read from a stream. Running it is GL rendering, which
 * these machines lack: a plain stand-in that leaves the pixels as they are (see README).
 */
public class ShaderFilter extends FilterProgram {
    private String fragmentShader;

    public void loadFragmentShader(InputStream shader) {
        try (InputStream in = shader) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            fragmentShader = out.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
