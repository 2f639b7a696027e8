/*
 * Stores per-frame position, up and forward vectors for a named tag and serves them by frame,
 * optionally blended between two frames. Every vector read goes through sampleVector, which checks
 * frame numbers and gives (0,0,1) for bad input. Orientation and position quaternions are derived
 * by buildFrames on the first request and then reused, so values set afterwards do not reach them.
 */
package valrarix._engine30;

public class Tag {
	private String name;
	/**
	 * Built together by buildFrames; null until the first getOrientation or getPositionQuat call.
	 */
	private Quaternion[] orientations = null;
	private Quaternion[] positionQuats = null;
	private Vec3 scratch;
	private final float[] positions;
	private final float[] ups;
	private final float[] forwards;
	public final int frameCount;
	
	/**
	 * Each series holds 3 floats per frame, all zero until the setters fill them.
	 */
	public Tag(int frameCount) {
		this.frameCount = frameCount;
		positions = new float[frameCount * 3];
		ups = new float[frameCount * 3];
		forwards = new float[frameCount * 3];
	}
	
	/**
	 * Fills out from series: the exact frame when blendAmount is below 0.001 or blendNum is -1,
	 * otherwise a linear mix toward blendNum. Example: values 0 and 4 with blendAmount 0.25 give
	 * 1.
	 */
	private void sampleVector(Vec3 out, int frame, int blendNum, float blendAmount, float[] series) {
		if (frame * 3 >= series.length || frame < 0) {
			Log2.error("ERROR: Tried to get tag value on invalid frame " + frame);
			out.y = 0;
			out.x = 0;
			out.z = 1;
			return;
		}
		
		if( blendAmount < 0.001 || blendNum == -1 ) {
			int off = frame * 3;
			out.x = series[off + 0];
			out.y = series[off + 1];
			out.z = series[off + 2];
		}
		else {
			// The blend frame must be in range and the amount within 0..1; otherwise out becomes
			// (0,0,1).
			if (blendNum * 3 >= series.length || blendNum < 0 || blendAmount > 1 || blendAmount < 0) {
				Log2.error("ERROR: Tried to get tag value with invalid blend info!  blendNum=" + blendNum + " blendAmount=" + blendAmount);
				out.y = 0;
				out.x = 0;
				out.z = 1;
				return;
			}
			
			final int fOffset = frame * 3;
			final int bOffset = blendNum * 3;
			final float f0 = series[fOffset + 0];
			final float f1 = series[fOffset + 1];
			final float f2 = series[fOffset + 2];

			final float s0 = series[bOffset + 0];
			final float s1 = series[bOffset + 1];
			final float s2 = series[bOffset + 2];
			
			float oneMinusBlend = 1 - blendAmount;
			
			out.x = (f0 * oneMinusBlend) + (s0 * blendAmount);
			out.y = (f1 * oneMinusBlend) + (s1 * blendAmount);
			out.z = (f2 * oneMinusBlend) + (s2 * blendAmount);
		}
	}
	
	/**
	 * For each frame, across = forward × up completes a basis with forward and up, which becomes a
	 * normalized rotation; the position quaternion carries that frame's position.
	 */
	private void buildFrames() {
		orientations = new Quaternion[frameCount];
		positionQuats = new Quaternion[frameCount];
		Vec3 across = new Vec3(), forward = new Vec3(), up = new Vec3();
		
		for( int i = 0; i < frameCount; i++ ) {
			fillForward(forward, i);
			fillUp(up, i);
			Vec3.cross(across, forward, up);
			orientations[i] = new Quaternion();
			QuatUtil.fromAxes(orientations[i], across, forward, up);
			QuatUtil.normalize(orientations[i]);
			positionQuats[i] = new Quaternion();
			toPositionQuat(positionQuats[i], i);
		}
	}
	
	public Vec3 getPosition() {
		return getPositionAt(0);
	}
	
	/**
	 * No range check: a frame past the end throws ArrayIndexOutOfBoundsException.
	 */
	public String describe(int frame) {
		return "Tag Pos " + positions[frame * 3] + " " + positions[frame * 3 + 1] + " " + positions[frame * 3 + 2] + "   "
				+ "Up: " + ups[frame * 3] + " " + ups[frame * 3 + 1] + " " + ups[frame * 3 + 2] + "   "
				+ "Fw: " + forwards[frame * 3] + " " + forwards[frame * 3 + 1] + " " + forwards[frame * 3 + 2];
	}
	
	@Override
	public String toString() {
		return describe(0);
	}

	/**
	 * No bounds check: frame must be below frameCount.
	 */
	protected void setPosition(float x, float y, float z, int frame) {
		final int offset = frame * 3;
		positions[offset + 0] = x;
		positions[offset + 1] = y;
		positions[offset + 2] = z;
	}

	public void fillPosition(Vec3 out, int frame) {
		sampleVector(out, frame, -1, 0, positions);
	}

	public void fillPosition(Vec3 out, int frame, int nextFrame, float blend) {
		sampleVector(out, frame, nextFrame, blend, positions);
	}

	/**
	 * Stores the position as (x, y, z, 1), so an out-of-range frame yields (0, 0, 1, 1); scratch
	 * is allocated once and reused.
	 */
	public void toPositionQuat(Quaternion positionQuat, int frame) {
		if( scratch == null )
			scratch = new Vec3();
		
		sampleVector(scratch, frame, -1, 0, positions);
		positionQuat.set(scratch.x, scratch.y, scratch.z, 1);
	}

	protected void setName(String name) {
		this.name = name;
	}

	public Vec3 getForward() {
		return getForwardAt(0);
	}
	
	/**
	 * Allocates a new vector on each call; the fill methods write into the caller's vector
	 * instead.
	 */
	public Vec3 getPositionAt(int frame) {
		Vec3 ret = new Vec3();
		fillPosition(ret, frame);
		return ret;
	}

	protected void setUp(float x, float y, float z, int frame) {
		final int offset = frame * 3;
		ups[offset + 0] = x;
		ups[offset + 1] = y;
		ups[offset + 2] = z;
	}

	public void fillUp(Vec3 u, int frame) {
		sampleVector(u, frame, -1, 0, ups);
	}
	
	public Vec3 getUp() {
		return getUpAt(0);
	}

	public Vec3 getForwardAt(int frame) {
		Vec3 ret = new Vec3();
		fillForward(ret, frame);
		return ret;
	}
	
	protected void setForward(float x, float y, float z, int frame) {
		final int offset = frame * 3;
		forwards[offset + 0] = x;
		forwards[offset + 1] = y;
		forwards[offset + 2] = z;
	}

	public void fillForward(Vec3 f, int frame) {
		sampleVector(f, frame, -1, 0, forwards);
	}

	public Vec3 getUpAt(int frame) {
		Vec3 ret = new Vec3();
		fillUp(ret, frame);
		return ret;
	}
	
	public String getName() {
		return name;
	}

	/**
	 * Out-of-range frames are logged and fall back to frame 0; with zero frames that index throws
	 * as well.
	 */
	public Quaternion getOrientation(int animFrame) {
		Quaternion ret;
		
		if( orientations == null )
			buildFrames();
		
		if (animFrame < 0 || animFrame >= orientations.length) {
			Log2.error("ERROR: animQuat for invalid frame: " + animFrame + ", " + name);
			ret = orientations[0];
		}
		else
			ret = orientations[animFrame];
		
		return ret;
	}
	
	/**
	 * Same lazy build and frame-0 fallback as getOrientation.
	 */
	public Quaternion getPositionQuat(int animFrame) {
		Quaternion ret;
		
		if( positionQuats == null )
			buildFrames();
		
		if (animFrame < 0 || animFrame >= positionQuats.length) {
			Log2.error("ERROR: animPos for invalid frame: " + animFrame + ", " + name);
			ret = positionQuats[0];
		}
		else
			ret = positionQuats[animFrame];
		
		return ret;
	}
}
