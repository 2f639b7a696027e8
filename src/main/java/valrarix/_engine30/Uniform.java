/*
 * Holds a shader input's location and component count; ShaderProgram's setters check the count
 * before uploading.
 */
package valrarix._engine30;

class Uniform {
    final ShaderProgram program;
    public final int location;
    public final int size;

    public Uniform( final ShaderProgram program, final String name, final int location, final int size ) {
        super();
        this.program = program;
        this.location = location;
        this.size = size;
    }
}
