package mobi.alriro.lib.filter.gpu.transitions;

/**
 * Fades the picture to a colour (black unless set), then the colour to the next picture.
 */
public class GPUImageFadeColorFilter extends GPUImageTransitionFilter {

    public GPUImageFadeColorFilter() {
        super(""
                + "uniform vec3 color;\n"
                + "vec4 transition(vec2 uv)\n"
                + "{\n"
                + "    vec4 c = vec4(color, 1.0);\n"
                + "    return mix(mix(getFromColor(uv), c, smoothstep(0.0, 0.4, progress)),\n"
                + "            mix(c, getToColor(uv), smoothstep(0.6, 1.0, progress)), progress);\n"
                + "}");
        setColor(0f, 0f, 0f);
    }

    public void setColor(float red, float green, float blue) {
        setUniform("color", red, green, blue);
    }
}
