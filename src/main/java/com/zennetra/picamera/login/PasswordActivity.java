/*
 * Gives password screens one PasswordStrengthChecker, built in the constructor, which backs both
 * the strength check and the character-type count, plus a test for markup-like characters.
 */
package com.zennetra.picamera.login;

import android.text.TextUtils;

import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.utils.PasswordStrengthChecker;

public abstract class PasswordActivity extends BaseActivity {
	public static final int MIN_PASSWORD_LENGTH = 8;
	public static final int MAX_PASSWORD_LENGTH = 64;

	private PasswordStrengthChecker passwordChecker;

	public PasswordActivity() {
		this.passwordChecker = new PasswordStrengthChecker();
	}

	/**
	 * Null or empty input returns false; otherwise the result is true when any of <, >, & or
	 * backslash occurs, e.g. "ab&c".
	 */
	protected boolean hasInjectionChars(String password) {
		if (TextUtils.isEmpty(password)) {
			return false;
		}
		String[] injectionChars = {"<", ">", "&", "\\"};
		return password.contains(injectionChars[0]) ||
				password.contains(injectionChars[1]) ||
				password.contains(injectionChars[2]) ||
				password.contains(injectionChars[3]);
	}

	protected boolean isPasswordValid(String password) {
		return this.passwordChecker.isStrongPassword(password);
	}

	protected int getPasswordStrength(String password) {
		return this.passwordChecker.countCharacterTypes(password);
	}
}
