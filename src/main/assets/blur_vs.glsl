#include blur_common.glsl

attribute vec2 a_vec2_position;

void main()
{
	v_texcoord_0 = a_vec2_position * 0.5 + 0.5;
	gl_Position = vec4(a_vec2_position, 0.0, 1.0);
}
