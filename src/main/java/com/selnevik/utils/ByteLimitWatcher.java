/*
 * A TextWatcher that acts only after a change. When the field's UTF-8 form is longer than
 * MAX_BYTES, it removes code points from the end until the text fits, then puts the cursor at the
 * end.
 */
package com.selnevik.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.nio.charset.Charset;

/**
 * Keeps a name field within MAX_BYTES bytes of UTF-8, cutting whole characters off the end.
 */
public class ByteLimitWatcher implements TextWatcher {

	private static final int MAX_BYTES = 32;
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private final EditText editText;

	public ByteLimitWatcher(EditText editText) {
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString();
		if (text.getBytes(UTF8).length <= MAX_BYTES) {
			return;
		}
		int end = text.length();
		// Steps back one whole code point at a time, so a surrogate pair is never split. Example:
		// 30 ASCII bytes plus a 3-byte character make 33 bytes, and that character is dropped,
		// leaving 30.
		while (end > 0 && text.substring(0, end).getBytes(UTF8).length > MAX_BYTES) {
			end = text.offsetByCodePoints(end, -1);
		}
		// Deleting from the Editable runs this watcher again. The text now fits, so that call
		// returns at the first check.
		s.delete(end, s.length());
		editText.setSelection(s.length());
	}
}
