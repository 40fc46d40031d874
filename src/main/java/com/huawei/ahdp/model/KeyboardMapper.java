/*
 * Builds in init one table from Android key codes to virtual-key codes, and every key-code path
 * reads it, so init must run before any key method or keymap is still null. Characters take
 * another route: letters, digits, space and new line become virtual-key strokes directly, and
 * everything else goes out as Unicode. Clicks and key combinations are built from single down and
 * up calls sent back to back, with no delay. Every call goes straight to the SessionState
 * singleton.
 */
package com.huawei.ahdp.model;

import android.view.KeyEvent;

/**
 * Turns Android key codes, typed characters and pointer actions into the remote desktop's input:
 * Windows virtual-key codes sent with state 5 (press) or 6 (release), and mouse messages, all
 * through SessionState.
 */
public class KeyboardMapper {

    public static final int KEY_PRESSED = 5;
    public static final int KEY_RELEASED = 6;

    /** Mouse event types for a button going down and up. */
    public static final int MOUSE_DOWN = 0;
    public static final int MOUSE_UP = 1;

    /**
     * Button masks for processMouseEvent; a click sends one of them alone.
     */
    public static final int BUTTON_LEFT = 1;
    public static final int BUTTON_RIGHT = 2;

    /**
     * The left-hand codes of each modifier pair; Shift for capitals always uses this left one.
     */
    private static final int VK_SHIFT = 0xA0;
    private static final int VK_CONTROL = 0xA2;
    private static final int VK_MENU = 0xA4;

    /** Virtual-key code by Android key code; 0 where the key has none. */
    private int[] keymap = null;

    public void init() {
        // One slot per Android key code, 0 by default, so any key not set below has no code.
        keymap = new int[KeyEvent.getMaxKeyCode() + 1];
        for (int i = 0; i < 26; i++) {
            // Letters use their upper-case ASCII value: KEYCODE_C, two past KEYCODE_A, gets 'A' +
            // 2, which is 0x43.
            keymap[KeyEvent.KEYCODE_A + i] = 'A' + i;
        }
        for (int i = 0; i < 10; i++) {
            keymap[KeyEvent.KEYCODE_0 + i] = '0' + i;
            // Top-row digits take '0' to '9' (0x30 to 0x39); numpad digits run from 0x60, so
            // KEYCODE_NUMPAD_7 maps to 0x67.
            keymap[KeyEvent.KEYCODE_NUMPAD_0 + i] = 0x60 + i;
        }
        for (int i = 0; i < 12; i++) {
            // F1 to F12 run from 0x70, so F12 is 0x7B.
            keymap[KeyEvent.KEYCODE_F1 + i] = 0x70 + i;
        }
        // Each pair is {Android key code, virtual-key code}; a later pair for the same key code
        // would overwrite an earlier one.
        int[][] pairs = {
            {KeyEvent.KEYCODE_DEL, 0x08}, {KeyEvent.KEYCODE_TAB, 0x09}, {KeyEvent.KEYCODE_ENTER, 0x0D},
            {KeyEvent.KEYCODE_NUMPAD_ENTER, 0x0D}, {KeyEvent.KEYCODE_BREAK, 0x13}, {KeyEvent.KEYCODE_CAPS_LOCK, 0x14},
            {KeyEvent.KEYCODE_ESCAPE, 0x1B}, {KeyEvent.KEYCODE_SPACE, 0x20}, {KeyEvent.KEYCODE_PAGE_UP, 0x21},
            {KeyEvent.KEYCODE_PAGE_DOWN, 0x22}, {KeyEvent.KEYCODE_MOVE_END, 0x23}, {KeyEvent.KEYCODE_MOVE_HOME, 0x24},
            {KeyEvent.KEYCODE_DPAD_LEFT, 0x25}, {KeyEvent.KEYCODE_DPAD_UP, 0x26}, {KeyEvent.KEYCODE_DPAD_RIGHT, 0x27},
            {KeyEvent.KEYCODE_DPAD_DOWN, 0x28}, {KeyEvent.KEYCODE_SYSRQ, 0x2C}, {KeyEvent.KEYCODE_INSERT, 0x2D},
            {KeyEvent.KEYCODE_FORWARD_DEL, 0x2E}, {KeyEvent.KEYCODE_META_LEFT, 0x5B}, {KeyEvent.KEYCODE_META_RIGHT, 0x5C},
            {KeyEvent.KEYCODE_NUMPAD_MULTIPLY, 0x6A}, {KeyEvent.KEYCODE_NUMPAD_ADD, 0x6B},
            {KeyEvent.KEYCODE_NUMPAD_SUBTRACT, 0x6D}, {KeyEvent.KEYCODE_NUMPAD_DOT, 0x6E},
            {KeyEvent.KEYCODE_NUMPAD_DIVIDE, 0x6F}, {KeyEvent.KEYCODE_NUM_LOCK, 0x90}, {KeyEvent.KEYCODE_SCROLL_LOCK, 0x91},
            {KeyEvent.KEYCODE_SHIFT_LEFT, VK_SHIFT}, {KeyEvent.KEYCODE_SHIFT_RIGHT, 0xA1},
            {KeyEvent.KEYCODE_CTRL_LEFT, VK_CONTROL}, {KeyEvent.KEYCODE_CTRL_RIGHT, 0xA3},
            {KeyEvent.KEYCODE_ALT_LEFT, VK_MENU}, {KeyEvent.KEYCODE_ALT_RIGHT, 0xA5},
            {KeyEvent.KEYCODE_SEMICOLON, 0xBA}, {KeyEvent.KEYCODE_EQUALS, 0xBB}, {KeyEvent.KEYCODE_COMMA, 0xBC},
            {KeyEvent.KEYCODE_MINUS, 0xBD}, {KeyEvent.KEYCODE_PERIOD, 0xBE}, {KeyEvent.KEYCODE_SLASH, 0xBF},
            {KeyEvent.KEYCODE_GRAVE, 0xC0}, {KeyEvent.KEYCODE_LEFT_BRACKET, 0xDB}, {KeyEvent.KEYCODE_BACKSLASH, 0xDC},
            {KeyEvent.KEYCODE_RIGHT_BRACKET, 0xDD}, {KeyEvent.KEYCODE_APOSTROPHE, 0xDE}
        };
        for (int[] pair : pairs) {
            keymap[pair[0]] = pair[1];
        }
    }

    /**
     * Sends the key with state 5 (press) or 6 (release). Returns false, sending nothing, for a key
     * the remote has no code for (Back, for example), so the caller can handle it itself.
     */
    public boolean processKeyEvent(int keyCode, int state) {
        // Codes outside the table count as unmapped, so a negative or too-large code returns false
        // instead of throwing.
        int vk = (keyCode >= 0 && keyCode < keymap.length) ? keymap[keyCode] : 0;
        if (vk == 0) {
            return false;
        }
        SessionState.getInstance().processVirtualKey(vk, state);
        return true;
    }

    /**
     * Letters, digits, space and new line are typed as keys, with Shift for capitals; any other
     * character is sent as its Unicode value.
     */
    public void processCharacterEvent(char character) {
        if (character >= 'a' && character <= 'z') {
            // Upper-casing gives the letter's virtual-key code: 'q' becomes 'Q', 0x51, sent
            // without Shift.
            strokeVirtualKey(Character.toUpperCase(character));
        } else if (character >= 'A' && character <= 'Z') {
            // Shift is held only around this one stroke, so it is down for this letter alone.
            sendVirtualKey(VK_SHIFT, KEY_PRESSED);
            strokeVirtualKey(character);
            sendVirtualKey(VK_SHIFT, KEY_RELEASED);
        } else if ((character >= '0' && character <= '9') || character == ' ') {
            // Digit and space characters equal their virtual-key codes, '5' being 0x35 and ' '
            // 0x20, so they are sent unchanged.
            strokeVirtualKey(character);
        } else if (character == '\n') {
            strokeVirtualKey(0x0D);
        } else {
            // Punctuation, accented letters and other scripts all land here: '!' goes out as
            // Unicode 0x21, press then release, with no Shift.
            SessionState.getInstance().processUnicodeKey(character, KEY_PRESSED);
            SessionState.getInstance().processUnicodeKey(character, KEY_RELEASED);
        }
    }

    /**
     * type is 0 button down, 1 button up, 7 move or 8 wheel (or a raw MotionEvent action); buttons
     * is a mask, 1 left, 2 right, 4 middle; wheel is the wheel delta.
     */
    public void processMouseEvent(int type, int buttons, int x, int y, int wheel) {
        // Arguments are passed on in SessionState's order, x, y, buttons, type, wheel, which
        // differs from this method's own order.
        SessionState.getInstance().processMouseEvent(x, y, buttons, type, wheel);
    }

    public void leftSingleClick(int x, int y) {
        click(BUTTON_LEFT, x, y);
    }

    public void leftDoubleClick(int x, int y) {
        // Two full clicks at the same point, four events in all, sent back to back.
        click(BUTTON_LEFT, x, y);
        click(BUTTON_LEFT, x, y);
    }

    public void rightClick(int x, int y) {
        click(BUTTON_RIGHT, x, y);
    }

    /**
     * The boolean from processKeyEvent is dropped, so an unmapped key is skipped with no sign to
     * the caller.
     */
    public void pressKey(int keyCode) {
        processKeyEvent(keyCode, KEY_PRESSED);
    }

    public void releaseKey(int keyCode) {
        processKeyEvent(keyCode, KEY_RELEASED);
    }

    /** Presses and releases the key. */
    public void tabKey(int keyCode) {
        pressKey(keyCode);
        releaseKey(keyCode);
    }

    public void simulate_ctrl_c() {
        combination(KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_C);
    }

    public void simulate_ctrl_v() {
        combination(KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_V);
    }

    public void simulate_ctrl_z() {
        combination(KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_Z);
    }

    public void simulate_ctrl_s() {
        combination(KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_S);
    }

    public void simulate_ctrl_space() {
        combination(KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_SPACE);
    }

    public void simulate_ctrl_esc() {
        combination(KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_ESCAPE);
    }

    public void simulate_ctrl_shift_esc() {
        // Sends Ctrl, Shift and Esc down in that order, then Esc, Shift and Ctrl up.
        combination(KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_ESCAPE);
    }

    public void simulate_alt_tab() {
        combination(KeyEvent.KEYCODE_ALT_LEFT, KeyEvent.KEYCODE_TAB);
    }

    /** Presses the keys in order and releases them in reverse. */
    private void combination(int... keyCodes) {
        // Every key is held before any is released, so the keys are down together rather than
        // tapped one by one.
        for (int keyCode : keyCodes) {
            pressKey(keyCode);
        }
        // Reverse order releases the last-pressed key first, so the modifiers stay down until the
        // main key is up.
        for (int i = keyCodes.length - 1; i >= 0; i--) {
            releaseKey(keyCodes[i]);
        }
    }

    private void click(int button, int x, int y) {
        // Both events carry wheel 0 and the same point, so a click never moves the pointer between
        // down and up.
        processMouseEvent(MOUSE_DOWN, button, x, y, 0);
        processMouseEvent(MOUSE_UP, button, x, y, 0);
    }

    private void strokeVirtualKey(int vk) {
        sendVirtualKey(vk, KEY_PRESSED);
        sendVirtualKey(vk, KEY_RELEASED);
    }

    private void sendVirtualKey(int vk, int state) {
        SessionState.getInstance().processVirtualKey(vk, state);
    }
}
