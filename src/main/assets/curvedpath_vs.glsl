attribute vec4 a_position;
// The path parameter t of the vertex, 0 at the start and 1 at the end.
attribute float a_float_position;

uniform mat4 u_mtx_modelviewproj;
uniform float u_float_size;
uniform vec4 u_color_0;
uniform vec4 u_color_1;

varying vec4 v_color;

void main()
{
	gl_Position = u_mtx_modelviewproj * a_position;
	gl_PointSize = u_float_size;
	v_color = mix(u_color_0, u_color_1, a_float_position);
}
