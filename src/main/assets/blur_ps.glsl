precision mediump float;
#include blur_common.glsl

uniform sampler2D s_diffuse;
// xy: the step between samples, along one axis.
uniform vec3 u_vec3_texelsize;

void main()
{
	vec2 d = u_vec3_texelsize.xy;
	gl_FragColor = texture2D(s_diffuse, v_texcoord_0) * 0.375
		+ (texture2D(s_diffuse, v_texcoord_0 + d) + texture2D(s_diffuse, v_texcoord_0 - d)) * 0.25
		+ (texture2D(s_diffuse, v_texcoord_0 + 2.0 * d) + texture2D(s_diffuse, v_texcoord_0 - 2.0 * d)) * 0.0625;
}
