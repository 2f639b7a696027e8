precision mediump float;
uniform sampler2D s_diffuse;
uniform sampler2D s_detail;
varying vec2 v_texcoord_0;
varying vec2 v_texcoord_1;
void main()
{
	gl_FragColor = texture2D(s_diffuse, v_texcoord_0) * texture2D(s_detail, v_texcoord_1);
}
