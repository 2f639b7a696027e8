package valrarix._engine30;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * A linked GL program with a fixed table of attribute and uniform locations. Callers address each
 * one by its slot index, as assigned in bindAttributes, not by name.
 */
public class ShaderProgram {

    /**
     * setTexture indexes this with its texture unit number, so units 0 to 9 are allowed; a higher
     * number throws ArrayIndexOutOfBoundsException.
     */
    final private static int[] textureUnits = new int[]{
            GLES20.GL_TEXTURE0,
            GLES20.GL_TEXTURE1,
            GLES20.GL_TEXTURE2,
            GLES20.GL_TEXTURE3,
            GLES20.GL_TEXTURE4,
            GLES20.GL_TEXTURE5,
            GLES20.GL_TEXTURE6,
            GLES20.GL_TEXTURE7,
            GLES20.GL_TEXTURE8,
            GLES20.GL_TEXTURE9,
    };

    /**
     * Attribute and uniform slots by fixed index; null where the program
     * doesn't use that name. Indices below 15 are vertex attributes.
     */
    private final Uniform[] uniforms = new Uniform[55];

    final private int vertexShader;

    final private int fragmentShader;

    /**
     * -1 before linking, -2 after delete().
     */
    private int programId = -1;

    public ShaderProgram( final int vertexShader, final int fragmentShader ) {
        // Must link before bindAttributes, which looks the locations up in this program.
        programId = linkProgram( vertexShader, fragmentShader );

        // Track shaderId
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;

        bindAttributes();
    }

    /**
     * Looks up the location of an attribute (index below 15) or uniform and
     * records it, or records null when the program doesn't use it.
     *
     * @param index Index in the list of possible uniforms.
     * @param name Name of the attribute or uniform in the shader source.
     */
    private void bindUniform( final int index, final String name ) {
        int location = -1;
        // Slot indices 0 to 14 are vertex attributes; disableAttributes relies on the same bound.
        if (index < 15) {
            location = Gfx.gl.glGetAttribLocation( programId, name );
        } else {
            location = Gfx.gl.glGetUniformLocation( programId, name );
        }

        // -1 means the name is not active in the program.
        if (location == -1) {
            uniforms[index] = null;
        } else {
            // Number of components of the uniform.
            final int size = uniformSize( index );
            uniforms[index] = new Uniform( this, name, location, size );
        }
    }

    /**
     * Components per slot: 1, 2, 3, 4, or 16 for a 4x4 matrix. The setters compare this with the
     * call they are given. Unlisted slots, including position, normal and the samplers, get 3.
     */
    private int uniformSize( final int index ) {
        switch (index) {
            case 2:  //a_color_0
            case 3:  //a_tangent
            case 8:  //a_tangent_blend
            case 13: //a_skinindex
            case 14: //a_skinweight
            case 42: //u_color_0
            case 43: //u_color_1
            case 44: //u_color_2
            case 45: //u_color_3
            case 50: //u_vec4a_bonequat
            case 51: //u_vec4a_bonepos
            case 52: //u_vec4_lightsource
                return 4;
            case 4:  //a_texcoord_0
            case 5:  //a_texcoord_1
            case 10: //a_vec2_position
            case 49: //u_vec2_size
                return 2;
            case 9:  //a_index
            case 11: //a_float_position
            case 12: //a_float_size
            case 31: //u_float_blendamount
            case 35: //u_float_angle
            case 36: //u_float_decay
            case 37: //u_float_size
            case 38: //u_float_speed
            case 39: //u_float_timeoffset
            case 40: //u_float_gloss
                return 1;
            case 23: //u_mtx_model
            case 24: //u_mtx_view
            case 25: //u_mtx_modelview
            case 26: //u_mtx_proj
            case 27: //u_mtx_modelviewproj
            case 28: //u_mtx_model_inverse
            case 29: //u_mtx_modelview_inverse
            case 30: //u_mtx_misc
            case 53: //u_mtx_camera_texture
                return 16;
            default:
                return 3;
        }
    }

    private int linkProgram( final int vertexShader, final int fragmentShader ) {
        final int newProgram = Gfx.gl.glCreateProgram();

        if (newProgram == 0) {
            throw new RuntimeException( "Creating program didn't work" );
        }

        Gfx.gl.glAttachShader( newProgram, vertexShader );
        Gfx.gl.glAttachShader( newProgram, fragmentShader );

        Gfx.gl.glLinkProgram( newProgram );

        // A direct buffer in native byte order holds the single int GL writes back.
        final ByteBuffer byteBuffer = ByteBuffer.allocateDirect( 4 );
        byteBuffer.order( ByteOrder.nativeOrder() );
        final IntBuffer intBuffer = byteBuffer.asIntBuffer();

        Gfx.gl.glGetProgramiv( newProgram, GLES20.GL_LINK_STATUS, intBuffer );

        if (intBuffer.get( 0 ) == 0) {
            // Linking failed; log the info log if there is one
            Gfx.gl.glGetProgramiv( newProgram, GLES20.GL_INFO_LOG_LENGTH, intBuffer );
            // The length counts the terminating null, so 1 or less means an empty log.
            if (intBuffer.get( 0 ) > 1) {

                Log2.error( "ERROR: Couldn't link program: " + Gfx.gl.glGetProgramInfoLog( newProgram ) );
            }
            Gfx.gl.glDeleteProgram( newProgram );
            throw new RuntimeException( "Creating program didn't work" );
        }

        return newProgram;
    }

    /**
     * Look up the fixed set of attribute and uniform names.
     */
    private void bindAttributes() {
        // Vertex attributes
        bindUniform( 0, "a_position" );
        bindUniform( 10, "a_vec2_position" );
        bindUniform( 11, "a_float_position" );
        bindUniform( 4, "a_texcoord_0" );
        bindUniform( 5, "a_texcoord_1" );

        bindUniform( 1, "a_normal" );
        bindUniform( 2, "a_color_0" );
        bindUniform( 3, "a_tangent" );
        bindUniform( 12, "a_float_size" );
        bindUniform( 13, "a_skinindex" );
        bindUniform( 14, "a_skinweight" );
        bindUniform( 6, "a_position_blend" );
        bindUniform( 7, "a_normal_blend" );
        bindUniform( 8, "a_tangent_blend" );
        bindUniform( 9, "a_index" );

        // Texture samplers
        bindUniform( 15, "s_diffuse" );
        bindUniform( 16, "s_normals" );
        bindUniform( 17, "s_fluid" );
        bindUniform( 18, "s_intensity" );
        bindUniform( 19, "s_reflect" );
        bindUniform( 20, "s_detail" );
        bindUniform( 21, "s_ex1" );
        bindUniform( 22, "s_ex2" );

        // Matrices
        bindUniform( 23, "u_mtx_model" );
        bindUniform( 24, "u_mtx_view" );
        bindUniform( 25, "u_mtx_modelview" );
        bindUniform( 26, "u_mtx_proj" );
        bindUniform( 27, "u_mtx_modelviewproj" );

        bindUniform( 28, "u_mtx_model_inverse" );
        bindUniform( 29, "u_mtx_modelview_inverse" );
        bindUniform( 30, "u_mtx_misc" );

        // Scalar and vector uniforms
        bindUniform( 31, "u_float_blendamount" );
        bindUniform( 32, "u_vec3_translation" );
        bindUniform( 33, "u_vec3_offset" );
        bindUniform( 34, "u_vec3_scale" );
        bindUniform( 35, "u_float_angle" );
        bindUniform( 37, "u_float_size" );
        bindUniform( 38, "u_float_speed" );
        bindUniform( 39, "u_float_timeoffset" );
        bindUniform( 40, "u_float_gloss" );
        bindUniform( 36, "u_float_decay" );

        bindUniform( 41, "u_gravity" );

        // Gradient values.
        bindUniform( 42, "u_color_0" );
        bindUniform( 43, "u_color_1" );
        bindUniform( 44, "u_color_2" );
        bindUniform( 45, "u_color_3" );

        bindUniform( 46, "u_vec3_texelsize" );
        bindUniform( 47, "u_vec3_wind" );
        bindUniform( 48, "u_vec3_direction" );
        bindUniform( 49, "u_vec2_size" );

        // Skinning.
        bindUniform( 50, "u_vec4a_bonequat" );
        bindUniform( 51, "u_vec4a_bonepos" );
        bindUniform( 52, "u_vec4_lightsource" );

        bindUniform( 53, "u_mtx_camera_texture" );

        bindUniform( 54, "s_camera" );
    }

    public int getProgramId() {
        return programId;
    }

    /**
     * A slot the program doesn't use is a no-op; a slot of a different size throws. glUniform
     * calls apply to the program currently in use, so this program must be active.
     */
    public void setFloat( final int index, final float x ) {
        Uniform uniform = uniforms[index];
        if (uniform != null) {
            if (1 == uniform.size) {
                Gfx.gl.glUniform1f( uniform.location, x );
            } else {
                throw new RuntimeException( "ShaderProgram::setUniform size mismatch" );
            }
        }
    }

    public void setVec2( final int index, final float x, final float y ) {
        Uniform uniform = uniforms[index];
        if (uniform != null) {
            if (2 == uniform.size) {
                Gfx.gl.glUniform2f( uniform.location, x, y );
            } else {
                throw new RuntimeException( "ShaderProgram::setUniform size mismatch" );
            }
        }
    }

    /**
     * Takes a 3-float vector.
     */
    public void setVec3( final int index, final float x, final float y, final float z ) {
        Uniform uniform = uniforms[index];
        if (uniform != null) {
            if (3 == uniform.size) {
                Gfx.gl.glUniform3f( uniform.location, x, y, z );
            } else {
                throw new RuntimeException( "ShaderProgram::setUniform size mismatch" );
            }
        }
    }

    /**
     * Takes a 4-float vector.
     *
     * @param index to set.
     * @param x value
     * @param y value
     * @param z value
     * @param w value of vector.
     */
    public void setVec4( final int index, final float x, final float y, final float z, final float w ) {
        Uniform uniform = uniforms[index];
        if (uniform != null) {
            if (4 == uniform.size) {
                Gfx.gl.glUniform4f( uniform.location, x, y, z, w );
            } else {
                throw new RuntimeException( "ShaderProgram::setUniform size mismatch" );
            }
        }
    }

    /**
     * Activates the given texture unit and points the sampler at index to it.
     */
    public void setTexture( final int index, final int textureId ) {
        Uniform uniform = uniforms[index];
        if (uniform != null) {
            // textureId is the unit number, used both to pick GL_TEXTUREn and as the sampler
            // value. Binding the texture object to that unit is left to the caller.
            Gfx.gl.glActiveTexture( textureUnits[textureId] );
            Gfx.gl.glUniform1i( uniform.location, textureId );
        }
    }

    /**
     * Bind the specified VBO to an attribute for this shader program.
     *
     * @param index the VertexAttribute to use.
     * @param vbo The vertex buffer object to bind.
     * @param type GL data type of the values.
     * @param normalize Whether to take integer values and normalize them to unit length...
     */
    public void setAttribute( final int index, final int vbo, final int type, final boolean normalize ) {
        // Stride 0 means tightly packed values from the start of the buffer.
        setAttributePointer( index, vbo, type, normalize, 0, 0 );
    }

    public void setAttributePointer( final int index, final int vbo, final int type, final boolean normalize, final int stride, final int offset ) {
        Uniform uniform = uniforms[index];
        if (uniform != null) {
            // Set VBO as array
            Gfx.gl.glBindBuffer( GLES20.GL_ARRAY_BUFFER, vbo );

            // Tell GPU how to read through that array
            Gfx.gl.glVertexAttribPointer( uniform.location, uniform.size, type, normalize, stride, offset );

            Gfx.gl.glEnableVertexAttribArray( uniform.location );
        }
    }

    /**
     * Attach a 4x4 matrix to a shader uniform.
     *
     * @param index into the uniform list.
     * @param value The matrix to bind to the shader program.
     */
    public void setMatrix( final int index, final Matrix2 value ) {
        Uniform uniform = uniforms[index];
        if (uniform != null) {
            // Rewound so the upload starts at the first float.
            FloatBuffer matrix = value.buffer;
            matrix.position( 0 );
            Gfx.gl.glUniformMatrix4fv( uniform.location, 1, false, matrix );
        }
    }

    public void setVector3( final int index, final Vec3 v ) {
        Uniform uniform = uniforms[index];
        if (uniform != null) {
            if (3 == uniform.size) {
                Gfx.gl.glUniform3f( uniform.location, v.x, v.y, v.z );
            } else {
                throw new RuntimeException( "ShaderProgram::setUniform size mismatch" );
            }
        }
    }

    /**
     * set a 4 element float value to this uniform.
     *
     * @param index Uniform index
     */
    public void setVector4( final int index, final Quaternion v ) {
        Uniform uniform = uniforms[index];
        if (uniform != null) {
            if (4 == uniform.size) {
                Gfx.gl.glUniform4f( uniform.location, v.x, v.y, v.z, v.w );
            } else {
                throw new RuntimeException( "ShaderProgram::setUniform size mismatch" );
            }
        }
    }

    /**
     * Send an array of values to a shader parameter, using the call that
     * matches the uniform's size.
     *
     * @param index Index of the shader uniform to bind to.
     * @param buffer The values to send.
     * @param numElements Number of array elements to send.
     */
    public void setFloatArray( final int index, final FloatBuffer buffer, final int numElements ) {
        Uniform uniform = uniforms[index];
        if (uniform != null) {
            // numElements counts array elements, not floats: two vec4 values need 8 floats in the
            // buffer. A slot of any other size sends nothing.
            switch (uniform.size) {
                case 1:
                    Gfx.gl.glUniform1fv( uniform.location, numElements, buffer );
                    break;
                case 2:
                    Gfx.gl.glUniform2fv( uniform.location, numElements, buffer );
                    break;
                case 3:
                    Gfx.gl.glUniform3fv( uniform.location, numElements, buffer );
                    break;
                case 4:
                    Gfx.gl.glUniform4fv( uniform.location, numElements, buffer );
                    break;
                case 16:
                    Gfx.gl.glUniformMatrix4fv( uniform.location, numElements, false, buffer );
                    break;
            }
        }
    }

    /**
     * True when the program uses the name in that slot.
     */
    public boolean hasUniform( final int index ) {
        return uniforms[index] != null;
    }

    public void disableAttributes() {
        for (int i = 0; i < 15; i++) {
            // Indices below 15 are vertex attributes.
            final Uniform uniform = uniforms[i];
            if (uniform != null) {
                Gfx.gl.glDisableVertexAttribArray( uniform.location );
            }
        }

        // Leaves texture unit 0 active.
        Gfx.gl.glActiveTexture( textureUnits[0] );
    }

    public void delete() {
        // Shaders are only detached. ShaderManager deletes them, since one cached shader can be
        // shared by several programs.
        Gfx.gl.glDetachShader( programId, vertexShader );
        Gfx.gl.glDetachShader( programId, fragmentShader );
        Gfx.gl.glDeleteProgram( programId );
        programId = -2;
    }
}
