/*
 * Names the shared-preferences file and the key the keypad PIN is stored under.
 */
package com.brabetec.love.password.screen.lock.free.constant;

public class Constant {
	public static final String SHARE_PREFERENCE = "love_password_lock_screen";
	public static final String KEYPAD_PASSWORD = "keypad_password";
}
