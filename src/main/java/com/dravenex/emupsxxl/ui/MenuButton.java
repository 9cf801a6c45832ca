package com.dravenex.emupsxxl.ui;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;

// Top centre button opening the app menu; holds no key.
public class MenuButton extends JoyButton {

	private static MenuButton _instance = null;
	public static MenuButton instance()
	{
		if (_instance == null)
			_instance = new MenuButton();
		return _instance;
	}

	public Context context;

	public MenuButton() {
		super(0, 0.5f, 0.10f, 0.06f, 0.5f, 0.60f);
	}

	@Override
	public boolean onTouch(MotionEvent event, int id) {
		if (!visible) return false;

		int action = event.getActionMasked();
		if (isPress(event, id))
		{
			pointer_id = event.getPointerId(id);
			frame = 1;
		}
		else
		{
			if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP)
					&& id == event.getActionIndex() && isCollision(event, id))
				((Activity) context).openOptionsMenu();
			if (isRelease(event, id))
			{
				pointer_id = -1;
				frame = 0;
			}
		}
		return true;
	}
}
