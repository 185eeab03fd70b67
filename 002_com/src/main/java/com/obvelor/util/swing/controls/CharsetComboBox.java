/*
 * A combo box of character sets that shows each one by its display name in the default locale. The
 * first two constructors list every available charset, move the preferred ones to the top and put
 * StreamHelp's default and optional auto entries first. The list constructor shows exactly the
 * given charsets and skips the width setup. tryDetect asks the module's UtilsHelper for a charset
 * for a file and selects it.
 */
package com.obvelor.util.swing.controls;

import com.obvelor.lisa.app.helpers.ModuleUtils;
import com.obvelor.util.StreamHelp;
import com.obvelor.util.helpers.UtilsHelper;

import java.awt.Component;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.SortedMap;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

public class CharsetComboBox extends JComboBox<Charset> {

	/**
	 * Looked up once when the class loads and shared by all instances.
	 */
	private static final UtilsHelper UTILS_HELPER = ModuleUtils.getModuleHelper(UtilsHelper.class);

	public CharsetComboBox() {
		this(true, StreamHelp.PREFERRED_INVERSE);
	}

	public CharsetComboBox(boolean includeAuto, String[] preferredInverse) {
		super();
		setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				// Values that are not a Charset are drawn by the default renderer as they are.
				if (value instanceof Charset) {
					Charset charset = (Charset) value;
					return super.getListCellRendererComponent(list, charset.displayName(Locale.getDefault()), index, isSelected, cellHasFocus);
				}
				return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			}
		});

		SortedMap<String, Charset> charsetSortedMap = Charset.availableCharsets();
		Collection<Charset> values = charsetSortedMap.values();
		final List<Charset> list = new LinkedList<Charset>(values);

		// Each preferred name is moved to index 0, so the last name ends up first: for {"A", "B"}
		// the list starts B, A. Names that are unknown, illegal or null throw and are skipped.
		for (String charsetName : preferredInverse) {
			try {
				final Charset c = Charset.forName(charsetName);
				list.remove(c);
				list.add(0, c);
			} catch (Exception ignore) {
			}
		}
		if (includeAuto) {
			list.add(0, StreamHelp.AUTO_CHARSET);
		}
		// Added last so it sits at index 0, above the auto entry. The final order is default,
		// auto, the preferred charsets, then the rest sorted by name.
		list.add(0, StreamHelp.DEFAULT_CHARSET);
		setModel(new DefaultComboBoxModel<>(list.toArray(new Charset[list.size()])));

		// Fixes the combo's width at 125 pixels and adds the listener that widens its popup to fit
		// long names.
		ComboUtils.setupCombo(this, 125);
	}

	/**
	 * @param list
	 *            - list of charsets.
	 */
	public CharsetComboBox(List<Charset> list) {
		super(list.toArray(new Charset[list.size()]));
		setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				if (value instanceof Charset) {
					Charset charset = (Charset) value;
					return super.getListCellRendererComponent(list, charset.displayName(Locale.getDefault()), index, isSelected, cellHasFocus);
				}
				return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			}
		});
	}

	public void tryDetect(String fileNmae) {
		final Charset charset = UTILS_HELPER.tryDetect(CharsetComboBox.this, fileNmae);
		// On a non-editable combo, JComboBox ignores a charset that is not in the list and keeps
		// the previous selection.
		setSelectedItem(charset);
	}
}
