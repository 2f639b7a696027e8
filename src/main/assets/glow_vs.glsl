attribute vec4 a_position;
attribute vec2 a_texcoord_0;
uniform mat4 u_mtx_modelviewproj;
uniform float u_float_size;
uniform float u_float_timeoffset;
varying vec2 v_texcoord_0;
varying vec2 v_texcoord_1;
void main()
{
	gl_Position = u_mtx_modelviewproj * a_position;
	v_texcoord_0 = a_texcoord_0;
	// The fire texture keeps its proportions (u_float_size is the aspect) and scrolls up.
	v_texcoord_1 = vec2(a_texcoord_0.x * u_float_size, a_texcoord_0.y - u_float_timeoffset);
}
