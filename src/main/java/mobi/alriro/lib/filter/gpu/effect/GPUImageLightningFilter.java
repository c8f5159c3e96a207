package mobi.alriro.lib.filter.gpu.effect;

/**
 * A stormy look (level 0) and the lightning flashes shown over it for a few frames: a bright
 * flash (1), a white-out (2) and a negative flash (3).
 */
public class GPUImageLightningFilter extends GPUImageEffectFilter {

    public GPUImageLightningFilter(int level) {
        super(""
                + "uniform float level;\n"
                + "void main()\n"
                + "{\n"
                + "    vec4 c = color(textureCoordinate);\n"
                + "    float l = luminance(c.rgb);\n"
                + "    vec3 storm = mix(c.rgb, l * vec3(0.8, 0.9, 1.15), 0.6) * 0.8;\n"
                + "    vec3 result = storm;\n"
                + "    if (level > 2.5) {\n"
                + "        result = (1.0 - l) * vec3(0.9, 0.95, 1.1);\n"
                + "    } else if (level > 1.5) {\n"
                + "        result = mix(storm, vec3(1.0), 0.75);\n"
                + "    } else if (level > 0.5) {\n"
                + "        result = storm * 1.8 + 0.1;\n"
                + "    }\n"
                + "    gl_FragColor = vec4(clamp(result, 0.0, 1.0), c.a);\n"
                + "}");
        setUniform("level", level);
    }
}
