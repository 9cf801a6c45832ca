package com.dravenex.emupsxxl.ui;

import android.content.Context;
import android.view.MotionEvent;

import com.dravenex.emupsxxl.MainActivity;
import com.dravenex.emupsxxl.system.Preferences;
import com.dravenex.emupsxxl.util.LogManager;
import com.dravenex.emupsxxl.util.Logger;

import javax.microedition.khronos.opengles.GL10;

// sprite generico
public class Sprite {
	/**
	 * Slot 0 is the normal image and sets the size, slot 1 the highlighted one, null without a
	 * path; addFrame may fill any slot 0-3.
	 */
	public Texture[] texture;
	public int move_index;
	public float W, H;
	public boolean visible;
	private Context context;
	private static final Logger logger = LogManager.getLogger(MainActivity.class.getName());
	public float x, y;
	public int pointer_id;
	public float alpha;
	private float ratio_w, ratio_h;
	private float col_factor;
	public int frame;
	
	public void init(EmuViewRenderer renderer, String texture_path, String texture_highlighted_path) {
		this.x = 0; // posizione su schermo
		this.y = 0;
		this.pointer_id = -1; // id puntatore che sta toccando lo schermo
		this.visible = true;
		this.texture = new Texture[4];
		this.texture[0] = renderer.loadTexture(texture_path);
		if(texture_highlighted_path != null) {
			this.texture[1] = renderer.loadTexture(texture_highlighted_path);
		}
		this.W = this.texture[0].getWidth(); // larghezza texture in pixel
		this.H = this.texture[0].getHeight(); // altezza texture in pixel
		this.alpha = 1.0f; // default full opacity
		this.col_factor = 1.0f; // dimensione area di collisione, 1.0 = dimensione dell'immagine
		this.ratio_w = 1.0f;
		this.ratio_h = 1.0f;
		this.context = renderer.context;
	}
	
	/**
	 * pos must be 0-3, or the store throws ArrayIndexOutOfBoundsException. W and H keep slot 0's
	 * size.
	 */
	public void addFrame(EmuViewRenderer renderer, String texture_path, int pos) {
		this.texture[pos] = renderer.loadTexture(texture_path);
	}
	
	
	public void draw(GL10 gl, EmuViewRenderer renderer) {
		
	}
	
	
	public boolean onTouch(MotionEvent e, int pointerIndex) { // ritorna true se deve essere gestito come tocco    
		return true;
	}
	

	/**
	 * x,y is the top-left corner, so the test runs on a box around the centre. With W=64 and a
	 * factor of 1.5 the half width is 48, so touches within 48 px either side count; edges are
	 * excluded.
	 */
	public boolean isCollision(MotionEvent e, int pointerIndex) { // ritorna true se c'e' collisione 
		float width = this.W;
		float height = this.H;
		
		float x = this.x+width/2;
		float y = this.y+height/2;
		
		// half extents of the collision area around the sprite centre
		width = width/2*col_factor;
		height = height/2*col_factor;

	
		// -2 tries each pointer in turn and records the first hit in move_index; -1 uses the
		// event's first pointer.
		if(pointerIndex == -2) {// check all pointers
			for (int i = 0; i < e.getPointerCount(); i++) {
				if(this.isCollision(e, i) == true) {
					move_index = i;
					return true;
				}
			}

			return false;
		} else if(pointerIndex != -1) { // check single pointer specified in parameter 'pointerIndex'
			if(e.getX(pointerIndex) > (x - width) && e.getX(pointerIndex) < (x + width) && e.getY(pointerIndex) > (y - height) && e.getY(pointerIndex) < (y + height)) {
				return true;
			}
			
		} else { // check generic pointer (mouse or single touch)
			if(e.getX() > (x - width) && e.getX() < (x + width) && e.getY() > (y - height) && e.getY() < (y + height)) {
				return true;
			}
		}
		
		return false;
	}
	
	
	/**
	 * Long side over short side, stored on the shorter axis: 1920x1080 gives ratio_h 1.78. Equal
	 * sides take the portrait branch, giving 1 and 1.
	 */
	public void updateRatio(EmuViewRenderer renderer) {
		float width = renderer.getWidth();
		float height = renderer.getHeight();
		
		if(width > height) { // landscape mode
			this.ratio_w = 1.0f;
			this.ratio_h = width / height;
		} else { // portrait mode
			this.ratio_w = height / width;
			this.ratio_h = 1.0f;
		}
	}
	
	public void vibrate() {
		this.vibrate(30);
	}
	
	public void vibrate(int time) {
		if(Preferences.instance().isVibrationEnabled() == true) {
			// Needs the renderer's context to be MainActivity; does nothing while vibration is off
			// in preferences.
			MainActivity activity = (MainActivity) this.context;
			activity.vibrate(time);
		}
	}

	public float getRatioH() {
		return ratio_h;
	}
	
	public float getRatioW() {
		return ratio_w;
	}
	
	
	public void setCollisionFactor(float collisionfactor) {
		col_factor = collisionfactor;
	}

}
