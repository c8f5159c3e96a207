package mobi.alriro.lib.filter.gpu.effect;

/**
 * Repeats the video in columns x rows cells. A cell keeps the video's proportions by showing its
 * centre: 2 x 2 cells show the whole video, 1 x 3 cells its middle band.
 */
public class GPUImageGridFilter extends GPUImageEffectFilter implements BgVideoScaleChangeListener {

    public GPUImageGridFilter(int columns, int rows) {
        super(""
                + "uniform vec2 grid;\n"
                + "void main()\n"
                + "{\n"
                + "    vec2 v = toVideo(textureCoordinate);\n"
                + "    if (v.x < 0.0 || v.x > 1.0 || v.y < 0.0 || v.y > 1.0) {\n"
                + "        gl_FragColor = color(textureCoordinate);\n"
                + "        return;\n"
                + "    }\n"
                + "    vec2 cell = 1.0 / grid;\n"
                + "    vec2 shown = cell / max(cell.x, cell.y);\n"
                + "    gl_FragColor = color(fromVideo(0.5 + (fract(v * grid) - 0.5) * shown));\n"
                + "}");
        setUniform("grid", columns, rows);
    }
}
