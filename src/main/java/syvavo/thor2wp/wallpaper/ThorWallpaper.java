/*
 * Runs a scene of a figure and hammer with lightning, driven by an AnimationController that holds
 * clips by priority. onReady compiles shaders, loads assets and registers idle, touch and
 * notification clips if none exist yet. onResize rebuilds the half-size scene target and the blur.
 * onTick advances time, clips, camera and lightning, and stores world positions of the arms and
 * hammer. onDraw projects those positions to screen space for onTouch to hit-test, then draws
 * hammer and bolts offscreen, blurs them, and draws characters, sky, terrain, glow, flash and the
 * notification overlay to the screen.
 */
package syvavo.thor2wp.wallpaper;

import android.opengl.GLES30;
import android.text.TextUtils;
import android.view.MotionEvent;

import syvavo.thor2wp.R;

import valrarix._engine30.BlurEffect;
import valrarix._engine30.Camera;
import valrarix._engine30.GL;
import valrarix._engine30.Matrix2;
import valrarix._engine30.Quaternion;
import valrarix._engine30.RenderEngine;
import valrarix._engine30.RenderTarget;
import valrarix._engine30.ShaderProgram;
import valrarix._engine30.Vec3;

public class ThorWallpaper extends SceneLayer {
	/**
	 * Passed to both ThorScene and MjolnirScene, whose animations createAction and
	 * buildHammerSequence then look up by these names.
	 */
	private static final String motionNames[] = {
		"idle1",
		"idle_startle",
		"idle_look_right",
		"hammer_raise",
		"hammer_thrust",
		"hammer_retract",
		"hammer_ground",
	};
	/**
	 * hammer_raise and hammer_thrust share one camera clip, hammer_raisethrust, which
	 * buildHammerSequence chains.
	 */
	private static final String cameraAnimNames[] = {
		"default",
		"hammer_raisethrust",
		"hammer_retract",
		"hammer_ground",
	};
	private float skyOffset = 0.0f;
	/**
	 * Strength of the notification overlay; onDraw skips the overlay at 0.01 or below.
	 */
	float notifyAlpha = 0.0f;
	/**
	 * Texture name drawn over the notification background; null draws the background alone.
	 */
	String notifyIcon = null;
	
	/**
	 * Offscreen colour and depth target at half the screen size; onResize replaces it.
	 */
	private RenderTarget sceneTarget;
	private ExtraRenderer lightPass = new LightingPass(this);
	private ExtraRenderer flashPass = new FlashPass(this);
	
	/**
	 * Light direction with w 0, rebuilt each tick from the camera transform; LightingPass turns it
	 * into sunPosition through the view matrix.
	 */
	final Quaternion sunDirection = new Quaternion(0.0f, -1.0f, 1.0f, 0.0f);
	final Quaternion sunPosition = new Quaternion();
	final Vec3 lightTransform = new Vec3();
	
	private float aspect = 1.0f;
	private float time = 0.0f;
	
	private final AnimationController scheduler = new AnimationController();
	private ThorScene thorMotion = new ThorScene(motionNames);
	MjolnirScene hammerMotion = new MjolnirScene(motionNames);
	CameraScene cameraMotion = new CameraScene(cameraAnimNames);
	
	/**
	 * Hammer hit area: a world point with w 1 after onTick, screen coordinates after onDraw.
	 */
	private final Quaternion hammerZone = new Quaternion();
	/**
	 * Seconds since the last sky-tap thunder; starting at 10 lets the first tap pass the 2-second
	 * cooldown.
	 */
	private float flashTimer = 10.0f;
	
	private final Quaternion leftTarget = new Quaternion();
	private final Quaternion rightTarget = new Quaternion();
	
	private final Camera projection = new Camera(0);
	/**
	 * When set, the next onDraw clears sceneTarget instead of drawing the previous blurred frame
	 * into it.
	 */
	private boolean firstFrame = true;
	private final BlurEffect blur = new BlurEffect(0, 0);
	final LightningEffect lightning = new LightningEffect();
	
	final Vec3 cameraOffset = new Vec3( 5.0f, 5.0f, 10.0f );
	private final Vec3 tmpVector = new Vec3();
	
	/**
	 * Scales dx by aspect so both axes use screen-height units: with aspect 0.5625, dx 0.2 counts
	 * as 0.1125.
	 */
	private float touchDistance(float x, float y, Quaternion target) {
		float dx = (x - target.x) * aspect;
		float dy = y - target.y;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
	
	/**
	 * Plays the figure, hammer and camera animations of one name together in a single clip. It
	 * registers the clip under priority and returns it so the caller can add thunder, sound or
	 * shake children.
	 */
	private AnimClip createAction(AnimationPriority priority, String name) {
		AnimClip clip = new AnimClip();
		clip.addChild(thorMotion.getAnimation(name));
		clip.addChild(hammerMotion.getAnimation(name));
		String camAnim = "default";
		// The camera has only the names in cameraAnimNames; any other name, such as "idle1", falls
		// back to "default", while "hammer_ground" keeps its own.
		for (String s : cameraAnimNames) {
			if (TextUtils.equals(s, name)) {
				camAnim = s;
			}
		}
		clip.addChild(cameraMotion.getAnimation(camAnim));
		scheduler.addAnimation(priority, clip);
		return clip;
	}
	
	/**
	 * Builds one clip of three parallel tracks. Hammer and figure each chain raise, thrust, then a
	 * ConstantAnimation(2.0f) wrapping retract. The camera chains raisethrust into the same kind
	 * of hold. Thunder is added at 1.66 and 4.16, and a sound at 0.5 on the hammer raise.
	 */
	private void buildHammerSequence(AnimationPriority priority) {
		ConstantAnimation hammerHold = new ConstantAnimation(2.0f);
		hammerHold.addChild(new ChainedAnimation(hammerMotion.getAnimation("hammer_retract")));
		final ChainedAnimation hammerThrust = new ChainedAnimation(hammerMotion.getAnimation("hammer_thrust"));
		hammerThrust.addChild(hammerHold);
		final ChainedAnimation hammerRaise = new ChainedAnimation(hammerMotion.getAnimation("hammer_raise"));
		hammerRaise.addChild(hammerThrust);
		hammerRaise.addChild(new SoundEffectAnimation(0.5f, R.raw.hammer_electric));
		// next sequence
		ConstantAnimation thorHold = new ConstantAnimation(2.0f);
		thorHold.addChild(new ChainedAnimation(thorMotion.getAnimation("hammer_retract")));
		ChainedAnimation thorThrust = new ChainedAnimation(thorMotion.getAnimation("hammer_thrust"));
		thorThrust.addChild(thorHold);
		ChainedAnimation thorRaise = new ChainedAnimation(thorMotion.getAnimation("hammer_raise"));
		thorRaise.addChild(thorThrust);
		// last sequence
		ConstantAnimation cameraHold = new ConstantAnimation(2.0f);
		cameraHold.addChild(new ChainedAnimation(cameraMotion.getAnimation("hammer_retract")));
		ChainedAnimation cameraRaiseThrust = new ChainedAnimation(cameraMotion.getAnimation("hammer_raisethrust"));
		cameraRaiseThrust.addChild(cameraHold);
		// sequence
		AnimClip action = new AnimClip();
		action.addChild(hammerRaise);
		action.addChild(thorRaise);
		action.addChild(cameraRaiseThrust);
		action.addChild(new ThunderClip(this, 1.66f));
		action.addChild(new ThunderClip(this, 4.16f));
		
		hammerHold.addChild(new HammerRetractClip(this));
		// One listener watches both the hammer hold and the whole clip.
		NotifyIconListener listener = new NotifyIconListener(this, action, hammerHold, priority);
		hammerHold.addListener(listener);
		action.addListener(listener);
		
		scheduler.addAnimation(priority, action);
	}
	
	/**
	 * Points the glow camera from z 1 toward the origin with y up; onResize sets its frustum.
	 */
	public ThorWallpaper() {
		projection.setLookAt(0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
	}
	
	@Override
	public void onReady(RenderEngine renderer) {
		renderer.shaders.createProgram("sky", "scroll_vs", "simple_ps");
		renderer.shaders.createProgram("simple", "simple_vs", "simple_ps");
		renderer.shaders.createProgram("tint", "simple_vs", "tint_ps");
		renderer.shaders.createProgram("post_tint", "post_pass_vs", "tint_ps");
		
		// The extra strings are preprocessor defines for bone animation and NUM_WEIGHTS 1.
		renderer.shaders.createProgram("skinned_solidcolor", "uber_vs", "solidcolor_ps", "#define ANIM_BONES", "#define NUM_WEIGHTS 1");
		renderer.shaders.createProgram("mjolnir_glow", "glow_vs", "glow_ps");
		renderer.shaders.createProgram("post_pass", "post_pass_vs", "simple_ps");
		renderer.shaders.createProgram("lightning_flash", "post_pass_vs", "solidcolor_ps");
		
		renderer.textures.preloadTexture("notify_bg_nomip", false);
		renderer.textures.preloadTexture("notify_icon_gmail", false);
		renderer.textures.preloadTexture("notify_icon_sms", false);
		
		renderer.meshes.preloadMesh("notify_bg_landscape");
		renderer.meshes.preloadMesh("notify_bg_portrait");
		
		hammerMotion.loadAnimations(renderer);
		thorMotion.loadAnimations(renderer);
		cameraMotion.loadAnimations(renderer);
		
		blur.init(renderer);
		
		// Keeps a later onReady on the same instance from registering every clip again.
		if (scheduler.hasNoAnimations()) {
			AnimClip clip;
			
			// idle1 is registered five times, and only the last copy gets a thunder at 0.0.
			createAction(AnimationPriority.IDLE, "idle1");
			createAction(AnimationPriority.IDLE, "idle1");
			createAction(AnimationPriority.IDLE, "idle1");
			createAction(AnimationPriority.IDLE, "idle1");
			clip = createAction(AnimationPriority.IDLE, "idle1");
			clip.addChild(new ThunderClip(this, 0.0f));
			clip = createAction(AnimationPriority.IDLE, "idle_startle");
			clip.addChild(new ThunderClip(this, 0.8f));
			// This is the only TOUCH clip, requested when an arm is tapped; it adds thunder, a
			// sound at 1.6 and a shake at 1.7.
			clip = createAction(AnimationPriority.TOUCH, "hammer_ground");
			clip.addChild(new ThunderClip(this, 0.25f));
			clip.addChild(new SoundEffectAnimation(1.6f, R.raw.hammer_electric));
			clip.addChild(new ShakeClip(this, 1.7f));
			createAction(AnimationPriority.IDLE, "idle_look_right");
			
			clip = createAction(AnimationPriority.IDLE, "hammer_raise");
			clip.addChild(new ThunderClip(this, 1.6f));
			
			// Each call registers its own sequence and listener, one each for the call, email and
			// SMS priorities.
			buildHammerSequence(AnimationPriority.NOTIFY_CALL);
			buildHammerSequence(AnimationPriority.NOTIFY_EMAIL);
			buildHammerSequence(AnimationPriority.NOTIFY_SMS);
		}
	}
	
	@Override
	public void onResize(RenderEngine renderer, int width, int height) {
		cameraMotion.setViewport(width, height);
		this.aspect = (float) width / height;
		// Each resize allocates a new target, so the old one is released first.
		if (sceneTarget != null) {
			sceneTarget.release();
		}
		sceneTarget = new RenderTarget(width / 2, height / 2,
			GLES30.GL_TEXTURE_2D, GLES30.GL_RGBA, GLES30.GL_RENDERBUFFER,
			GLES30.GL_DEPTH_COMPONENT16, 0);
		// The blur runs at a quarter of the screen size, with spread tied to height: a height of
		// 1920 gives 4.8.
		blur.setSize(width / 4, height / 4);
		blur.setIterations(5);
		blur.setSpread(height * 0.0025f);
		
		// Makes the next onDraw clear the new target, which holds no earlier frame.
		firstFrame = true;
		
		float a = (float) width / height;
		// Horizontal bounds scale with aspect: 1080 by 1920 gives ±0.5625 against ±1 vertically.
		projection.setFrustum(-a, a, -1.0f, 1.0f, -1.0f, 1.0f);
		
		// Rounds to nearest: height 1920 gives 9.6 + 0.5, so width 10.
		lightning.setWidth((int)(0.5f + height * 0.005f));
	}

	@Override
	public void onUnload(RenderEngine renderer) {
		if (sceneTarget != null) {
			sceneTarget.release();
		}
		blur.release();
	}
	
	/**
	 * Callers pass the same object as v and out, so v is transformed in place and then divided by
	 * its w, which gives projected screen coordinates.
	 */
	private static void refreshVector(Quaternion v, Matrix2 matrix, Quaternion out) {
		matrix.transform(v, out);
		v.divide(v.w);
	}
	
	@Override
	public void onTick(float timeDelta) {
		time += timeDelta;
		flashTimer += timeDelta;
		scheduler.update(timeDelta);
		cameraMotion.update(timeDelta);
		// light direction follows the camera
		lightTransform.set(0.0f, -1.0f, 0.8f);
		cameraMotion.getCameraTransform().transformPoint(lightTransform, lightTransform);
		// w 0 marks this as a direction for the view transform in LightingPass.
		sunDirection.set(lightTransform, 0.0f);
		// The offset falls 0.01 per second, and Java's % keeps its sign, so it stays in (-1, 0].
		skyOffset = (skyOffset - 0.01f * timeDelta) % 1.0f;
		// update touch targets
		thorMotion.getLeftArmPosition(tmpVector);
		// Stored as world points with w 1 because onDraw projects them in place; onTick must run
		// again before the next projection.
		leftTarget.set(tmpVector, 1.0f);
		thorMotion.getRightArmPosition(tmpVector);
		rightTarget.set(tmpVector, 1.0f);
		// hammerZone and the bolt target both take the hammer's lightning position.
		hammerMotion.getLightningPosition(tmpVector);
		hammerZone.set(tmpVector, 1.0f);
		hammerMotion.getLightningPosition(tmpVector);
		lightning.setTargetPosition(tmpVector.x, tmpVector.y, tmpVector.z);
		lightning.update(timeDelta);
	}
	
	@Override
	public void onDraw(RenderEngine renderer) {
		// render scene
		cameraMotion.render(renderer);
		GL.instance.depthMask(true);
		GL.instance.enable(GLES30.GL_DEPTH_TEST);
		GL.instance.enable(GLES30.GL_CULL_FACE);
		GL.instance.disable(GLES30.GL_BLEND);
		if (firstFrame) {
			GL.instance.clearColor(0.0f, 0.0f, 0.0f, 0.0f);
			renderer.setRenderTarget(sceneTarget, GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT,
				true);
			firstFrame = false;
		} else {
			
			// post process
			renderer.setRenderTarget(sceneTarget, GLES30.GL_DEPTH_BUFFER_BIT, true);
			// Only depth was cleared, so the last blurred image is drawn back into the target,
			// with 0.85 in slot 42 and depth writes off, and earlier hammer and bolt frames
			// persist under new ones.
			ShaderProgram post = renderer.shaders.getProgram("post_tint");
			renderer.useProgram(post);
			post.setVec4(42, 0.85f, 0.85f, 0.85f, 0.85f);
			post.setTexture(15, 0);
			blur.bindTexture();
			GL.instance.depthMask(false);
			renderer.draw(renderer.meshes.getMesh("plane_rendertarget"));
			GL.instance.depthMask(true);
		}
		// prepare lightning bolt meshes
		renderer.resetWorldMatrix();
		renderer.translate(0.0f, 5.0f, 0.0f);
		// The hammer goes offscreen through flashPass, then the bolts, and the result is blurred
		// for the glow and the next frame.
		hammerMotion.onPrepareScene(renderer, flashPass, renderer.shaders.getProgram("skinned_solidcolor"));
		renderer.resetWorldMatrix();
		lightning.render(renderer);
		blur.render(renderer, sceneTarget.getTexture());
		
		Matrix2 view = renderer.getViewProjectionMatrix();
		refreshVector(leftTarget, view, leftTarget);
		refreshVector(rightTarget, view, rightTarget);
		refreshVector(hammerZone, view, hammerZone);
		
		// Switches back to the screen, clearing depth only.
		renderer.setRenderTarget(null, GLES30.GL_DEPTH_BUFFER_BIT, true);
		// render characters
		renderer.resetWorldMatrix();
		renderer.translate(0.0f, 5.0f, 0.0f);
		thorMotion.prepareScene(renderer, lightPass);
		hammerMotion.prepareScene(renderer, lightPass);
		// Depth writes stop here, so sky and terrain fill only where the characters' depth passes
		// and leave depth unchanged.
		GL.instance.depthMask(false);
		
		// render map
		renderer.resetWorldMatrix();
		ShaderProgram sky = renderer.shaders.getProgram("sky");
		renderer.useProgram(sky);
		sky.setVec3(32, skyOffset, 0.0f, 0.0f);
		sky.setTexture(15, 0);
		renderer.textures.bindTexture("scene_thor_sky");
		renderer.draw(renderer.meshes.getMesh("scene_thor_sky"));
		
		ShaderProgram simple = renderer.shaders.getProgram("simple");
		renderer.useProgram(simple);
		simple.setTexture(15, 0);
		renderer.textures.bindTexture("scene_thor_terrain");
		renderer.draw(renderer.meshes.getMesh("scene_thor_terrain"));
		
		GL.instance.enable(GLES30.GL_BLEND);
		
		// render glow
		renderer.resetWorldMatrix();
		// Switches to the constructor's fixed camera for a screen quad that mixes the blur texture
		// on unit 0 with glow_fire on unit 1.
		renderer.setCamera(projection);
		ShaderProgram shader = renderer.shaders.getProgram("mjolnir_glow");
		renderer.useProgram(shader);
		GL.instance.blendFunc(GLES30.GL_ONE, GLES30.GL_ONE_MINUS_SRC_ALPHA);
		shader.setTexture(15, 0);
		blur.bindTexture();
		shader.setTexture(20, 1);
		renderer.textures.bindTexture("glow_fire");
		shader.setFloat(37, aspect);
		// Wraps every 20 units of time: time 25 gives 0.25.
		shader.setFloat(39, (time / 20) % 1.0f);
		renderer.draw(renderer.meshes.getMesh("plane_2x2"));
		
		final float flash = lightning.getProgress();
		// Only while a bolt is in progress. Brightness falls from 0.5 toward 0 (progress 0.2 gives
		// 0.4) and is added with ONE, ONE blending.
		if (flash > 0 && flash < 1.0f) {
			shader = renderer.shaders.getProgram("lightning_flash");
			renderer.useProgram(shader);
			float brightness = (1.0f - flash) / 2;
			shader.setVec4(42, brightness, brightness, brightness, 0.0f);
			GL.instance.blendFunc(GLES30.GL_ONE, GLES30.GL_ONE);
			renderer.draw(renderer.meshes.getMesh("plane_rendertarget"));
		}
		
		if (notifyAlpha > 0.01f) {
			// Restores the scene camera, which the glow replaced with projection.
			cameraMotion.render(renderer);
			ShaderProgram tint = renderer.shaders.getProgram("tint");
			renderer.useProgram(tint);
			tint.setTexture(15, 0);
			renderer.textures.bindTexture("notify_bg_nomip");
			tint.setVec4(42, notifyAlpha, notifyAlpha, notifyAlpha, notifyAlpha);
			GL.instance.blendFunc(GLES30.GL_ONE, GLES30.GL_ONE_MINUS_SRC_COLOR);
			String mesh;
			if (aspect > 1.0f) {
				mesh = "notify_bg_landscape";
			} else {
				mesh = "notify_bg_portrait";
			}
			renderer.draw(renderer.meshes.getMesh(mesh));
			if (notifyIcon != null) {
				// Depth testing stays off afterwards; the next onDraw enables it again at its
				// start.
				GL.instance.disable(GLES30.GL_DEPTH_TEST);
				renderer.textures.bindTexture(notifyIcon);
				GL.instance.blendFunc(GLES30.GL_ONE, GLES30.GL_ONE_MINUS_SRC_ALPHA);
				renderer.draw(renderer.meshes.getMesh("notify_icon"));
			}
		}
	}
	
	@Override
	public void onMissedCall() {
		scheduler.requestState(AnimationPriority.NOTIFY_CALL);
	}
	
	@Override
	public void onEmail() {
		scheduler.requestState(AnimationPriority.NOTIFY_EMAIL);
	}
	
	@Override
	public void onOffset(float xDelta, float xTotal) {
		// Hands the total offset to the camera as its zoom target.
		cameraMotion.setTargetZoom(xTotal);
	}
	
	@Override
	public void onSms() {
		scheduler.requestState(AnimationPriority.NOTIFY_SMS);
	}
	
	@Override
	public void onTouch(MotionEvent e, int width, int height) {
		// Maps pixels to -1..1 with y up, matching the projected targets: y 480 of a 1920-pixel
		// height gives 0.5.
		final float x = e.getX() / width * 2 - 1;
		final float y = -(e.getY() / height * 2 - 1);
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			// The checks run in order. A hammer tap only counts when quotes are enabled and
			// otherwise falls through to the arm checks. Then either arm within 0.15 requests
			// TOUCH. Last, an upper-half tap plays thunder at most once every 2.0 of flashTimer.
			if (touchDistance(x, y, hammerZone) < 0.15f && ThorWallpaperEngine.quotesEnabled) {
				// hammer!
				announcer.announceQuote();
			}
			else if (touchDistance(x, y, leftTarget) < 0.15f
					|| touchDistance(x, y, rightTarget) < 0.15f) {
				scheduler.requestState(AnimationPriority.TOUCH);
			} else if (y > 0 && flashTimer > 2.0f) {
				flashTimer = 0;
				SoundEffectAnimation.playSound(R.raw.thunder_short);
			}
		}
	}
	
}
