/*
 * Renders a hovering hammer that the user spins by dragging, struck at random intervals by
 * lightning, over a scrolling sky and terrain with glow overlays. onTick advances the timers,
 * plays the settle curve after a fling, schedules strikes and rebuilds hammerTransform. onTouch
 * sets the drag angle, fling velocity and settle curve, and shares the rotation lock with onTick.
 * onDraw first renders a flat-coloured hammer and the bolt into a half-size render target that
 * keeps a dimmed copy of earlier frames. It then blurs that target, draws the lit scene to the
 * screen and overlays the blurred result. onDraw dereferences the render target that onResize
 * creates.
 */
package syvavo.thor2wp.wallpaper;

import android.opengl.GLES20;
import android.view.MotionEvent;

import syvavo.thor2wp.R;

import valrarix._engine30.Camera;
import valrarix._engine30.GL;
import valrarix._engine30.Matrix2;
import valrarix._engine30.Mesh;
import valrarix._engine30.QuadraticSegment;
import valrarix._engine30.ShaderProgram;
import valrarix._engine30.Vec3;
import valrarix._engine30.Quaternion;
import valrarix._engine30.RandomUtil;
import valrarix._engine30.RenderEngine;
import valrarix._engine30.RenderTarget;
import valrarix._engine30.BlurEffect;
import valrarix._engine30.BufferUtil;

public class ThorScene2 extends SceneLayer {
    private float time = 0.0f;
    private final Camera projection = new Camera( 1 );
    /**
     * Used only for the full-screen glow pass at the end of onDraw.
     */
    private final Camera orthoProjection = new Camera( 0 );

    private final Quaternion lightDir = new Quaternion( 0.0f, -1.0f, 0.0f, 0.0f );
    private final Quaternion lightDirWorld = new Quaternion();
    private final Vec3 hammerOffset = new Vec3();
    /**
     * Kept within (-1, 1) by the modulo in onTick and passed to the sky shader as a texture
     * scroll.
     */
    private float skyOffset = -0.4f;
    private RenderTarget renderTarget;
    private float tintPhase = 0.0f;
    private float fade = 0.0f;
    private float spin = 0.0f;
    private float baseRotation = 0.0f;
    private float dragAngle = 0.0f;
    /**
     * Elapsed seconds and total duration of the settle animation; a target of 0 means no settle is
     * running.
     */
    private float animProgress = 0.0f;
    private float animTarget = 0.0f;
    private final QuadraticSegment rotation = new QuadraticSegment();
    private final Matrix2 hammerTransform = new Matrix2();
    private float touchStartX = 0.0f;
    private float lastTouchX = 0.0f;
    private float flingVelocity = 0.0f;
    /**
     * When true, the next draw clears the render target instead of refilling it from the previous
     * frame.
     */
    private boolean firstFrame = true;
    private final BlurEffect postEffect = new BlurEffect(0, 0);
    private final LightningEffect lightning = new LightningEffect();
    private final Vec3 boltOffsetA = new Vec3( 1.25f, 1.5f, 1.5f );
    private final Vec3 boltOffsetB = new Vec3( 2.25f, 2.5f, 2.5f );

    private float lightningTimer = 0.0f;
    private float nextStrikeDelay = 2.5f;
    private final Vec3 handPosition = new Vec3();
    private final Vec3 headPosition = new Vec3();
    /**
     * Refers to one of the two tag positions, which are in mesh space; reassigned on each strike.
     */
    private Vec3 hammerTarget = headPosition;
    private final Vec3 hammerPos = new Vec3();
    /**
     * Seconds since the last tap-triggered thunder. It starts above the 2-second gate, so the
     * first tap can play the sound.
     */
    private float thunderCooldown = 10.0f;

    public ThorScene2() {
        projection.setLookAt( 0.0f, -50f, 25.0f, 0.0f, 0.0f, 25.0f, 0.0f, 0.0f, 1.0f );
        orthoProjection.setLookAt( 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f );
    }

    @Override
    public void onTick(float delta) {
        time += delta;
        thunderCooldown += delta;
        // Wraps at 2π and drives the vertical bob.
        spin = (spin+delta) % (2.0f * (float) Math.PI);

        // The ACTION_DOWN and ACTION_UP blocks change the settle under the same lock, so the curve
        // is never evaluated while half written.
        synchronized( rotation ) {
            if( animProgress<animTarget ) {
                animProgress = Math.min( animProgress + delta, animTarget );
                // hammerOffset is shared scratch. Only y, the rotation in degrees, is read here,
                // and onDraw overwrites it with the camera position.
                rotation.getPointAt( animProgress/animTarget, hammerOffset );
                baseRotation = hammerOffset.y % 360.0f;
            }
        }
        // Turns the hammer about the vertical z axis.
        hammerTransform.setRotation( baseRotation + dragAngle - 45.0f, 0.0f, 0.0f, 1.0f );
        // Places the hammer at y -30, between the camera and the origin, with z bobbing between 17
        // and 18.
        hammerTransform.setTranslation( 0.0f, -30.0f, 17.5f + (float) Math.sin( spin ) / 2.0f );

        lightningTimer += delta;
        if( lightningTimer > nextStrikeDelay ) {

            // Horizontal start of the bolt: a random magnitude from 15 to 30, given a sign taken
            // from a second random value.
            float x = (RandomUtil.range(0.0f, 1.0f) * 15.0f + 15.0f) * Math.signum( RandomUtil.range(-1, 1) );
            lightning.setBasePosition( x, 25f, 60f );
            lightning.strikeAt( boltOffsetA );
            // The bolt strikes either the handle tag or the head tag. onDraw maps the chosen point
            // through the current hammer pose every frame.
            if( RandomUtil.nextBoolean() ) {
                hammerTarget = handPosition;
                lightning.strikeAt( boltOffsetB );
            } else {
                hammerTarget = headPosition;
                lightning.strikeAt( boltOffsetA );
            }
            // The next strike comes 0.5 to 10 seconds later.
            nextStrikeDelay = RandomUtil.range( 0.5f, 10.0f);
            lightningTimer = 0.0f;
            SoundEffectAnimation.playSound( R.raw.thunder_short );
        }
        lightning.update(delta);

        skyOffset = (skyOffset - delta*0.005f) % 1.0f;
        // Advances 90 degrees per second, so the emissive pulse repeats every 4 seconds.
        tintPhase = (tintPhase + 90f * delta) % 360.0f;
    }

    @Override
    public void onBatteryLevel(float level, boolean charging) {
        super.onBatteryLevel(level, charging);
        // Stays 0 until level passes 0.9, then rises linearly to 1 at level 1.0. For example,
        // level 0.95 gives 0.5.
        fade = Math.max( 0.0f, level-0.9f)/0.1f;
    }

    @Override
    public void onTouch(MotionEvent event, int w, int h) {
        // Converts the touch to -1..1 coordinates with y pointing up.
        float x = (event.getX() / w) * 2.0f - 1.0f;
        float y = -((event.getY() / h) * 2.0f - 1.0f);

        if( event.getAction() == MotionEvent.ACTION_DOWN ) {
            // The central hit box is narrower in landscape.
            float hitWidth = projection.getAspect() > 1.0f ? 0.3f : 0.45f;
            if( Math.abs( x ) < hitWidth && Math.abs( y ) < 0.7f ) {
                // Makes the next tick fire a strike, because the timer then exceeds the delay.
                lightningTimer = nextStrikeDelay;
            } else if( y > 0.0f && thunderCooldown>2.0f ) {
                SoundEffectAnimation.playSound( R.raw.thunder_short );
                thunderCooldown = 0.0f;
            }
            // Stops any settle animation so that dragging takes direct control. Under the tick's
            // lock, so a settle step never divides by the cleared target.
            synchronized( rotation ) {
                animTarget = 0.0f;
            }
            flingVelocity = 0.0f;
            touchStartX = event.getX();
            lastTouchX = touchStartX;
        } else if( MotionEvent.ACTION_MOVE == event.getAction() ) {
            float longSide = Math.max( w, h );
            // Dragging across the full longer side turns the hammer 360 degrees.
            dragAngle = ((event.getX() - touchStartX) / longSide) * 360.0f;
            // Estimates speed from the latest step only; for example, a 27-pixel step on a
            // 1920-pixel side gives 101.25.
            float v = ((event.getX() - lastTouchX) / longSide) * 720.0f * 10.0f;
            // Keeps the strongest reading in the current direction, but a reversal replaces it at
            // once; the stored value stays within ±900.
            if( Math.abs(v)>=Math.abs(flingVelocity) || Math.signum(v)!=Math.signum(flingVelocity) )
                flingVelocity = BufferUtil.clamp( v, -900.0f, 900.0f );
            lastTouchX = event.getX();
        } else if( MotionEvent.ACTION_UP == event.getAction() ) {
            // Folds the finished drag into the base angle so the hammer stays where it was
            // released.
            baseRotation = (baseRotation + dragAngle) % 360.0f;
            dragAngle = 0.0f;

            // simulate the fling slowing down to find where the hammer comes to rest
            float sx = 0.0f;
            // dx is the slowdown per 1/30-second step and always opposes the velocity. At zero
            // velocity, steps is 0 and the hammer does not coast.
            float dx = 4.0f;
            if( Math.signum(flingVelocity)==Math.signum(4.0f) )
                dx = 4.0f * Math.signum(-flingVelocity);
            int steps = (int) Math.ceil( Math.abs(flingVelocity)/Math.abs(dx) );
            // Example: velocity 100 gives dx -4 and 25 steps, and sx sums 100/30 down to 4/30,
            // about 43.3 degrees.
            for( int i=0;i<steps;i++ ) {
                float t = 1.0f/30.0f;
                sx += flingVelocity*t;
                flingVelocity += dx;
            }
            // At least one second, so even short flings settle over a visible time.
            float duration = Math.max( 1.0f, steps*(1.0f/30.0f) );
            // The nearest multiple of 180, for a negative sum too.
            float targetRot = (float) Math.floor((baseRotation + sx)/180.0f+0.5);
            targetRot *= 180.0f;

            synchronized( rotation ) {
                rotation.setStart(0.0f, baseRotation, 0.0f);
                // Control and end share the target angle, so the curve eases into it. Only y is
                // read back by onTick.
                rotation.setControl(duration, targetRot, 0.0f);
                rotation.setEnd(0.0f, targetRot, 0.0f);
                animProgress = 0.0f;
                animTarget = duration;
            }
        }
    }

    @Override
    public void onDraw(RenderEngine renderer) {
        GL.instance.enable( GLES20.GL_DEPTH_TEST );
        GL.instance.enable( GLES20.GL_CULL_FACE );

        renderer.setCamera( projection );

        GL.instance.disable( GLES20.GL_BLEND );

        // Clears the target on the first frame after a resize.
        if( firstFrame ) {
            GL.instance.clearColor( 0.0f, 0.0f, 0.0f, 0.0f );
            renderer.setRenderTarget( renderTarget, GLES20.GL_COLOR_BUFFER_BIT, true );
            firstFrame = false;
        } else {
            // Later frames skip the clear and refill the target with the previous blurred result
            // at 75% strength, so earlier bolts fade over several frames. Depth writes are off for
            // this full-screen quad.
            renderer.setRenderTarget( renderTarget, 0, true );
            ShaderProgram post = renderer.shaders.getProgram("post_tint");
            renderer.useProgram( post );
            post.setVec4( 42, 0.75f, 0.75f, 0.75f, 0.75f );
            post.setTexture( 15, 0 );
            postEffect.bindTexture();
            GL.instance.depthMask(false);
            renderer.draw( renderer.meshes.getMesh("plane_rendertarget") );
            GL.instance.depthMask(true);
        }

        // Draws the flat-coloured hammer into the half-size target, then the bolt.
        ShaderProgram solid = renderer.shaders.getProgram("solidcolor");
        renderer.useProgram( solid );
        solid.setVector4( 42, color );

        renderer.setWorldMatrix( hammerTransform );
        renderer.draw( renderer.meshes.getMesh("scene_mjolnir_mjolnir_mesh") );
        // Maps the chosen tag from mesh space through the current pose, so the bolt ends on the
        // moving hammer.
        hammerTransform.transformPoint( hammerPos, hammerTarget );
        lightning.setTargetPosition( hammerPos.x, hammerPos.y, hammerPos.z );

        renderer.resetWorldMatrix();
        lightning.render( renderer );

        // Feeds the target's texture to postEffect, whose output the glow pass binds later.
        postEffect.render( renderer, renderTarget.getTexture() );

        // Switches to the screen and clears depth only; every colour pixel is overwritten by the
        // passes that follow.
        renderer.setRenderTarget( null, GLES20.GL_DEPTH_BUFFER_BIT, true );

        ShaderProgram shader = renderer.shaders.getProgram("mjolnir");
        renderer.useProgram( shader );
        shader.setTexture( 15, 0 );
        renderer.textures.bindTexture("hammer_d");
        shader.setTexture( 16, 1 );
        renderer.textures.bindTexture("hammer_n");
        shader.setTexture( 18, 2 );
        renderer.textures.bindTexture("hammer_s");
        shader.setFloat( 40, 50.0f );
        shader.setVec4( 42, 0.05f, 0.05f, 0.05f, 1.0f );

        shader.setVec4( 43, 0.75f, 0.75f, 0.75f, 1.0f );

        renderer.setWorldMatrix( hammerTransform );
        // Takes the light direction and eye position into the hammer's model space through the
        // inverse world matrix for the lit shader.
        Matrix2 matWorldInv = renderer.getInverseWorldMatrix();
        lightDir.normalize();
        matWorldInv.transform( lightDirWorld, lightDir );
        shader.setVector4( 52, lightDirWorld );
        matWorldInv.transformPoint( hammerOffset, projection.getEye() );
        shader.setVector3( 32, hammerOffset );
        renderer.draw( renderer.meshes.getMesh("scene_mjolnir_mjolnir_mesh") );

        renderer.resetWorldMatrix();

        // Sky and terrain are drawn after the hammer with depth testing still on, so they fill
        // only uncovered pixels, and they write no depth.
        GL.instance.depthMask(false);

        ShaderProgram sky = renderer.shaders.getProgram("sky");
        renderer.useProgram( sky );
        sky.setVec3( 32, skyOffset, 0.0f, 0.0f );
        sky.setTexture( 15, 0 );
        renderer.textures.bindTexture("scene_thor_sky");
        renderer.draw( renderer.meshes.getMesh("scene_thor_sky") );

        shader = renderer.shaders.getProgram("simple");
        renderer.useProgram(shader);
        shader.setTexture( 15, 0 );
        renderer.textures.bindTexture("scene_thor_terrain");
        renderer.draw( renderer.meshes.getMesh("scene_thor_terrain") );

        GL.instance.depthMask(true);

        // Additive emissive pass without depth testing. Its strength pulses with tintPhase and is
        // scaled by fade, so it stays dark until the battery is above 90%.
        GL.instance.enable( GLES20.GL_BLEND );
        GL.instance.disable( GLES20.GL_DEPTH_TEST );
        GL.instance.blendFunc( GLES20.GL_ONE, GLES20.GL_ONE );

        shader = renderer.shaders.getProgram("tint");
        renderer.useProgram( shader );
        float power;
        // power runs from 0.35 to 1.35; at tintPhase 90 it is 1.35, and with fade 0.5 the tint is
        // 0.675.
        power = (float) Math.sin(Math.toRadians(tintPhase)) * 0.5f + 0.5f + 0.35f;
        shader.setVec4( 42, power*fade, power*fade, power*fade, 1.0f );
        shader.setTexture( 15, 0 );
        renderer.textures.bindTexture("hammer_e");
        renderer.setWorldMatrix( hammerTransform );
        renderer.draw( renderer.meshes.getMesh("scene_mjolnir_mjolnir_mesh_emissive") );

        GL.instance.enable( GLES20.GL_DEPTH_TEST );
        // This blend adds src*dst twice, so emboss texels above mid grey brighten the hammer and
        // those below darken it.
        GL.instance.blendFunc( GLES20.GL_DST_COLOR, GLES20.GL_SRC_COLOR );

        shader = renderer.shaders.getProgram("simple");
        renderer.useProgram(shader);
        shader.setTexture( 15, 0 );
        renderer.textures.bindTexture("tdw_logo_emboss");
        renderer.setWorldMatrix( hammerTransform );
        renderer.draw( renderer.meshes.getMesh("scene_mjolnir_logo") );


        GL.instance.blendFunc( GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA );

        renderer.resetWorldMatrix();

        // The orthographic camera spans -aspect..aspect horizontally and -1..1 vertically.
        renderer.setCamera( orthoProjection );

        shader = renderer.shaders.getProgram("mjolnir_glow");
        renderer.useProgram( shader );
        shader.setTexture( 15, 0 );

        postEffect.bindTexture();

        shader.setTexture( 20, 1 );
        renderer.textures.bindTexture("glow_fire");
        shader.setFloat( 37, projection.getAspect() );
        // The scroll phase for the fire texture repeats every 20 seconds.
        shader.setFloat( 39, (time/20.0f)%1.0f );

        renderer.draw( renderer.meshes.getMesh("plane_2x2") );

        GL.instance.disable( GLES20.GL_DEPTH_TEST );
        float flash = lightning.getProgress();
        // Shows the flash only while the bolt is in progress. Brightness falls as progress grows;
        // for example, progress 0.5 gives 0.25.
        if( flash>0.0f 
            && flash < 1.0f ) {
            shader = renderer.shaders.getProgram("lightning_flash");
            renderer.useProgram(shader);
            float brightness = (1.0f - flash)/2.0f;
            shader.setVec4( 42, brightness, brightness, brightness, 0.0f );
            GL.instance.blendFunc( GLES20.GL_ONE, GLES20.GL_ONE );

            renderer.draw( renderer.meshes.getMesh("plane_rendertarget") );
        }
    }

    @Override
    public void onResize(RenderEngine renderer, int w, int h) {
        if( renderTarget!=null ) renderTarget.release();
        // The render target is half the screen size and the blur works at a quarter.
        renderTarget = new RenderTarget( w/2, h/2, GLES20.GL_TEXTURE_2D, GLES20.GL_RGBA );
        postEffect.setSize( w/4, h/4 );
        postEffect.setIterations(7);
        postEffect.setSpread(h*0.005f);
        // Makes the next draw clear the new target.
        firstFrame = true;

        // The bolt is about 1% of the screen height wide, rounded; for example, h 1920 gives 19.
        lightning.setWidth( (int) (h * 0.01f + 0.5f) );
        projection.setPerspective( 45.0f, 10.0f, 2000.0f );
        projection.setAspect( (float) w / (float) h );

        float aspect = (float) w / (float) h;
        orthoProjection.setFrustum( -aspect, aspect, -1.0f, 1.0f, -1.0f, 1.0f );
    }

    @Override
    public void onReady(RenderEngine renderer) {
        renderer.shaders.createProgram( "mjolnir", "uber_vs", "uber_ps", "#define LIGHT_DIRECTIONAL" );
        renderer.shaders.createProgram("mjolnir_glow", "glow_vs", "glow_ps");
        renderer.shaders.createProgram("solidcolor", "simple_vs", "solidcolor_ps");
        renderer.shaders.createProgram("post_tint", "post_pass_vs", "tint_ps");
        renderer.shaders.createProgram("simple", "simple_vs", "simple_ps");
        renderer.shaders.createProgram("sky", "scroll_vs", "simple_ps");
        renderer.shaders.createProgram("lightning_flash", "post_pass_vs", "solidcolor_ps");
        renderer.shaders.createProgram("tint", "simple_vs", "tint_ps");

        // The tag positions are read once, in mesh space, and mapped through the hammer pose each
        // draw.
        Mesh m = renderer.meshes.loadMesh("scene_mjolnir_mjolnir_mesh", true );
        m.getTag( "tag_handle" ).fillPosition( handPosition, 0 );
        m.getTag( "tag_head" ).fillPosition( headPosition, 0 );

        postEffect.init(renderer);
    }

    @Override
    public void onUnload(RenderEngine renderer) {
        // Frees the render target and blur resources created in onResize and onReady.
        if( renderTarget!=null ) renderTarget.release();
        postEffect.release();
    }
}
