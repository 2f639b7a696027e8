precision mediump float;
uniform vec4 u_color_0;
void main()
{
	gl_FragColor = u_color_0;
}
