package mobi.alriro.lib.filter.gpu.father;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of every filter: one GPUImage shader pass. Textures passed along a chain keep GL's
 * orientation (first row at the bottom) and are drawn with {@link #CUBE} and {@link #TEXTURE};
 * a Bitmap or a plane uploaded top row first is read with {@link #TEXTURE_FLIPPED}.
 * Uniform values are kept by name and sent before each draw, so they may be set from any thread
 * and before the program exists.
 */
public class GPUImageFilter extends jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter {

    public static final float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    public static final float[] TEXTURE = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
    public static final float[] TEXTURE_FLIPPED = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private final Map<String, float[]> uniforms = new LinkedHashMap<String, float[]>();

    public GPUImageFilter() {
        super();
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    /**
     * Sets a float, vec2, vec3, vec4 or (16 values) mat4 uniform.
     */
    protected void setUniform(String name, float... values) {
        synchronized (uniforms) {
            uniforms.put(name, values);
        }
    }

    @Override
    protected void onDrawArraysPre() {
        synchronized (uniforms) {
            for (Map.Entry<String, float[]> e : uniforms.entrySet()) {
                int location = GLES20.glGetUniformLocation(getProgram(), e.getKey());
                float[] v = e.getValue();
                switch (v.length) {
                    case 1: GLES20.glUniform1f(location, v[0]); break;
                    case 2: GLES20.glUniform2fv(location, 1, v, 0); break;
                    case 3: GLES20.glUniform3fv(location, 1, v, 0); break;
                    case 4: GLES20.glUniform4fv(location, 1, v, 0); break;
                    default: GLES20.glUniformMatrix4fv(location, 1, false, v, 0); break;
                }
            }
        }
    }

    public static FloatBuffer toBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
