// Shared by blur_vs and blur_ps: the texture coordinate of the full-screen quad.
varying vec2 v_texcoord_0;
