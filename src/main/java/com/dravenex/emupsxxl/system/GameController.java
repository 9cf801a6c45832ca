/*
 * Turns Android key and motion events into the emulator core's pad state: a button bitmask read
 * and written through EmuCore getKeys and setKeys, plus stick, mouse and light-gun calls. Key
 * events map keyboard letters, named gamepad buttons and numbered buttons onto pad buttons, and
 * the active controller type from Preferences decides where the thumb buttons go. Joystick motion
 * feeds both sticks and the analog triggers, while mouse motion drives either a mouse or a gun,
 * again depending on controller type. The last cursor position and trigger states persist in
 * fields between events, so one instance must see the whole event stream.
 */
package com.dravenex.emupsxxl.system;

import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dravenex.emulator.EmuCore;
import com.dravenex.emupsxxl.MainActivity;

public class GameController
{
    MainActivity parent;
    /**
     * The shared EmuCore instance, or a new one when none exists yet.
     */
    EmuCore emuControl;
    
    /**
     * Last mouse cursor position, used to turn absolute positions into deltas; it starts at 0, 0.
     */
    float old_x;
    float old_y;
    /**
     * Last pressed or released state of each analog trigger, so a key bit changes only when the
     * trigger crosses its threshold.
     */
    boolean old_left_trigger;
    boolean old_right_trigger;
    
    public GameController( MainActivity parent )
    {
        this.parent = parent;
        
        emuControl = EmuCore.instance();
        if ( emuControl == null )
            emuControl = new EmuCore();
        old_x = 0;
        old_y = 0;
    }
    
    /**
     * Returns true when the key maps to a pad button or the menu, and false otherwise. Only
     * ACTION_DOWN counts as a press; any other action, including ACTION_UP, clears the bit.
     */
    public boolean handleKeyEvent( KeyEvent event )
    {
        int key = event.getKeyCode();
        boolean pressed = event.getAction() == KeyEvent.ACTION_DOWN;
        
        int controller_type = Preferences.instance().getController1Type();
        // If gamepad swap is on, current controller is controller2
        if ( Preferences.instance().isJoystickSwapEnabled() )
            controller_type = Preferences.instance().getController2Type();
        
        // Escape, back and home toggle the on-screen controls
        boolean menu = ( key == KeyEvent.KEYCODE_ESCAPE || key == KeyEvent.KEYCODE_BACK || key == KeyEvent.KEYCODE_HOME );
        // Each flag accepts a keyboard letter, a named gamepad button or a numbered button.
        boolean cross = ( key == KeyEvent.KEYCODE_Z || key == KeyEvent.KEYCODE_BUTTON_A || key == KeyEvent.KEYCODE_BUTTON_1 );
        boolean circle = ( key == KeyEvent.KEYCODE_X || key == KeyEvent.KEYCODE_BUTTON_B || key == KeyEvent.KEYCODE_BUTTON_2 );
        boolean square = ( key == KeyEvent.KEYCODE_A || key == KeyEvent.KEYCODE_BUTTON_X || key == KeyEvent.KEYCODE_BUTTON_3 );
        boolean triangle = ( key == KeyEvent.KEYCODE_S || key == KeyEvent.KEYCODE_BUTTON_Y || key == KeyEvent.KEYCODE_BUTTON_4 );
        boolean l1 = ( key == KeyEvent.KEYCODE_Q || key == KeyEvent.KEYCODE_BUTTON_L1 || key == KeyEvent.KEYCODE_BUTTON_5 );
        boolean l2 = ( key == KeyEvent.KEYCODE_E || key == KeyEvent.KEYCODE_BUTTON_L2 || key == KeyEvent.KEYCODE_BUTTON_6 || key == KeyEvent.KEYCODE_BUTTON_THUMBL );
        boolean r1 = ( key == KeyEvent.KEYCODE_W || key == KeyEvent.KEYCODE_BUTTON_R1 || key == KeyEvent.KEYCODE_BUTTON_7 );
        boolean r2 = ( key == KeyEvent.KEYCODE_R || key == KeyEvent.KEYCODE_BUTTON_R2 || key == KeyEvent.KEYCODE_BUTTON_8 || key == KeyEvent.KEYCODE_BUTTON_THUMBR );
        boolean start = ( key == KeyEvent.KEYCODE_ENTER || key == KeyEvent.KEYCODE_BUTTON_START );
        boolean select = ( key == KeyEvent.KEYCODE_SHIFT_RIGHT || key == KeyEvent.KEYCODE_BUTTON_SELECT || key == KeyEvent.KEYCODE_BUTTON_MODE );
        boolean l3 = false;
        boolean r3 = false;
        
        // Controller is dualshock
        if ( controller_type == EmuCore.CONTROLLER_DUALSHOCK )
        {
            // For a dualshock the thumb buttons leave L2 and R2 for L3 and R3, which also gain
            // C/V, BUTTON_Z/BUTTON_C and buttons 9/10. For any other type l3 and r3 stay false, so
            // THUMBL presses L2.
            l2 = ( key == KeyEvent.KEYCODE_E || key == KeyEvent.KEYCODE_BUTTON_L2 || key == KeyEvent.KEYCODE_BUTTON_6 );
            l3 = ( key == KeyEvent.KEYCODE_C || key == KeyEvent.KEYCODE_BUTTON_Z || key == KeyEvent.KEYCODE_BUTTON_9 || key == KeyEvent.KEYCODE_BUTTON_THUMBL );
            r3 = ( key == KeyEvent.KEYCODE_V || key == KeyEvent.KEYCODE_BUTTON_C || key == KeyEvent.KEYCODE_BUTTON_10 || key == KeyEvent.KEYCODE_BUTTON_THUMBR );
            r2 = ( key == KeyEvent.KEYCODE_R || key == KeyEvent.KEYCODE_BUTTON_R2 || key == KeyEvent.KEYCODE_BUTTON_8 );
        }
        
        // The overlay toggles only on press; the matching release is still consumed, and the GUI
        // below is left alone.
        if ( menu )
        {
            if ( pressed )
                parent.setControlsVisible( !parent.isControlsVisible() );
            return true;
        }

        // Runs for every non-menu key, even ones that end up unmapped and return false.
        emuControl.setGUIVisible( false );

        if ( key == KeyEvent.KEYCODE_DPAD_UP )
        {
            // Press ORs the button bit in and release ANDs it out, leaving every other held button
            // as it was; the branches below follow the same pattern.
            emuControl.setKeys( pressed ? ( emuControl.getKeys() | EmuCore.KEY_UP ) : ( emuControl.getKeys() & ~EmuCore.KEY_UP ) );
            return true;
        }

        if ( key == KeyEvent.KEYCODE_DPAD_DOWN )
        {
            emuControl.setKeys( pressed ? ( emuControl.getKeys() | EmuCore.KEY_DOWN ) : ( emuControl.getKeys() & ~EmuCore.KEY_DOWN ) );
            return true;
        }

        if ( key == KeyEvent.KEYCODE_DPAD_LEFT )
        {
            emuControl.setKeys( pressed ? ( emuControl.getKeys() | EmuCore.KEY_LEFT ) : ( emuControl.getKeys() & ~EmuCore.KEY_LEFT ) );
            return true;
        }

        if ( key == KeyEvent.KEYCODE_DPAD_RIGHT )
        {
            emuControl.setKeys( pressed ? ( emuControl.getKeys() | EmuCore.KEY_RIGHT ) : ( emuControl.getKeys() & ~EmuCore.KEY_RIGHT ) );
            return true;
        }

        if ( start )
        {
            emuControl.setKeys( pressed ? ( emuControl.getKeys() | EmuCore.KEY_START ) : ( emuControl.getKeys() & ~EmuCore.KEY_START ) );
            return true;
        }

        if ( select )
        {
            emuControl.setKeys( pressed ? ( emuControl.getKeys() | EmuCore.KEY_SELECT ) : ( emuControl.getKeys() & ~EmuCore.KEY_SELECT ) );
            return true;
        }

        if ( cross )
        {
            emuControl.setKeys( pressed ? ( emuControl.getKeys() | EmuCore.KEY_CROSS ) : ( emuControl.getKeys() & ~EmuCore.KEY_CROSS ) );
            return true;
        }

        if ( circle )
        {
            emuControl.setKeys( pressed ? ( emuControl.getKeys() | EmuCore.KEY_CIRCLE ) : ( emuControl.getKeys() & ~EmuCore.KEY_CIRCLE ) );
            return true;
        }

        if ( square )
        {
            emuControl.setKeys( pressed ? ( emuControl.getKeys() | EmuCore.KEY_SQUARE ) : ( emuControl.getKeys() & ~EmuCore.KEY_SQUARE ) );
            return true;
        }

        if ( triangle )
        {
            emuControl.setKeys( pressed ? ( emuControl.getKeys() | EmuCore.KEY_TRIANGLE ) : ( emuControl.getKeys() & ~EmuCore.KEY_TRIANGLE ) );
            return true;
        }

        if ( l1 )
        {
            emuControl.setKeys( pressed ? ( emuControl.getKeys() | EmuCore.KEY_L1 ) : ( emuControl.getKeys() & ~EmuCore.KEY_L1 ) );
            return true;
        }

        if ( l2 )
        {
            emuControl.setKeys( pressed ? (emuControl.getKeys() | EmuCore.KEY_L2 ) : ( emuControl.getKeys() & ~EmuCore.KEY_L2 ) );
            return true;
        }

        if ( l3 )
        {
            emuControl.setKeys( pressed ? (emuControl.getKeys() | EmuCore.KEY_L3 ) : ( emuControl.getKeys() & ~EmuCore.KEY_L3 ) );
            return true;
        }

        if ( r1 )
        {
            emuControl.setKeys( pressed ? ( emuControl.getKeys() | EmuCore.KEY_R1 ) : ( emuControl.getKeys() & ~EmuCore.KEY_R1 ) );
            return true;
        }

        if ( r2 )
        {
            emuControl.setKeys( pressed ? ( emuControl.getKeys() | EmuCore.KEY_R2 ) : ( emuControl.getKeys() & ~EmuCore.KEY_R2 ) );
            return true;
        }

        if ( r3 )
        {
            emuControl.setKeys( pressed ? ( emuControl.getKeys() | EmuCore.KEY_R3 ) : ( emuControl.getKeys() & ~EmuCore.KEY_R3 ) );
            return true;
        }

        // Unmapped keys return false so the caller can handle them.
        return false;
    }

    /**
     * Joystick motion is applied but never returns true here; only the mouse branches report the
     * event as handled.
     */
    public boolean handleMotionEvent( MotionEvent event )
    {
        if ((event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK)
        {
            if (event.getAction() == MotionEvent.ACTION_MOVE)
            {
                emuControl.setGUIVisible( false );

                // Axes run from -1 to 1, and scaling by 128 with truncation toward zero gives 0.5
                // → 64 and -1.0 → -128.
                int analog_left_x = (int)(event.getAxisValue(MotionEvent.AXIS_X) * 128.0f);
                int analog_left_y = (int)(event.getAxisValue(MotionEvent.AXIS_Y) * 128.0f);

                emuControl.setAnalog(EmuCore.ANALOG_LEFT, analog_left_x, analog_left_y);

                int analog_right_x = (int) (event.getAxisValue(MotionEvent.AXIS_Z) * 128.0f);
                int analog_right_y = (int) (event.getAxisValue(MotionEvent.AXIS_RZ) * 128.0f);

                emuControl.setAnalog(EmuCore.ANALOG_RIGHT, analog_right_x, analog_right_y);

                int left_trigger_axis = (int) (event.getAxisValue( MotionEvent.AXIS_LTRIGGER ) * 128.0f);
                int right_trigger_axis = (int) (event.getAxisValue( MotionEvent.AXIS_RTRIGGER ) * 128.0f);

                // Half a pull presses; only a change moves the key, so a button L2 / R2 held on a pad without triggers stays down
                boolean left_trigger = left_trigger_axis > 64;
                boolean right_trigger = right_trigger_axis > 64;
                // A trigger axis of 0.5 scales to 64 and stays released, while 0.51 scales to 65
                // and presses the button.
                if ( left_trigger != old_left_trigger )
                    emuControl.setKeys(left_trigger ? (emuControl.getKeys() | EmuCore.KEY_L2) : (emuControl.getKeys() & ~EmuCore.KEY_L2));
                if ( right_trigger != old_right_trigger )
                    emuControl.setKeys(right_trigger ? (emuControl.getKeys() | EmuCore.KEY_R2) : (emuControl.getKeys() & ~EmuCore.KEY_R2));
                old_left_trigger = left_trigger;
                old_right_trigger = right_trigger;
            }
        }

        if ( ( event.getSource() & InputDevice.SOURCE_MOUSE ) == InputDevice.SOURCE_MOUSE )
        {
            // Chosen the same way as in handleKeyEvent, so a mouse serves whichever port the swap
            // setting makes current.
            int controller_type = Preferences.instance().getController1Type();
            // If gamepad swap is on, current controller is controller2
            if ( Preferences.instance().isJoystickSwapEnabled() )
                controller_type = Preferences.instance().getController2Type();
            
            // getActionButton is set only for button press and release; on plain moves it is 0, so
            // neither button branch runs and the event still returns true.
            int button = event.getActionButton();
            float cursor_x = event.getX();
            float cursor_y = event.getY();
            
            if ( controller_type == EmuCore.CONTROLLER_MOUSE )
            {
                // Sends the scaled movement since the last event: going from x 100 to 110 with
                // sensitivity 2 sends 20. The first event measures from 0, 0, so it moves by the
                // full cursor position.
                emuControl.moveMouse( emuControl.getJoystickSwap(), (int)( ( cursor_x - old_x ) * emuControl.getMouseSensitivity() ), (int)( ( cursor_y - old_y ) * emuControl.getMouseSensitivity() ) );
                old_x = cursor_x;
                old_y = cursor_y;
                // For the mouse type the primary button holds R1 and the secondary holds L1.
                if ( button == MotionEvent.BUTTON_PRIMARY )
                {
                    if ( event.getAction() == MotionEvent.ACTION_BUTTON_PRESS )
                        emuControl.setKeys( emuControl.getKeys() | EmuCore.KEY_R1 );
                    if ( event.getAction() == MotionEvent.ACTION_BUTTON_RELEASE )
                        emuControl.setKeys( emuControl.getKeys() & ~EmuCore.KEY_R1 );
                    return true;
                }
                else if ( button == MotionEvent.BUTTON_SECONDARY )
                {
                    if ( event.getAction() == MotionEvent.ACTION_BUTTON_PRESS )
                        emuControl.setKeys( emuControl.getKeys() | EmuCore.KEY_L1 );
                    if ( event.getAction() == MotionEvent.ACTION_BUTTON_RELEASE )
                        emuControl.setKeys( emuControl.getKeys() & ~EmuCore.KEY_L1 );
                    return true;
                }
                return true;
            }
            else if (controller_type == EmuCore.CONTROLLER_GUNCON)
            {
                // The aim point is sent on every mouse event, moves included, converted by the
                // activity into the core's coordinates. Primary maps to circle, secondary to start
                // and tertiary to cross.
                emuControl.fireZapper( emuControl.getJoystickSwap(), parent.convertX( cursor_x ), parent.convertY( cursor_y ) );
                
                if ( button == MotionEvent.BUTTON_PRIMARY )
                {
                    if ( event.getAction() == MotionEvent.ACTION_BUTTON_PRESS )
                        emuControl.setKeys( emuControl.getKeys() | EmuCore.KEY_CIRCLE );
                    if ( event.getAction() == MotionEvent.ACTION_BUTTON_RELEASE )
                        emuControl.setKeys( emuControl.getKeys() & ~EmuCore.KEY_CIRCLE );
                    return true;
                }
                else if ( button == MotionEvent.BUTTON_SECONDARY )
                {
                    if ( event.getAction() == MotionEvent.ACTION_BUTTON_PRESS )
                        emuControl.setKeys( emuControl.getKeys() | EmuCore.KEY_START );
                    if ( event.getAction() == MotionEvent.ACTION_BUTTON_RELEASE )
                        emuControl.setKeys( emuControl.getKeys() & ~EmuCore.KEY_START );
                    return true;
                }
                else if ( button == MotionEvent.BUTTON_TERTIARY )
                {
                    if ( event.getAction() == MotionEvent.ACTION_BUTTON_PRESS )
                        emuControl.setKeys( emuControl.getKeys() | EmuCore.KEY_CROSS );
                    if ( event.getAction() == MotionEvent.ACTION_BUTTON_RELEASE )
                        emuControl.setKeys( emuControl.getKeys() & ~EmuCore.KEY_CROSS );
                    return true;
                }
                return true;
            }
        }

        return false;
    }

    /**
     * True when the source carries the full dpad, gamepad or keyboard bits; the bits are compared
     * against the whole constant because each source value also includes class bits.
     */
    private static boolean isGameController(InputEvent event)
    {
        int source = event.getSource();
        return ((source & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD)
                || ((source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD)
                || ((source & InputDevice.SOURCE_KEYBOARD) == InputDevice.SOURCE_KEYBOARD);
    }
}
