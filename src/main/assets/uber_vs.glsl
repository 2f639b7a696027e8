attribute vec4 a_position;
attribute vec3 a_normal;
attribute vec2 a_texcoord_0;
uniform mat4 u_mtx_modelviewproj;
uniform vec3 u_vec3_translation;
#ifdef ANIM_BONES
attribute vec4 a_skinindex;
attribute vec4 a_skinweight;
uniform vec4 u_vec4a_bonequat[32];
uniform vec4 u_vec4a_bonepos[32];

// Turns p by the bone's rotation and moves it by the bone's position.
vec3 bone(vec3 p, int i)
{
	vec4 q = u_vec4a_bonequat[i];
	return p + 2.0 * cross(q.xyz, cross(q.xyz, p) + q.w * p) + u_vec4a_bonepos[i].xyz;
}
#endif
varying vec2 v_texcoord_0;
varying vec3 v_normal;
varying vec3 v_eye;
void main()
{
	vec3 p = a_position.xyz;
	vec3 n = a_normal;
#ifdef ANIM_BONES
	vec3 sp = bone(p, int(a_skinindex.x)) * a_skinweight.x;
	vec3 sn = (bone(n, int(a_skinindex.x)) - u_vec4a_bonepos[int(a_skinindex.x)].xyz) * a_skinweight.x;
#if NUM_WEIGHTS > 1
	sp += bone(p, int(a_skinindex.y)) * a_skinweight.y;
	sn += (bone(n, int(a_skinindex.y)) - u_vec4a_bonepos[int(a_skinindex.y)].xyz) * a_skinweight.y;
#endif
#if NUM_WEIGHTS > 2
	sp += bone(p, int(a_skinindex.z)) * a_skinweight.z;
	sn += (bone(n, int(a_skinindex.z)) - u_vec4a_bonepos[int(a_skinindex.z)].xyz) * a_skinweight.z;
#endif
	p = sp;
	n = sn;
#endif
	gl_Position = u_mtx_modelviewproj * vec4(p, 1.0);
	v_texcoord_0 = a_texcoord_0;
	v_normal = n;
	v_eye = u_vec3_translation - p;
}
