package com.obvelor.lisa.reporting.internal.helpers;

import com.obvelor.util.helpers.UtilsHelper;
import com.obvelor.util.module.ModuleITKOUtils;
import com.obvelor.util.swing.controls.CharsetComboBox;
import com.obvelor.util.test.Assertion;
import com.obvelor.util.test.FilterInterface;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The implementation of {@link UtilsHelper} that {@link UtilsHelper#HELPER_IMPL_CLASS_NAME} names.
 */
public class UtilsHelperImpl implements UtilsHelper {

	/** How much of a file the charset detection reads. */
	private static final int DETECT_BYTES = 8192;

	/**
	 * The charset of the file: the one its byte order mark names, else UTF-8 when its start has bytes beyond ASCII
	 * that decode as UTF-8, else the charset the combo box shows (the platform's where it shows none).
	 */
	@Override
	public Charset tryDetect(CharsetComboBox comboBox, String charsetStr) {
		Object selected = comboBox.getSelectedItem();
		Charset charset = selected instanceof Charset ? (Charset) selected : Charset.defaultCharset();
		byte[] head = new byte[DETECT_BYTES];
		int n;
		try (InputStream in = new FileInputStream(charsetStr)) {
			n = in.readNBytes(head, 0, head.length);
		} catch (IOException e) {
			return charset;
		}
		if (startsWith(head, n, 0xEF, 0xBB, 0xBF)) {
			return StandardCharsets.UTF_8;
		}
		if (startsWith(head, n, 0x00, 0x00, 0xFE, 0xFF)) {
			return Charset.forName("UTF-32BE");
		}
		if (startsWith(head, n, 0xFF, 0xFE, 0x00, 0x00)) {
			return Charset.forName("UTF-32LE");
		}
		if (startsWith(head, n, 0xFE, 0xFF)) {
			return StandardCharsets.UTF_16BE;
		}
		if (startsWith(head, n, 0xFF, 0xFE)) {
			return StandardCharsets.UTF_16LE;
		}
		boolean ascii = true;
		for (int i = 0; i < n && ascii; i++) {
			ascii = head[i] >= 0;
		}
		// not the end of input: a character cut at the end of what was read is no error
		if (!ascii && !StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(head, 0, n), CharBuffer.allocate(n), false).isError()) {
			return StandardCharsets.UTF_8;
		}
		return charset;
	}

	private static boolean startsWith(byte[] data, int length, int... mark) {
		if (length < mark.length) {
			return false;
		}
		for (int i = 0; i < mark.length; i++) {
			if ((data[i] & 0xFF) != mark[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * An assertion whose script sleeps runs long on purpose. Scripted assertions come with the test engine, which is
	 * not here, so no assertion is one.
	 */
	@Override
	public boolean ignoreSleepingAssertByScript(Assertion assertion) {
		return false;
	}

	/**
	 * One filter instance serves every thread that runs its step, so instance fields that are not final are state
	 * those threads share (findbugs' MI_NOT_THREAD_SAFE). Such fields, up to the first JDK class, are named in msg.
	 */
	@Override
	public void isFilterInterfaceThreadSafe(FilterInterface ti, StringBuilder msg) {
		List<String> fields = new ArrayList<String>();
		for (Class<?> c = ti.getClass(); c != null && !c.getName().startsWith("java"); c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if ((f.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) == 0 && !f.isSynthetic()) {
					fields.add(f.getName());
				}
			}
		}
		if (!fields.isEmpty()) {
			msg.append(ModuleITKOUtils.resources.get("util.helpers.UtilsHelper.mutable.fields", ti.getClass().getName(),
					String.join(", ", fields)));
		}
	}

	/** The state value as an int: a number's int value, text that parses as an int, else i. */
	@Override
	public int convertStateInt(Object stateIntFromMap, int i) {
		if (stateIntFromMap instanceof Number) {
			return ((Number) stateIntFromMap).intValue();
		}
		if (stateIntFromMap != null) {
			try {
				return Integer.parseInt(stateIntFromMap.toString().trim());
			} catch (NumberFormatException e) {
				// not a number: the default applies
			}
		}
		return i;
	}
}
