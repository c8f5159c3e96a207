package mobi.alriro.ffplayerlib.resource;

import mobi.alriro.lib.resource.WBRes;

/**
 * A blend filter material, known by its name.
 */
public class BlendFilterRes extends WBRes {
}
