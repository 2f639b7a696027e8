package valrarix._engine30;

import android.opengl.GLES20;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.IntBuffer;
import java.util.HashMap;

/**
 * Caches compiled shaders by name plus preprocessor lines, and linked programs by name. A program
 * that fails to build is replaced by the built-in default program under the same name.
 */
public final class ShaderManager {

    /**
     * Last lookup in getProgram; the name is matched by reference, not by equals.
     */
    private String lastName = null;
    private ShaderProgram lastProgram = null;

    /**
     * Mapping of program names to compiled program objects.
     */
    private HashMap< String, ShaderProgram > programs = new HashMap<>();

    /**
     * Mapping of shader keys to shader ids.
     *
     * The key is the shader name followed by its preprocessor lines, so the
     * same shader with the same lines is never compiled twice.
     */
    private HashMap< String, Integer > shaderIds = new HashMap<>();

    /**
     * Keep track of whether we've created the default program yet.
     */
    private boolean initialized = false;

    /**
     * Boilerplate function to compile a shader...
     */
    private int compileShader( final int type, final String source ) {

        final int shaderId = Gfx.gl.glCreateShader( type );

        // glCreateShader returns 0 on failure.
        if (shaderId == 0) {
            throw new RuntimeException( "ShaderManager: error creating the shader object." );
        }

        Gfx.gl.glShaderSource( shaderId, source );
        Gfx.gl.glCompileShader( shaderId );
        final IntBuffer result = BufferUtil.newIntBuffer( 1 );
        Gfx.gl.glGetShaderiv( shaderId, GLES20.GL_COMPILE_STATUS, result );

        if (result.get( 0 ) == 0) {
            Log2.error( "ShaderManager: compile error log:\n" + Gfx.gl.glGetShaderInfoLog( shaderId ) );
            Gfx.gl.glDeleteShader( shaderId );
            throw new RuntimeException( "ShaderManager: error compiling the shader." );
        }

        return shaderId;
    }

    /**
     * Load the specified shader file.
     *
     * @param type The type of shader.
     * @param name The name of the shader source.
     * @param args Lines prepended to the shader source (e.g. #defines).
     *
     * @return The shaderId corresponding to the loaded shader.
     */
    private int loadShader( final int type, final String name, final String... args ) {
        // With name "sky_ps" and args "#define FOG", "#define RAIN", the key is "sky_ps;#define
        // FOG;#define RAIN", and those two lines, each ending in a newline, go before the source.
        // The order of args changes the key.
        String key = name;
        String settings = "";
        for (final String arg : args) {
            key += ";" + arg;
            settings += arg + "\n";
        }

        final Integer id = shaderIds.get( key );
        if (id == null) {
            String src = "";
            try {
                src += settings + readShaderSource( name );
            } catch (final Exception e1) {
                // Any read failure becomes a RuntimeException; createProgram catches it and falls
                // back to the default shaders.
                throw new RuntimeException( "ShaderManager: error loading " + name );
            }
            final int newShader = compileShader( type, src );
            shaderIds.put( key, newShader );
            return newShader;
        }

        return id;
    }

    private void createDefaultProgram() {
        if (!initialized) {
            String def_vs = "";
            def_vs += "attribute vec4 a_position;  \n";
            def_vs += "attribute vec2 a_texcoord_0;  \n";

            def_vs += "varying vec2 v_texcoord_0;  \n";

            def_vs += "uniform mat4 u_mtx_modelviewproj;  \n";

            def_vs += "void main()  \n";
            def_vs += "{  \n";
            def_vs += "\tgl_Position = u_mtx_modelviewproj * a_position;  \n";
            def_vs += "\tv_texcoord_0 = a_texcoord_0;  \n";
            def_vs += "}  \n";

            String def_ps = "";
            def_ps += "precision mediump float;  \n";

            def_ps += "varying vec2 v_texcoord_0;  \n";

            def_ps += "uniform sampler2D s_diffuse;  \n";

            def_ps += "void main()  \n";
            def_ps += "{  \n";
            def_ps += "\tgl_FragColor = vec4( v_texcoord_0.x, 1.0, v_texcoord_0.y, 1.0 );  \n";
            def_ps += "}  \n";

            final int def_vshader = compileShader( GLES20.GL_VERTEX_SHADER, def_vs );
            final int def_pshader = compileShader( GLES20.GL_FRAGMENT_SHADER, def_ps );
            // Stored under plain names so loadShader with no args finds them in the cache and
            // never reads them from assets.
            shaderIds.put( "def_vs", def_vshader );
            shaderIds.put( "def_ps", def_pshader );
            final ShaderProgram def_program = new ShaderProgram( def_vshader, def_pshader );
            programs.put( "def", def_program );
            initialized = true;
        }
    }

    /**
     * Read shader source text.
     *
     * Each line starting with "#include" is replaced by the contents of the
     * named file, without its extension.
     *
     * @param	file	The name of the shader to read.
     *
     * @throws	IOException	An error reading the shader file.
     *
     * @return	The text contents of the named shader file.
     */
    private String readShaderSource( final String file ) throws IOException {
        final InputStream fileIn = Assets.open( file );
        final BufferedReader reader = new BufferedReader( new InputStreamReader( fileIn ), 4096 );

        String result = "";
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                // Split the line on whitespace; "#include name" pulls in the
                // contents of the named file in place of this line.
                final String[] parts = line.split( "\\s" );
                // The name must follow "#include" after exactly one whitespace character. The
                // extension is dropped, so "common.glsl" reads the asset "common". Included files
                // are expanded recursively.
                if (parts.length > 0 && parts[0].contentEquals( "#include" )) {
                    String includeName = parts[1];
                    if (includeName.contains( "." )) {
                        includeName = includeName.split( "\\." )[0];
                    }
                    try {
                        line = readShaderSource( includeName );
                    } catch (final Exception e) {
                        Log2.error( "ShaderManager: error loading include file: " + includeName );
                        throw e;
                    }
                }

                result += line + "\n";
            }
        } finally {
            reader.close();
        }

        return result;
    }

    public ShaderProgram createProgram( final String name, final String vs, final String ps, final String... args ) {
        // An existing name returns the cached program; args are ignored then.
        if (programs.containsKey( name )) {
            Log2.info( "ShaderManager: Already have a program with name: " + name );
            return programs.get( name );
        }

        // The default program must exist before the fallback below can use it.
        if (!initialized) {
            createDefaultProgram();
        }

        ShaderProgram program;
        try {
            Log2.info( "ShaderManager reading " + vs + ", " + ps );
            final int vshader = loadShader( GLES20.GL_VERTEX_SHADER, vs, args );
            final int pshader = loadShader( GLES20.GL_FRAGMENT_SHADER, ps, args );
            program = new ShaderProgram( vshader, pshader );
            programs.put( name, program );
        } catch (final Exception exception) {
            Log2.error( "CreateProgram: Error creating new ShaderProgram " + name + "!" );
            exception.printStackTrace();
            Log2.info( "CreateProgram: Creating from default!" );
            final int vshader = loadShader( GLES20.GL_VERTEX_SHADER, "def_vs" );
            final int pshader = loadShader( GLES20.GL_FRAGMENT_SHADER, "def_ps" );
            program = new ShaderProgram( vshader, pshader );
            programs.put( name, program );
        }

        return program;
    }

    public void unloadAll() {

        Log2.info( "ShaderManager unloading all shaders" );

        // Programs are deleted first: delete() detaches the shaders, which are deleted after.
        for (final ShaderProgram program : programs.values()) {
            program.delete();
        }

        // Cleared so that createDefaultProgram below rebuilds the default shaders and program.
        initialized = false;

        programs.clear();
        lastName = null;
        lastProgram = null;

        for (final int shader : shaderIds.values()) {
            Gfx.gl.glDeleteShader( shader );
        }

        shaderIds.clear();

        createDefaultProgram();
    }

    public boolean hasProgram( final String name ) {
        return programs.containsKey( name );
    }

    public ShaderProgram getProgram( final String name ) {
        // Reference comparison: only the same String instance hits this cache; an equal string
        // goes through the map.
        if (name == lastName) {
            return lastProgram;
        }

        try {
            final ShaderProgram p = programs.get( name );
            if (p == null) {
                throw new Exception();
            }
            lastProgram = p;
            lastName = name;
        } catch (final Exception exception) {
            Log2.error( "ERROR: couldn't find ShaderProgram: " + name );
            final ShaderProgram def = programs.get( "def" );
            // The unknown name is mapped to the default program, so later lookups skip the error
            // log and hasProgram reports true for it.
            programs.put( name, def );
            return def;
        }
        return programs.get( name );
    }
}
