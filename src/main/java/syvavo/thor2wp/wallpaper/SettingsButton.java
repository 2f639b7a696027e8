/*
 * Draws a fading settings icon over the wallpaper and opens the WallpaperSettings activity when a
 * touch lands near it. Each onOffset call brightens the icon and onTick fades it again, so it
 * shows only for a while after the user scrolls. Every frame, onDraw projects the icon's origin
 * into normalized screen coordinates and stores the result in touchPoint. onTouch measures touches
 * against that stored point, so hit testing uses the position from the most recent draw.
 */
package syvavo.thor2wp.wallpaper;

import android.content.Intent;
import android.opengl.GLES20;
import android.view.MotionEvent;

import com.google.a.a.a.bh;

import valrarix._engine30.Camera;
import valrarix._engine30.AppContext;
import valrarix._engine30.GL;
import valrarix._engine30.BufferUtil;
import valrarix._engine30.Quaternion;
import valrarix._engine30.RenderEngine;
import valrarix._engine30.ShaderProgram;
import valrarix._engine30.Vec3;

public class SettingsButton extends SceneLayer {
    private final bh tracker;
    public static final Vec3 iconPosSmall = new Vec3( 12f, 0.0f, 18f );
    public static final Vec3 iconPosLarge = new Vec3( 35f, 0.0f, 15f );
    private final Camera projection = new Camera( 1 );
    /**
     * Starts far outside the -1..1 screen range, so no touch can hit before the first draw
     * projects the icon.
     */
    private Quaternion touchPoint = new Quaternion( -999.0f, -999.0f, -999.0f, 1.0f );
    /**
     * Seconds left before another touch may open settings; set to 2 on each launch and counted
     * down by onTick.
     */
    private float cooldown = 0.0f;
    /**
     * Ranges from 0 to 2. Values above 1 still draw fully opaque, so the extra acts as a hold time
     * before any visible fading.
     */
    float iconAlpha = 1.0f;

    public SettingsButton(bh t) {
        tracker = t;
        projection.setLookAt( 0.0f, -50.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f );
    }

    @Override
    public void onTick(float delta) {
        super.onTick(delta);
        if( cooldown >0.0f )
            cooldown -=delta;
        // Fades at 0.25 per second. From the cap of 2, the icon stays opaque for 4 seconds and is
        // gone 4 seconds after that.
        iconAlpha -= 0.25f*delta;
        if( iconAlpha<0.0f )
            iconAlpha = 0.0f;
    }

    @Override
    public void onOffset( float x, float y ) {
        super.onOffset(x, y);
        iconAlpha += 0.25f;
        if( iconAlpha>2.0f )
            iconAlpha = 2.0f;
    }

    @Override
    public void onTouch(MotionEvent event, int w, int h) {
        if( cooldown >0.0f ) return;
        if( iconAlpha<=0.0f ) return;

        float aspect = (float) w / (float) h;
        float touchX = event.getRawX();
        float touchY = event.getRawY();
        float cx = BufferUtil.screenToNdcX( touchX, w );
        float cy = BufferUtil.screenToNdcY( touchY, h );

        float dx = cx - touchPoint.x;
        float dy = cy - touchPoint.y;

        // Rescales the offset into units of half the longer screen side, so the hit area is a
        // circle in pixels. On a 1080x1920 portrait screen, dx is multiplied by 0.5625, and the
        // 0.1 radius comes to about 96 pixels.
        if( aspect > 1.0f )
            dy /= aspect;
        else
            dx *= aspect;

        float distance = Vec3.distance(0.0f, 0.0f, 0.0f, dx, dy, 0.0f );
        if ( distance < 0.1f ) {
            cooldown = 2.0f;
            Intent settingsActivity = new Intent( AppContext.get(), WallpaperSettings.class );
            settingsActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.get().startActivity( settingsActivity );

            tracker.trackEvent("THOR_STORE_INTERACTION", "Click Settings Icon", "settings", 0L );
        }
    }

    @Override
    public void onDraw(RenderEngine renderer) {
        if( iconAlpha<=0.0f ) return;

        GL.instance.disable(GLES20.GL_DEPTH_TEST);

        renderer.setCamera(projection);

        Vec3 position;
        float scale;
        // Landscape screens use the farther-out position and the larger scale.
        if( projection.getAspect() > 1.0f ) {
            position = iconPosLarge;
            scale = 0.55f;
        } else {
            position = iconPosSmall;
            scale = 0.35f;
        }

        renderer.resetWorldMatrix();
        renderer.translate(position.x, position.y, position.z);
        renderer.scale(scale, scale, scale);

        // Runs after the world transform is set, so the projected origin matches where the icon is
        // drawn.
        updateTouchPoint(renderer);

        GL.instance.enable( GLES20.GL_BLEND );
        // Premultiplied blending; the tint below puts alpha into all four channels, so colour
        // fades together with coverage.
        GL.instance.blendFunc( GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA );

        ShaderProgram tint = renderer.shaders.getProgram("tint");
        renderer.useProgram( tint );
        float alpha = iconAlpha>1.0f ? 1.0f : iconAlpha;
        tint.setVec4( 42, alpha, alpha, alpha, alpha );
        renderer.textures.bindTexture("settings_icon");

        renderer.draw(renderer.meshes.getMesh("plane_16x16"));
    }

    @Override
    public void onResize(RenderEngine renderer, int w, int h) {
        super.onResize(renderer, w, h);
        projection.setAspect( (float) w / (float) h );
    }

    @Override
    public void onReady(RenderEngine renderer) {
        renderer.shaders.createProgram("tint", "simple_vs", "tint_ps");

        renderer.meshes.preloadMesh("plane_16x16");
        renderer.textures.preloadTexture("settings_icon", false);
    }

    // projects the icon's origin to normalized screen coordinates for hit testing
    protected void updateTouchPoint( RenderEngine renderer ) {
        touchPoint.set( 0.0f, 0.0f, 0.0f, 1.0f );
        renderer.project( touchPoint, touchPoint );
        // A non-positive w means the origin is at or behind the camera plane, so the point is
        // parked off screen and touches cannot hit it.
        if( touchPoint.w > 0.0f )
            touchPoint.divide(touchPoint.w);
        else {
            touchPoint.set( -999.0f, -999.0f, -999.0f, 1.0f );
        }
    }
}
