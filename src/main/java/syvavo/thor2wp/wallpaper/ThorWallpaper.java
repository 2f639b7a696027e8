package syvavo.thor2wp.wallpaper;

import android.opengl.GLES30;
import android.text.TextUtils;
import android.view.MotionEvent;

import syvavo.thor2wp.R;

import valrarix._engine30.be;
import valrarix._engine30.ca;
import valrarix._engine30.cb;
import valrarix._engine30.cf;
import valrarix._engine30.cv;
import valrarix._engine30.cw;

/**
 * All three motion sets share one scheduler; clips built here always hold an idle, a hammer and a
 * camera part so the three stay in step.
 */
public class ThorWallpaper extends SceneLayer {
	private static final String idleAnimNames[] = {
		"idle1",
		"idle_startle",
		"idle_look_right",
		"hammer_raise",
		"hammer_thrust",
		"hammer_retract",
		"hammer_ground",
	};
	private static final String hammerAnimNames[] = {
		"default",
		"hammer_raisethrust",
		"hammer_retract",
		"hammer_ground",
	};
	private float skyOffset = 0.0f;
	float notifyAlpha = 0.0f;
	String notifyIcon = null;
	
	private valrarix._engine30.ao sceneTarget;
	private ExtraRenderer lightPass = new LightingPass(this);
	private ExtraRenderer flashPass = new FlashPass(this);
	
	final cw sunDirection = new cw(0.0f, -1.0f, 1.0f, 0.0f);
	final cw sunPosition = new cw();
	final cv lightTransform = new cv();
	
	private float aspect = 1.0f;
	private float time = 0.0f;
	
	private final AnimationController scheduler = new AnimationController();
	private ThorScene idleMotion = new ThorScene(idleAnimNames);
	MjolnirScene hammerMotion = new MjolnirScene(idleAnimNames);
	CameraScene thunderMotion = new CameraScene(hammerAnimNames);
	
	private final cw hammerZone = new cw();
	private float flashTimer = 10.0f;
	
	private final cw leftTarget = new cw();
	private final cw rightTarget = new cw();
	
	private final valrarix._engine30.v projection = new valrarix._engine30.v(0);
	private boolean firstFrame = true;
	private final cb screenQuad = new cb(0, 0);
	final LightningEffect lightning = new LightningEffect();
	
	final cv cameraOffset = new cv( 5.0f, 5.0f, 10.0f );
	private final cv tmpVector = new cv();
	
	/**
	 * Distance in screen-height units: x is scaled by aspect so the 0.15 touch radius is round
	 * rather than stretched; with aspect 2, dx 0.1 counts as 0.2.
	 */
	private float touchDistance(float x, float y, cw target) {
		float dx = (x - target.a) * aspect;
		float dy = y - target.b;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
	
	/**
	 * Adds the same named motion for character and hammer, plus a camera motion, as one clip
	 * queued under the given priority.
	 */
	private AnimClip createAction(AnimationPriority priority, String name) {
		AnimClip clip = new AnimClip();
		clip.addChild(idleMotion.getAnimation(name));
		clip.addChild(hammerMotion.getAnimation(name));
		String camAnim = "default";
		// The camera has only the names in hammerAnimNames; any other name, such as "idle1", falls
		// back to "default", while "hammer_ground" keeps its own.
		for (String s : hammerAnimNames) {
			if (TextUtils.equals(s, name)) {
				camAnim = s;
			}
		}
		clip.addChild(thunderMotion.getAnimation(camAnim));
		scheduler.addAnimation(priority, clip);
		return clip;
	}
	
	/**
	 * Builds three parallel chains (hammer, character, camera) of raise, thrust, a 2.0
	 * ConstantAnimation and retract; the camera uses its combined "hammer_raisethrust" clip.
	 */
	private void buildHammerSequence(AnimationPriority priority) {
		ConstantAnimation stopHealth = new ConstantAnimation(2.0f);
		stopHealth.addChild(new ChainedAnimation(hammerMotion.getAnimation("hammer_retract")));
		final ChainedAnimation hammerThrust = new ChainedAnimation(hammerMotion.getAnimation("hammer_thrust"));
		hammerThrust.addChild(stopHealth);
		final ChainedAnimation hammerRaise = new ChainedAnimation(hammerMotion.getAnimation("hammer_raise"));
		hammerRaise.addChild(hammerThrust);
		hammerRaise.addChild(new SoundEffectAnimation(0.5f, R.raw.hammer_electric));
		// next sequence
		ConstantAnimation idleStop = new ConstantAnimation(2.0f);
		idleStop.addChild(new ChainedAnimation(idleMotion.getAnimation("hammer_retract")));
		ChainedAnimation idleThrust = new ChainedAnimation(idleMotion.getAnimation("hammer_thrust"));
		idleThrust.addChild(idleStop);
		ChainedAnimation idleHammer = new ChainedAnimation(idleMotion.getAnimation("hammer_raise"));
		idleHammer.addChild(idleThrust);
		// last sequence
		ConstantAnimation cameraStop = new ConstantAnimation(2.0f);
		cameraStop.addChild(new ChainedAnimation(thunderMotion.getAnimation("hammer_retract")));
		ChainedAnimation raiseThrust = new ChainedAnimation(thunderMotion.getAnimation("hammer_raisethrust"));
		raiseThrust.addChild(cameraStop);
		// sequence
		AnimClip action = new AnimClip();
		action.addChild(hammerRaise);
		action.addChild(idleHammer);
		action.addChild(raiseThrust);
		action.addChild(new ThunderClip(this, 1.66f));
		action.addChild(new ThunderClip(this, 4.16f));
		
		stopHealth.addChild(new HammerRetractClip(this));
		// The same listener watches both the whole action and the hold before retract.
		NotifyIconListener l = new NotifyIconListener(this, action, stopHealth, priority);
		stopHealth.addListener(l);
		action.addListener(l);
		
		scheduler.addAnimation(priority, action);
	}
	
	public ThorWallpaper() {
		projection.a(0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
	}
	
	@Override
	public void onCreate(ca renderer) {
		renderer.c.a("sky", "scroll_vs", "simple_ps");
		renderer.c.a("simple", "simple_vs", "simple_ps");
		renderer.c.a("tint", "simple_vs", "tint_ps");
		renderer.c.a("post_tint", "post_pass_vs", "tint_ps");
		
		renderer.c.a("skinned_solidcolor", "uber_vs", "solidcolor_ps", "#define ANIM_BONES", "#define NUM_WEIGHTS 1");
		renderer.c.a("mjolnir_glow", "glow_vs", "glow_ps");
		renderer.c.a("post_pass", "post_pass_vs", "simple_ps");
		renderer.c.a("lightning_flash", "post_pass_vs", "solidcolor_ps");
		
		renderer.b.a("notify_bg_nomip", false);
		renderer.b.a("notify_icon_gmail", false);
		renderer.b.a("notify_icon_sms", false);
		
		renderer.a.c("notify_bg_landscape");
		renderer.a.c("notify_bg_portrait");
		
		hammerMotion.loadAnimations(renderer);
		idleMotion.loadAnimations(renderer);
		thunderMotion.loadAnimations(renderer);
		
		screenQuad.a(renderer);
		
		// Guarded so a repeated onCreate on a new surface does not queue every clip a second time.
		if (scheduler.hasNoAnimations()) {
			AnimClip clip;
			
			// "idle1" is registered five times; only the fifth carries a thunder strike.
			createAction(AnimationPriority.IDLE, "idle1");
			createAction(AnimationPriority.IDLE, "idle1");
			createAction(AnimationPriority.IDLE, "idle1");
			createAction(AnimationPriority.IDLE, "idle1");
			clip = createAction(AnimationPriority.IDLE, "idle1");
			clip.addChild(new ThunderClip(this, 0.0f));
			clip = createAction(AnimationPriority.IDLE, "idle_startle");
			clip.addChild(new ThunderClip(this, 0.8f));
			clip = createAction(AnimationPriority.TOUCH, "hammer_ground");
			clip.addChild(new ThunderClip(this, 0.25f));
			clip.addChild(new SoundEffectAnimation(1.6f, R.raw.hammer_electric));
			clip.addChild(new ShakeClip(this, 1.7f));
			createAction(AnimationPriority.IDLE, "idle_look_right");
			
			clip = createAction(AnimationPriority.IDLE, "hammer_raise");
			clip.addChild(new ThunderClip(this, 1.6f));
			
			// Each notify priority gets its own sequence instance, so the three never share
			// animation objects.
			buildHammerSequence(AnimationPriority.NOTIFY_CALL);
			buildHammerSequence(AnimationPriority.NOTIFY_EMAIL);
			buildHammerSequence(AnimationPriority.NOTIFY_SMS);
		}
	}
	
	@Override
	public void onScreenChange(ca renderer, int width, int height) {
		thunderMotion.setViewport(width, height);
		this.aspect = (float) width / height;
		// Release the old target before a resize replaces it.
		if (sceneTarget != null) {
			sceneTarget.b();
		}
		// The scene target is half the screen size in each axis.
		sceneTarget = new valrarix._engine30.ao(width / 2, height / 2,
			GLES30.GL_TEXTURE_2D, GLES30.GL_RGBA, GLES30.GL_RENDERBUFFER,
			GLES30.GL_DEPTH_COMPONENT16, 0);
		screenQuad.a(width / 4, height / 4);
		screenQuad.a(5);
		screenQuad.a(height * 0.0025f);
		
		// Forces the next draw to clear both colour and depth of the new target.
		firstFrame = true;
		
		float a = (float) width / height;
		projection.a(-a, a, -1.0f, 1.0f, -1.0f, 1.0f);
		
		// Rounds to nearest: height 1920 gives 9.6 + 0.5, so variant 10.
		lightning.setVariant((int)(0.5f + height * 0.005f));
	}

	@Override
	public void onDestroy(ca renderer) {
		if (sceneTarget != null) {
			sceneTarget.b();
		}
		screenQuad.b();
	}
	
	private static void refreshVector(cw v, be matrix, cw out) {
		matrix.a(v, out);
		v.a(v.d);
	}
	
	@Override
	public void onUpdate(float timeDelta) {
		time += timeDelta;
		flashTimer += timeDelta;
		scheduler.update(timeDelta);
		thunderMotion.update(timeDelta);
		// light direction follows the camera
		lightTransform.a(0.0f, -1.0f, 0.8f);
		lightTransform.b(thunderMotion.getCameraTransform());
		sunDirection.a(lightTransform, 0.0f);
		// Java % keeps the sign, so the offset stays in (-1, 0] and scrolls one full repeat per
		// 100 seconds.
		skyOffset = (skyOffset - 0.01f * timeDelta) % 1.0f;
		// update touch targets
		idleMotion.getLeftTarget(tmpVector);
		leftTarget.a(tmpVector, 1.0f);
		idleMotion.getRightTarget(tmpVector);
		rightTarget.a(tmpVector, 1.0f);
		hammerMotion.getHammerPosition(tmpVector);
		hammerZone.a(tmpVector, 1.0f);
		hammerMotion.getHammerPosition(tmpVector);
		lightning.setOrigin(tmpVector.a, tmpVector.b, tmpVector.c);
		lightning.update(timeDelta);
	}
	
	@Override
	public void onDraw(ca renderer) {
		// render scene
		thunderMotion.render(renderer);
		valrarix._engine30.aq.a.a(true);
		valrarix._engine30.aq.a.m(GLES30.GL_DEPTH_TEST);
		valrarix._engine30.aq.a.m(GLES30.GL_CULL_FACE);
		valrarix._engine30.aq.a.k(GLES30.GL_BLEND);
		// The first frame after a resize clears colour as well, so no stale content is read back.
		if (firstFrame) {
			valrarix._engine30.aq.a.a(0.0f, 0.0f, 0.0f, 0.0f);
			renderer.a(sceneTarget, GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT,
				true);
			firstFrame = false;
		} else {
			
			// post process
			renderer.a(sceneTarget, GLES30.GL_DEPTH_BUFFER_BIT, true);
			cf post = renderer.c.b("post_tint");
			renderer.a(post);
			post.a(42, 0.85f, 0.85f, 0.85f, 0.85f);
			post.a(15, 0);
			screenQuad.a();
			valrarix._engine30.aq.a.a(false);
			renderer.a(renderer.a.d("plane_rendertarget"));
			valrarix._engine30.aq.a.a(true);
		}
		// prepare lightning bolt meshes
		renderer.f();
		renderer.a(0.0f, 5.0f, 0.0f);
		hammerMotion.prepareScene(renderer, flashPass, renderer.c.b("skinned_solidcolor"));
		renderer.f();
		lightning.render(renderer);
		screenQuad.a(renderer, sceneTarget.f());
		
		be view = renderer.b();
		refreshVector(leftTarget, view, leftTarget);
		refreshVector(rightTarget, view, rightTarget);
		refreshVector(hammerZone, view, hammerZone);
		
		renderer.a(null, GLES30.GL_DEPTH_BUFFER_BIT, true);
		// render characters
		renderer.f();
		renderer.a(0.0f, 5.0f, 0.0f);
		idleMotion.prepareScene(renderer, lightPass);
		hammerMotion.prepareScene(renderer, lightPass);
		valrarix._engine30.aq.a.a(false);
		
		// render map
		renderer.f();
		cf sky = renderer.c.b("sky");
		renderer.a(sky);
		sky.a(32, skyOffset, 0.0f, 0.0f);
		sky.a(15, 0);
		renderer.b.d("scene_thor_sky");
		renderer.a(renderer.a.d("scene_thor_sky"));
		
		cf simple = renderer.c.b("simple");
		renderer.a(simple);
		simple.a(15, 0);
		renderer.b.d("scene_thor_terrain");
		renderer.a(renderer.a.d("scene_thor_terrain"));
		
		valrarix._engine30.aq.a.m(GLES30.GL_BLEND);
		
		// render glow
		renderer.f();
		renderer.a(projection);
		cf shader = renderer.c.b("mjolnir_glow");
		renderer.a(shader);
		valrarix._engine30.aq.a.f(GLES30.GL_ONE, GLES30.GL_ONE_MINUS_SRC_ALPHA);
		shader.a(15, 0);
		screenQuad.a();
		shader.a(20, 1);
		renderer.b.d("glow_fire");
		shader.a(37, aspect);
		// Glow phase repeats every 20 seconds of scene time.
		shader.a(39, (time / 20) % 1.0f);
		renderer.a(renderer.a.d("plane_2x2"));
		
		final float lightFuzz = lightning.getProgress();
		// Flash drawn only strictly inside (0, 1); at 0 and 1 nothing is added.
		if (lightFuzz > 0 && lightFuzz < 1.0f) {
			shader = renderer.c.b("lightning_flash");
			renderer.a(shader);
			// Brightness falls as progress rises: progress 0.2 gives 0.4, 0.9 gives 0.05; blended
			// additively.
			float fuzz = (1.0f - lightFuzz) / 2;
			shader.a(42, fuzz, fuzz, fuzz, 0.0f);
			valrarix._engine30.aq.a.f(GLES30.GL_ONE, GLES30.GL_ONE);
			renderer.a(renderer.a.d("plane_rendertarget"));
		}
		
		// Below 0.01 the overlay is skipped entirely.
		if (notifyAlpha > 0.01f) {
			thunderMotion.render(renderer);
			cf tint = renderer.c.b("tint");
			renderer.a(tint);
			tint.a(15, 0);
			renderer.b.d("notify_bg_nomip");
			tint.a(42, notifyAlpha, notifyAlpha, notifyAlpha, notifyAlpha);
			valrarix._engine30.aq.a.f(GLES30.GL_ONE, GLES30.GL_ONE_MINUS_SRC_COLOR);
			String mesh;
			// A square screen (aspect exactly 1) uses the portrait background.
			if (aspect > 1.0f) {
				mesh = "notify_bg_landscape";
			} else {
				mesh = "notify_bg_portrait";
			}
			renderer.a(renderer.a.d(mesh));
			if (notifyIcon != null) {
				valrarix._engine30.aq.a.k(GLES30.GL_DEPTH_TEST);
				renderer.b.d(notifyIcon);
				valrarix._engine30.aq.a.f(GLES30.GL_ONE, GLES30.GL_ONE_MINUS_SRC_ALPHA);
				renderer.a(renderer.a.d("notify_icon"));
			}
		}
	}
	
	@Override
	public void onResume() {
		scheduler.requestState(AnimationPriority.NOTIFY_CALL);
	}
	
	@Override
	public void onPause() {
		scheduler.requestState(AnimationPriority.NOTIFY_EMAIL);
	}
	
	@Override
	public void onAcceleration(float value, float bias) {
		thunderMotion.setTargetZoom(value);
	}
	
	@Override
	public void onMessage() {
		scheduler.requestState(AnimationPriority.NOTIFY_SMS);
	}
	
	@Override
	public void onScreenTouch(MotionEvent e, int width, int height) {
		// Maps pixels to [-1, 1] with y flipped so upward is positive, matching the targets.
		final float x = e.getX() / width * 2 - 1;
		final float y = -(e.getY() / height * 2 - 1);
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			// The hammer is tested first, so it wins where it overlaps a side target; with quotes
			// off, touches there fall through to the other tests.
			if (touchDistance(x, y, hammerZone) < 0.15f && ThorWallpaperEngine.quotesEnabled) {
				// hammer!
				QuotePlayer.playQuote();
			}
			else if (touchDistance(x, y, leftTarget) < 0.15f
					|| touchDistance(x, y, rightTarget) < 0.15f) {
				scheduler.requestState(AnimationPriority.TOUCH);
			} else if (y > 0 && flashTimer < 2.0f) {
				flashTimer = 0;
				SoundEffectAnimation.playSound(R.raw.thunder_short);
			}
		}
	}
	
}
