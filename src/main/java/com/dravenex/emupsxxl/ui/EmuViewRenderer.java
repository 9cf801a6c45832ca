/*
 * Draws each frame of the emulated console's screen, with the on-screen gamepad controls, through
 * OpenGL ES 1.x. init takes the EmuCore singleton and the texture-compression preference, and
 * loadResources sets up the control singletons and the marker and title textures. On each draw
 * call, the core's state picks between a centred title splash and drawScreen. drawScreen steps one
 * emulated frame, updates sound, and copies the core's screen into a GL texture via updateTexture.
 * It then computes renderRect and draws the controls the current controller type uses. drawOverlay
 * adds a translucent marker at the virtual stick position, and renderRect is exposed to other code
 * through getRenderRect.
 */
package com.dravenex.emupsxxl.ui;

import android.content.Context;
import android.graphics.Rect;

import com.dravenex.emulator.EmuCore;
import com.dravenex.emupsxxl.R;
import com.dravenex.emupsxxl.system.Preferences;
import com.dravenex.emupsxxl.system.Statistics;
import com.dravenex.emupsxxl.util.LogManager;
import com.dravenex.emupsxxl.util.Logger;

import java.nio.ByteBuffer;
import java.text.DecimalFormat;

import javax.microedition.khronos.opengles.GL10;

public class EmuViewRenderer extends Renderer {
private static final Logger logger = LogManager.getLogger(EmuViewRenderer.class.getName());

	/**
	 * Created on the first updateTexture call with the screen size at that moment; later frames
	 * only replace its pixels.
	 */
	private Texture texture;
	private Texture markerTexture;
	private Texture titleTexture;

	private EmuCore emuControl;

	/**
	 * Destination rectangle in view pixels, rewritten by every drawScreen call; in stretch mode it
	 * can extend past the right edge of the view.
	 */
	private Rect renderRect = new Rect(0,0,0,0);
	/**
	 * Source rectangle in texture pixels: the full frame width, cut to the viewport height.
	 */
	private Rect renderSrcRect = new Rect(0,0,0,0);
	/**
	 * When true, updateTexture still binds the texture and sets its parameters but uploads no
	 * pixels.
	 */
	private boolean packedTextures = false;

	/**
	 * Reused between frames and reallocated only when the frame's byte length changes.
	 */
	private ByteBuffer textureUpdateBuffer = null;
	private int textureUpdateBufferSize = 0;

	private DecimalFormat statisticsOutputFormat = new DecimalFormat("0.0");

	public EmuViewRenderer(Context context) {
		super(context);

	}

	/** Where the screen bitmap was last drawn, in view pixels. */
	public Rect getRenderRect() {
		// The same Rect object is returned every time, so a caller holding it sees the values
		// written by later frames.
		return renderRect;
	}

	@Override
	protected void init() {
		// draw returns early while emuControl is null, so nothing renders until this has run.
		emuControl = EmuCore.instance();
		packedTextures = Preferences.instance().isTextureCompressionEnabled();
	}

	@Override
	protected void loadResources() {

		// Load ui textures
		MenuButton.instance().init(this, "menu_0.png", "menu_1.png");
		// Only the menu button is given the context.
		MenuButton.instance().context=context;
		Switch1.instance().init(this, "switch1_0.png", "switch1_1.png");
		Switch2.instance().init(this, "switch2_0.png", "switch2_1.png");
		JoyButtonCross.instance().init(this, "button_cross0.png", "button_cross1.png");
		JoyButtonTriangle.instance().init(this, "button_triangle0.png", "button_triangle.png");
		JoyButtonCircle.instance().init(this, "button_circle0.png", "button_circle1.png");
		JoyButtonSquare.instance().init(this, "button_square0.png", "button_square1.png");
		JoyButtonR1.instance().init(this, "button_r10.png", "button_r11.png");
		JoyButtonR2.instance().init(this, "button_r20.png", "button_r21.png");
		JoyButtonR3.instance().init(this, "button_r30.png", "button_r31.png");
		JoyButtonL1.instance().init(this, "button_l10.png", "button_l11.png");
		JoyButtonL2.instance().init(this, "button_l20.png", "button_l21.png");
		JoyButtonL3.instance().init(this, "button_l30.png", "button_l31.png");
		JoyArrows.instance().init(this, "arrows.png", null);
		JoyArrows.instance().setCollisionFactor(1.4f);
		JoyStick.instance().init(this, "stick0.png", "stick1.png");
		// The stick gets two extra images at frame indices 2 and 3, beyond the two passed to init.
		JoyStick.instance().addFrame(this, "stick2.png", 2);
		JoyStick.instance().addFrame(this, "stick3.png", 3);
		JoyAnalogLeft.instance().init(this,"analog.png",null);
		JoyAnalogLeft.instance().setCollisionFactor(1.5f);

		JoyStickAnalogLeft.instance().init(this, "analog_stick.png", null);
		JoyAnalogRight.instance().init(this,"analog.png",null);
		JoyAnalogRight.instance().setCollisionFactor(1.5f);

		JoyStickAnalogRight.instance().init(this, "analog_stick.png", null);
		JoyButtonMouseL.instance().init(this, "button_mouse_l0.png", "button_mouse_l1.png");
		JoyButtonMouseR.instance().init(this, "button_mouse_r0.png", "button_mouse_r1.png");
		JoyButtonRed.instance().init(this, "button_red0.png", "button_red1.png");
		JoyButtonGrey1.instance().init(this, "button_grey0.png", "button_grey1.png" );
		// Both grey buttons share the same pair of images.
		JoyButtonGrey2.instance().init(this,"button_grey0.png", "button_grey1.png");

		// Used only by drawOverlay for the stick marker; if it is null, no marker is drawn.
		markerTexture = loadTexture("spot.png");

		// Load splash screen
		titleTexture = loadTexture(context.getResources().getString(R.string.main_title));
	}

	/**
	 * Has the core render its viewport into the screen object, then copies the pixels into a heap
	 * buffer and from there into textureUpdateBuffer for upload. The buffer holds row bytes times
	 * height; for example, a 640x480 screen at 2560 bytes per row gives 1,228,800 bytes. The
	 * upload reads this buffer as 4-byte RGBA.
	 */
	private void updateTexture() {
		emuControl.renderVP(emuControl.getScreen(), emuControl.getScreen().getWidth(), emuControl.getScreen().getHeight());

		ByteBuffer buf = ByteBuffer.allocate(emuControl.getScreen().getRowBytes() * emuControl.getScreen().getHeight());
		emuControl.getScreen().copyPixelsToBuffer(buf);

		byte[] textureUpdateData = buf.array();

		if (textureUpdateData == null) {
			return;
		}
		if (textureUpdateBuffer == null || textureUpdateBufferSize != textureUpdateData.length) {
			textureUpdateBuffer = ByteBuffer.allocate(textureUpdateData.length);
			textureUpdateBufferSize = textureUpdateData.length;
		}

		// put leaves the position at the end of the data; resetting it to 0 makes GL read the
		// frame from its first byte.
		textureUpdateBuffer.put(textureUpdateData);
		textureUpdateBuffer.position(0);

		boolean newTexture = false;
		// The first frame allocates a handle and defines the texture storage with glTexImage2D;
		// every later frame overwrites it in place with glTexSubImage2D.
		if (texture == null) {
			int textureHandle = allocTexture();
			texture = new Texture(textureHandle,emuControl.getScreen().getWidth(), emuControl.getScreen().getHeight());
			newTexture = true;
		}

		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.getHandle());
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

		// An alignment of 1 makes GL read rows tightly packed, whatever the row width.
		gl.glPixelStorei(GL10.GL_UNPACK_ALIGNMENT, 1);
		gl.glPixelStorei(GL10.GL_PACK_ALIGNMENT, 1);

		// Packed textures are not uploaded here
		if (!packedTextures) {
			if (newTexture) {
				gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA,
						texture.getWidth(), texture.getHeight(), 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, textureUpdateBuffer);
			} else {
				gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, texture.getWidth(), texture.getHeight(),
						GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, textureUpdateBuffer);
			}
		}
		// Unbinding leaves the next drawing call with no texture bound unless it binds its own.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
	}

	public boolean is_portrait = false;

	@Override
	protected void draw(float timeElapsedLastFrameSec) {
		if(emuControl==null) return;

		// Portrait means strictly taller than wide, so a square view counts as landscape.
		is_portrait = getWidth()<getHeight(); // whether the device is held in portrait mode
		if (!emuControl.isInvalid()) {
			drawScreen(timeElapsedLastFrameSec);
		} else {
			drawScreenSaver(timeElapsedLastFrameSec);
		}
	}

	/**
	 * Fits the title to at most half the view width in landscape; portrait doubles that factor.
	 * Example: an 800-wide title on a 1280x720 view gives widthHint 640 and factor 0.8. On a
	 * 720x1280 view, widthHint is 360 and factor 360/800*2 = 0.9, giving a 720-wide image that
	 * spans the view. The result is centred on both axes.
	 */
	private void drawScreenSaver(float timeElapsedLastFrameSec) {
		// Display a Splash image
		if (titleTexture == null) return;

		int screenWidth = getWidth();
		int screenHeight = getHeight();

		int width = titleTexture.getWidth();
		int height = titleTexture.getHeight();

		int widthHint = titleTexture.getWidth();
		int maxWidth = screenWidth/2;
		widthHint = widthHint > maxWidth ? maxWidth : widthHint;
		float factor = (float) widthHint / titleTexture.getWidth();

		if (is_portrait) {
			factor = (float) widthHint / titleTexture.getWidth() * 2.0f;
		}

		float scaledWidth = width * factor;
		float scaledHeight = height * factor;
		float x = (screenWidth - scaledWidth) / 2;
		float y = (screenHeight - scaledHeight) / 2;
		Quad.draw(gl, titleTexture, x, y, scaledWidth, scaledHeight, Color.WHITE, true);
	}

	private void drawScreen(float timeElapsedLastFrameSec){

		// Preferences are read on every frame, so changes apply to the next frame drawn.
		boolean stretchRenderMode = Preferences.instance().isStretchZoomEnabled();
		int videoFx = Preferences.instance().getVideoFx();
			
		int frameSizeWidth = emuControl.getScreen().getWidth();
		int frameSizeHeight = emuControl.getScreen().getHeight();

		// background colour
		
		if ( is_portrait ) {
			gl.glClearColor(0.3f, 0.3f, 0.3f, 0.0f);
		} else {
			gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		}
		
		disableAlphaBlending();
		
		emuControl.setVideoFx(videoFx);

		// When paused, no new frame is emulated, but sound is still updated and the texture is
		// re-uploaded from the current screen.
		if (!emuControl.isInvalid()) {
			if (!emuControl.isPaused()) {
				emuControl.emulateFrame(0);
			}
			emuControl.updateSound();
			updateTexture();
		}

		float xPercentageToCut;
		int widthToAdd=0;

		if (stretchRenderMode) {

			// xPercentageToCut is the share of the screen width lying outside the viewport.
			// Stretch widens renderRect so that only the viewport part fills the view. Example:
			// screen 1024, viewport 640, view 1280: cut 0.375, widthToAdd 1280/0.625-1280 = 768.
			// The rect spans 0..2048, and 640/1024 of 2048 is 1280.
			xPercentageToCut = (emuControl.getScreen().getWidth() - emuControl.getViewportWidth()) / (float) emuControl.getScreen().getWidth();
			if (xPercentageToCut!=0) widthToAdd = (int)(1 / (1-xPercentageToCut)*getWidth())-getWidth();
			
			renderRect.set(0, 0, getWidth()+widthToAdd, getHeight());
		} else {

			xPercentageToCut = (emuControl.getScreen().getWidth() - emuControl.getViewportWidth()) / (float) emuControl.getScreen().getWidth();

			int height = getHeight();
			
			// Scales the width by frame height over frame width, then adds the cut share. Example:
			// view 1280, frame 1024x512, viewport 640: width 640, then 880. offX is 200, and left
			// is 200 + (330>>1) = 365. Height fills the view.
			int width	 	= (int)(getWidth() * (float)frameSizeHeight / (float)frameSizeWidth);
			width 			= (int)(width + width * xPercentageToCut);

			int offX = (getWidth() - width) / 2;
			int offY = (getHeight() - height) / 2;

			// The cast applies to the product before the shift halves it.
			int left = offX + ((int) (xPercentageToCut * width) >> 1);
			renderRect.set(left, offY, left + width, offY + height);
		}
		
		// if is portrait screen deactivate stretchRederMode
		if ( is_portrait ) {
			// Portrait replaces either result above, anchoring the frame at the top left. Example:
			// view width 720, screen 1024, viewport 640: width 720*1.6 = 1152, height 720*512/1024
			// = 360.
			float widthFactor = (float) emuControl.getScreen().getWidth() / (float) emuControl.getViewportWidth();
						
			int width = (int)(getWidth() * widthFactor);
			int height = (int)(getWidth() * (float)frameSizeHeight / (float)frameSizeWidth);
			
			renderRect.set( 0, 0, width, height );
		}
		
		// Cut the source to the viewport height
		renderSrcRect.set( 0, 0, frameSizeWidth, (int)((float) frameSizeHeight * emuControl.getViewportHeight() / emuControl.getScreen().getHeight()) );
		// The final argument is true only when the video effect setting is 1.
		Quad.draw(gl, texture, renderRect, renderSrcRect, Color.WHITE, (videoFx == 1));

		MenuButton button = MenuButton.instance();
		Switch1 switch1 = Switch1.instance();
		Switch2 switch2 = Switch2.instance();
		JoyButtonCross cross = JoyButtonCross.instance();
		JoyButtonTriangle triangle = JoyButtonTriangle.instance();
		JoyButtonCircle circle = JoyButtonCircle.instance();
		JoyButtonSquare square = JoyButtonSquare.instance();
		JoyButtonR1 buttonR1 = JoyButtonR1.instance();
		JoyButtonR2 buttonR2 = JoyButtonR2.instance();
		JoyButtonR3 buttonR3 = JoyButtonR3.instance();
		JoyButtonL1 buttonL1 = JoyButtonL1.instance();
		JoyButtonL2 buttonL2 = JoyButtonL2.instance();
		JoyButtonL3 buttonL3 = JoyButtonL3.instance();
		JoyArrows arrows = JoyArrows.instance();
		JoyStick stick = JoyStick.instance();
		JoyAnalogLeft analogLeft = JoyAnalogLeft.instance();
		JoyStickAnalogLeft stickAnalogLeft = JoyStickAnalogLeft.instance();
		JoyAnalogRight analogRight = JoyAnalogRight.instance();
		JoyStickAnalogRight stickAnalogRight = JoyStickAnalogRight.instance();
		JoyButtonMouseL mouseL = JoyButtonMouseL.instance();
		JoyButtonMouseR mouseR = JoyButtonMouseR.instance();
		JoyButtonRed red = JoyButtonRed.instance();
		JoyButtonGrey1 grey1 = JoyButtonGrey1.instance();
		JoyButtonGrey2 grey2 = JoyButtonGrey2.instance();

		enableAlphaBlending();

		// With the swap preference, the controller on port 2 decides which controls are shown.
		int port = EmuCore.PORT_1;
		if (Preferences.instance().isJoystickSwapEnabled()) {
			port = EmuCore.PORT_2;
		}
		int controller = emuControl.getControllerType(port);

		// All controls, the menu button included, are made visible first, and the branches below
		// then hide some. Without this reset, flags hidden for an earlier controller type or by
		// the GUI toggle would stay hidden. No branch hides the menu button.
		showGUI(true);
		
		if (controller == EmuCore.CONTROLLER_STANDARD) {
			stickAnalogRight.visible = false;
			analogRight.visible = false;
			stickAnalogLeft.visible = false;
			analogLeft.visible = false;
			buttonR3.visible = false;
			buttonL3.visible = false;
			mouseR.visible = false;
			mouseL.visible = false;
			grey2.visible = false;
			grey1.visible = false;
			red.visible = false;
		}
		if (controller == EmuCore.CONTROLLER_DUALSHOCK) {
			mouseR.visible = false;
			mouseL.visible = false;
			grey2.visible = false;
			grey1.visible = false;
			red.visible = false;
		}
		if (controller == EmuCore.CONTROLLER_MOUSE) {
			stickAnalogRight.visible = false;
			analogRight.visible = false;
			stickAnalogLeft.visible = false;
			analogLeft.visible = false;
			buttonR3.visible = false;
			buttonR2.visible = false;
			buttonR1.visible = false;
			buttonL3.visible = false;
			buttonL2.visible = false;
			buttonL1.visible = false;
			square.visible = false;
			circle.visible = false;
			triangle.visible = false;
			cross.visible = false;
			stick.visible = false;
			arrows.visible = false;
			switch2.visible = false;
			switch1.visible = false;
			grey2.visible = false;
			grey1.visible = false;
			red.visible = false;
		}
		if (controller == EmuCore.CONTROLLER_GUNCON) {
			buttonR3.visible = false;
			buttonR2.visible = false;
			buttonR1.visible = false;
			buttonL3.visible = false;
			buttonL2.visible = false;
			buttonL1.visible = false;
			stickAnalogRight.visible = false;
			analogRight.visible = false;
			stickAnalogLeft.visible = false;
			analogLeft.visible = false;
			square.visible = false;
			circle.visible = false;
			triangle.visible = false;
			cross.visible = false;
			stick.visible = false;
			arrows.visible = false;
			mouseR.visible = false;
			mouseL.visible = false;
			switch2.visible = false;
			switch1.visible = false;
		}

		// The core's GUI flag can hide everything, the menu button included, only in landscape; in
		// portrait the filtered controls are always drawn.
		if ( !is_portrait ) {
			if ( ! emuControl.isGUIVisible() ) 
					showGUI( false );
		} 

		
		// Controls are drawn in this order with alpha blending on, so later ones paint over
		// earlier ones where they overlap.
		button.draw(gl, this);

		switch1.draw(gl, this);
		switch2.draw(gl, this);

		cross.draw(gl, this);
		triangle.draw(gl, this);
		circle.draw(gl, this);
		square.draw(gl, this);

		buttonR1.draw(gl, this);
		buttonR2.draw(gl, this);
		buttonR3.draw(gl, this);
		buttonL1.draw(gl, this);
		buttonL2.draw(gl, this);
		buttonL3.draw(gl, this);

		arrows.draw(gl, this);
		stick.draw(gl, this);
		analogLeft.draw(gl, this);
		stickAnalogLeft.draw(gl, this);
		analogRight.draw(gl, this);
		stickAnalogRight.draw(gl, this);

		mouseL.draw(gl, this);
		mouseR.draw(gl, this);
		red.draw(gl, this);
		grey1.draw(gl, this);
		grey2.draw(gl, this);

		disableAlphaBlending();
	}

	@Override
	protected void drawOverlay(float timeElapsedLastFrameSec) {
		if (markerTexture != null) {
			enableAlphaBlending();
			VirtualGamepad gamepad = VirtualGamepad.instance();
			
			// A visibility of 0 skips the marker entirely; any other value is used as the marker's
			// alpha.
			float alpha = gamepad.getVisibility();
			if (alpha != 0) {
				Color alphaColor = new Color(1.0f,1.0f,1.0f,alpha);

				float stickX = gamepad.getStickX();
				float stickY = gamepad.getStickY();
				float stickXGap = gamepad.getStickXGap();
				float stickYGap = gamepad.getStickYGap();

				// The marker is centred on the stick position, with the gap values as its size. It
				// is drawn only when the virtual joypad is enabled and portrait mode is off.
				if (Preferences.instance().isVirtualJoypadEnabled() && !Preferences.instance().isPortraitEnabled() ) {
					Quad.draw(gl, markerTexture, stickX - stickXGap / 2, stickY - stickYGap / 2, stickXGap, stickYGap, alphaColor, true);
				}
			}
		}
	}

	/**
	 * Layout needs nothing here, because drawScreen and drawScreenSaver recompute it from getWidth
	 * and getHeight on every frame.
	 */
	@Override
	protected void resize(int width, int height) {
	}

	@Override
	protected void outputStatistics(Statistics statistics) {
		// The measured updates per second are logged as fps, next to a constant ups of 1.0, both
		// formatted to one decimal place.
		double fps = statistics.getUpdatesPerSecond(), ups = 1.0;
		String message = "Statistics: " + 
				statisticsOutputFormat.format(ups) + " ups / "
				+ statisticsOutputFormat.format(fps) + " fps";
		logger.info(message);
	}


	/**
	 * Sets the same visible flag on every control singleton, the menu button included; drawScreen
	 * calls it with true before filtering by controller type, and with false when the GUI is
	 * hidden in landscape.
	 */
	private void showGUI(boolean visible) {
		MenuButton button = MenuButton.instance();
		Switch1 switch1 = Switch1.instance();
		Switch2 switch2 = Switch2.instance();
		JoyButtonCross cross = JoyButtonCross.instance();
		JoyButtonTriangle triangle = JoyButtonTriangle.instance();
		JoyButtonCircle circle = JoyButtonCircle.instance();
		JoyButtonSquare square = JoyButtonSquare.instance();
		JoyButtonR1 buttonR1 = JoyButtonR1.instance();
		JoyButtonR2 buttonR2 = JoyButtonR2.instance();
		JoyButtonR3 buttonR3 = JoyButtonR3.instance();
		JoyButtonL1 buttonL1 = JoyButtonL1.instance();
		JoyButtonL2 buttonL2 = JoyButtonL2.instance();
		JoyButtonL3 buttonL3 = JoyButtonL3.instance();
		JoyArrows arrows = JoyArrows.instance();
		JoyStick stick = JoyStick.instance();
		JoyAnalogLeft analogLeft = JoyAnalogLeft.instance();
		JoyStickAnalogLeft stickAnalogLeft = JoyStickAnalogLeft.instance();
		JoyAnalogRight analogRight = JoyAnalogRight.instance();
		JoyStickAnalogRight stickAnalogRight = JoyStickAnalogRight.instance();
		JoyButtonMouseL mouseL = JoyButtonMouseL.instance();
		JoyButtonMouseR mouseR = JoyButtonMouseR.instance();
		JoyButtonRed red = JoyButtonRed.instance();
		JoyButtonGrey1 grey1 = JoyButtonGrey1.instance();
		JoyButtonGrey2 grey2 = JoyButtonGrey2.instance();
		
		square.visible = visible;
		circle.visible = visible;
		triangle.visible = visible;
		cross.visible = visible;			
		buttonL3.visible = visible;
		buttonL2.visible = visible;
		buttonL1.visible = visible;
		buttonR3.visible = visible;
		buttonR2.visible = visible;
		buttonR1.visible = visible;
		stick.visible = visible;
		arrows.visible = visible;
		stickAnalogLeft.visible = visible;
		analogLeft.visible = visible;
		stickAnalogRight.visible = visible;
		analogRight.visible = visible;
		switch2.visible = visible;
		switch1.visible = visible;
		mouseR.visible = visible;
		mouseL.visible = visible;
		grey2.visible = visible;
		grey1.visible = visible;
		red.visible = visible;
		button.visible = visible;
	}
}
