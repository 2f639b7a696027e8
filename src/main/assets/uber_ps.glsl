precision mediump float;
uniform sampler2D s_diffuse;
uniform sampler2D s_intensity;
uniform vec4 u_color_0;
uniform vec4 u_color_1;
uniform float u_float_gloss;
#ifdef LIGHT_DIRECTIONAL
uniform vec4 u_vec4_lightsource;
#endif
varying vec2 v_texcoord_0;
varying vec3 v_normal;
varying vec3 v_eye;
void main()
{
	vec4 diffuse = texture2D(s_diffuse, v_texcoord_0);
	vec3 n = normalize(v_normal);
	vec3 light = vec3(0.0, 0.0, 1.0);
#ifdef LIGHT_DIRECTIONAL
	light = normalize(-u_vec4_lightsource.xyz);
#endif
	float lambert = max(dot(n, light), 0.0);
	float spec = pow(max(dot(n, normalize(light + normalize(v_eye))), 0.0), u_float_gloss);
	vec3 color = diffuse.rgb * (u_color_0.rgb + lambert * u_color_1.rgb)
		+ spec * texture2D(s_intensity, v_texcoord_0).rgb * u_color_1.rgb;
	gl_FragColor = vec4(color, diffuse.a);
}
