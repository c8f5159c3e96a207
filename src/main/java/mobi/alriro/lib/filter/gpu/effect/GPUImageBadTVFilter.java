package mobi.alriro.lib.filter.gpu.effect;

/**
 * A bad TV signal: wavy lines, bands that jump aside now and then, split colours, scan lines (one
 * every two pixels of the picture's height) and noise.
 */
public class GPUImageBadTVFilter extends GPUImageEffectFilter
        implements FilterTimeChangeListener, FilterHeightChangeListener {

    public GPUImageBadTVFilter() {
        super(""
                + "void main()\n"
                + "{\n"
                + "    vec2 uv = textureCoordinate;\n"
                + "    float band = floor(uv.y * 40.0 + time * 20.0);\n"
                + "    float jump = step(0.7, random(floor(time * 8.0)));\n"
                + "    uv.x += sin(uv.y * 20.0 + time * 5.0) * 0.004 + (random(band) - 0.5) * 0.02 * jump;\n"
                + "    vec3 c = vec3(color(uv + vec2(0.004, 0.0)).r, color(uv).g, color(uv - vec2(0.004, 0.0)).b);\n"
                + "    float lines = height;\n"
                + "    float scan = 0.85 + 0.15 * sin(uv.y * lines * 3.14159);\n"
                + "    float noise = random(dot(uv, vec2(12.9898, 78.233)) + time);\n"
                + "    gl_FragColor = vec4(clamp(c * scan + (noise - 0.5) * 0.12, 0.0, 1.0), 1.0);\n"
                + "}");
    }
}
