package com.ralvivio.javaidl;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Date;

/**
* Encapsulation of native window events for internal use.
*
*/
public class JIDLEvent {

    /**
     * Raw message fields are stored exactly as given. They are decoded only by createMouseEvent or
     * createKeyEvent.
     */
    private long m_hwnd;
    private int m_msg;
    private int m_wp;
    private int m_lp;

    /**
     * Message ids follow the Win32 WM_ values. isMouseEvent relies on the button messages being
     * contiguous from 0x201 to 0x209.
     */
    protected static final int WM_MOUSEMOVE = 0x200;
    protected static final int WM_LBUTTONDOWN = 0x201;
    protected static final int WM_LBUTTONUP = 0x202;
    protected static final int WM_LBUTTONDBLCLK = 0x203;
    protected static final int WM_RBUTTONDOWN = 0x204;
    protected static final int WM_RBUTTONUP = 0x205;
    protected static final int WM_RBUTTONDBLCLK = 0x206;
    protected static final int WM_MBUTTONDOWN = 0x207;
    protected static final int WM_MBUTTONUP = 0x208;
    protected static final int WM_MBUTTONDBLCLK = 0x209;
    protected static final int WM_NCMOUSEMOVE = 0xA0;
    protected static final int WM_GETMINMAXINFO = 0x24;
    protected static final int WM_SIZE = 0x05;
    protected static final int WM_ACTIVATE = 0x6;
    protected static final int WM_QUERYNEWPALETTE = 0x30F;
    protected static final int WM_PALETTECHANGED = 0x311;
    protected static final int WM_COMMAND = 0x111;
    protected static final int WM_KEYDOWN = 0x100;
    protected static final int WM_KEYUP = 0x101;
    protected static final int WM_CHAR = 0x102;
    protected static final int WM_SETCURSOR = 0x20;
    protected static final int WM_DESTROY = 0x2;
    protected static final int WM_ERASEBKGND = 0x14;
    protected static final int WM_WINDOWPOSCHANGED = 0x47;

    /**
     * Win32 MK_ bit flags carried in the wparam of mouse messages. Each bit is tested on its own,
     * so several can be set at once. The XBUTTON flags are not mapped to any AWT mask.
     */
    protected static final int MK_LBUTTON = 1;
    protected static final int MK_RBUTTON = 2;
    protected static final int MK_SHIFT = 4;
    protected static final int MK_CONTROL = 8;
    protected static final int MK_MBUTTON = 16;
    protected static final int MK_XBUTTON1 = 32;
    protected static final int MK_XBUTTON2 = 64;

    /**
    * Constructor
    *
    * @param hwnd  handle
    * @param msg   message
    * @param wp    wparam Mouse stuff
    * @param lp    lparam Mouse stuff
    *
    */
    public JIDLEvent(long hwnd, int msg, int wp, int lp) {
        m_hwnd = hwnd;
        m_msg = msg;
        m_wp = wp;
        m_lp = lp;
    }


    /**
    * Get event handle
    *
    * @return returns event hwnd
    */
    public long getHwnd() { return m_hwnd; }

    /**
    * Get event msg
    *
    * @return returns event msg
    */
    public int getMsg() { return m_msg; }

    /**
    * Get wparam
    *
    * @return returns event wparam
    */
    public int getWp() { return m_wp; }

    /**
    * Get lparam
    *
    * @return returns event lparam
    */
    public int getLp() { return m_lp; }


    /**
    * check if event is a mouse motion event
    *
    * @return returns true if mouse motion event
    */
    protected static boolean isMouseMotionEvent(int msg) { 
        boolean bIsMouse = false;
        // Non-client moves count as motion here, but createMouseEvent has no case for
        // WM_NCMOUSEMOVE and returns null for it.
        if((msg == WM_MOUSEMOVE) || (msg == WM_NCMOUSEMOVE)) {
            bIsMouse = true;
        }
        return bIsMouse;
    }

    /**
    * check if event is a key event
    *
    * @return returns true if key event
    */
    protected static boolean isKeyEvent(int msg) { 
        boolean bIsKey = false;
        // WM_CHAR is excluded, so only press and release qualify.
        if((msg == WM_KEYDOWN) || (msg == WM_KEYUP)) {
            bIsKey = true;
        }
        return bIsKey;
    }
	
    /**
    * check if event is a button event
    *
    * @return returns true if button event
    */
    protected static boolean isMouseEvent(int msg) { 
        boolean bIsMouse = false;
        // Covers down, up and double-click for all three buttons, while WM_MOUSEMOVE (0x200) lies
        // outside the range. Double-click messages pass this test yet produce no MouseEvent.
        if((msg >= WM_LBUTTONDOWN) && (msg <= WM_MBUTTONDBLCLK)) {
			bIsMouse = true;
		}
        return bIsMouse;
    }
	
    /**
    * Create a MouseEvent object.
    *
    * @param src Component which caused the mouse event.
    * @param msg MouseEvent themed message
    * @param lp lparam of the message
    * @param wp wparam of the message
    *
    * @return returns MouseEvent, or null if the message is not handled
    */
    protected static MouseEvent createMouseEvent(Component src, int msg, int lp, int wp)
    {
        // The argument order here is lp then wp, the reverse of the constructor. The result stays
        // null for any message the switch below does not map.
        MouseEvent mouseEv = null;

        // lparam packs x in the low 16 bits and y in the high 16 bits. lp 0x00640032 gives x=50,
        // y=100. Both halves are read unsigned, so a negative coordinate comes out in
        // 32768..65535.
        int x = lp & 0x0000FFFF;
        int y = (lp & 0xFFFF0000) >>> 16;

        int modifiers = 0;
        int mouseID = 0;

        // The timestamp is taken when the event is converted, not from the native message.
        long when = (new Date()).getTime();

        // Which modifiers keys ?
        if((wp & MK_CONTROL)==MK_CONTROL)
        {
            modifiers |= InputEvent.CTRL_MASK;
        }
        if((wp & MK_SHIFT)==MK_SHIFT)
        {
            modifiers |= InputEvent.SHIFT_MASK;
        }

        // Which button(s) were down.
        // also figure out if it was a drag or move.
        boolean bButtonDown = false;
        // Any held button in wparam turns a move into a drag. Press and release messages also add
        // their own button mask in the switch, so a released button still shows in the modifiers.
        if((wp & MK_LBUTTON)==MK_LBUTTON)
        {
            modifiers |= InputEvent.BUTTON1_MASK;
            bButtonDown = true;
        }
        if((wp & MK_MBUTTON)==MK_MBUTTON)
        {
            modifiers |= InputEvent.BUTTON2_MASK;
            bButtonDown = true;
        }
        if((wp & MK_RBUTTON)==MK_RBUTTON)
        {
            modifiers |= InputEvent.BUTTON3_MASK;
            bButtonDown = true;
        }

        // Which button(s) were pressed and released ?
        switch(msg)
        {
        case WM_MOUSEMOVE:
            if(bButtonDown)
                mouseID = MouseEvent.MOUSE_DRAGGED;
            else
                mouseID = MouseEvent.MOUSE_MOVED;
            break;
        case WM_LBUTTONDOWN:
            modifiers |= InputEvent.BUTTON1_MASK;
            mouseID = MouseEvent.MOUSE_PRESSED;
            break;
        case WM_LBUTTONUP:
            modifiers |= InputEvent.BUTTON1_MASK;
            mouseID = MouseEvent.MOUSE_RELEASED;
            break;
        case WM_MBUTTONDOWN:
            modifiers |= InputEvent.BUTTON2_MASK;
            mouseID = MouseEvent.MOUSE_PRESSED;
            break;
        case WM_MBUTTONUP:
            modifiers |= InputEvent.BUTTON2_MASK;
            mouseID = MouseEvent.MOUSE_RELEASED;
            break;
        case WM_RBUTTONDOWN:
            modifiers |= InputEvent.BUTTON3_MASK;
            mouseID = MouseEvent.MOUSE_PRESSED;
            break;
        case WM_RBUTTONUP:
            modifiers |= InputEvent.BUTTON3_MASK;
            mouseID = MouseEvent.MOUSE_RELEASED;
            break;
        default:
            // Unmapped messages, including double-clicks and WM_NCMOUSEMOVE, only print this line.
            // mouseID stays 0, so null is returned.
            System.out.println("ERR* event not recognized");
            break;
        }

        // Create the event with a click count of one.
        if(mouseID !=0)
        {
            // Click count is fixed at one and popupTrigger at false. Listeners cannot tell double
            // clicks or popup triggers apart from these events.
            int clickCount = 1;
            mouseEv = new MouseEvent(src,
                mouseID,
                when,
                modifiers,
                x,
                y,
                clickCount,
                false);
        }

        return mouseEv;
    }

    /**
    * Creates a KeyEvent
    *
    * @param src Component which cause the key event.
    * @param msg KeyEvent themed message
    * @param lp lparam of the message
    * @param wp wparam of the message
    * @param bShift shift key down ?
    * @param bControl control key down ?
    * @param bAlt Alt key down ?
    * @param bMeta Meta key down ?
    *
    * @return returns KeyEvent, or null if the message is not handled
    */
    protected static KeyEvent createKeyEvent(Component src,
        int msg,
        int lp,
        int wp,
        boolean bShift,
        boolean bControl,
        boolean bAlt,
        boolean bMeta)
    {
        int modifiers = 0;
        int keyID = 0;
        KeyEvent keyEv = null;

        long when = (new Date()).getTime();

        // wparam serves both as the key code, passed through unchanged, and as the key char after
        // case folding below.
        char cKeyChar = (char)wp;
        int iKeyCode = wp;

        switch(msg)
        {
        case WM_KEYDOWN:
            keyID = KeyEvent.KEY_PRESSED;
            break;
        case WM_KEYUP:
            keyID = KeyEvent.KEY_RELEASED;
            break;
        default:
            // Any message other than key down or up leaves keyID at 0. The modifiers are still
            // computed, but null is returned.
            System.out.println("ERR* event not recognized");
            break;
        }
        // The case of the key char follows only bShift, so Caps Lock state is not reflected.
        // Non-letters are unchanged by the folding.
        if(bShift)
        {
            modifiers |= InputEvent.SHIFT_MASK;
            cKeyChar = Character.toUpperCase(cKeyChar);
        }
        else
        {
            cKeyChar = Character.toLowerCase(cKeyChar);
        }
        if(bControl)
        {
            modifiers |= InputEvent.CTRL_MASK;
        }
        if(bAlt)
        {
            modifiers |= InputEvent.ALT_MASK;
        }
        if(bMeta)
        {
            modifiers |= InputEvent.META_MASK;
        }

        // Create the event.
        if(keyID !=0)
        {
            keyEv = new KeyEvent(src,
                keyID,
                when,
                modifiers,
                iKeyCode,
                cKeyChar);
        }
        return keyEv;
    }

    /**
    * get modifier debug info string
    *
    * @param e  InputEvent input event, usually mouse or key event
    * @return returns event detail string
    */
    protected static String getModifierDebugInfo(InputEvent e) {
        // Reads the older *_MASK modifier bits, the same ones set by createMouseEvent and
        // createKeyEvent.
        int mods = e.getModifiers();
        String s = "mods=0x" + Integer.toHexString(mods) + " (" +
            (((mods & InputEvent.BUTTON1_MASK)==InputEvent.BUTTON1_MASK)?"BUTTON1_MASK ":"") +
            (((mods & InputEvent.BUTTON2_MASK)==InputEvent.BUTTON2_MASK)?"BUTTON2_MASK ":"") +
            (((mods & InputEvent.BUTTON3_MASK)==InputEvent.BUTTON3_MASK)?"BUTTON3_MASK ":"") +
            (((mods & InputEvent.ALT_GRAPH_MASK)==InputEvent.ALT_GRAPH_MASK)?"ALT_GRAPH_MASK ":"") +
            (((mods & InputEvent.ALT_MASK)==InputEvent.ALT_MASK)?"ALT_MASK ":"") +
            (((mods & InputEvent.CTRL_MASK)==InputEvent.CTRL_MASK)?"CTRL_MASK ":"") +
            (((mods & InputEvent.META_MASK)==InputEvent.META_MASK)?"META_MASK ":"") +
            (((mods & InputEvent.SHIFT_MASK)==InputEvent.SHIFT_MASK)?"SHIFT_MASK ":"") +
            ")";
        return s;
    }

    public String toString() {
        return "JIDLEvent [hwnd=" + getHwnd() + " " +
            "msg=" + getMsg() + " " +
            "wparam=0x" + Integer.toHexString(getWp()) + " " +
            "lparam=0x" + Integer.toHexString(getLp()) + "]";
    }

    /**
    * print key event detail string
    *
    * @param sPrefix  String prefix
    * @param e  KeyEvent key event
    *
    */
    public static void printKeyInfo(String sPrefix, KeyEvent e) {
        System.out.println(sPrefix + " KeyChar:" + e.getKeyChar() + 
            " KeyCode:" + e.getKeyCode() + 
            " " + getModifierDebugInfo(e));
    }

    /**
    * print mouse event detail string
    *
    * @param sPrefix  String prefix
    * @param e  MouseEvent mouse event
    *
    */
	public static void printMouseInfo(String sPrefix, MouseEvent e) {
        System.out.println(sPrefix + " " +
            "(" + e.getX() + "," + e.getY() + ") " + 
            getModifierDebugInfo(e));
	}
}
