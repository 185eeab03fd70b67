/*
 * Builds a modal search-and-replace dialog around one shared panel that collects search text,
 * replacement text, case and regex options and a scope choice. Callers get the panel through
 * getSearchAndReplacePanel, call showDialog, and then read the getters and the replace and cancel
 * flags. The Find, Replace and Close buttons set those flags in actionPerformed and hide the
 * dialog. All state is static: the singleton, its dialog, the preferences object and both flags
 * are shared by every caller.
 */
package com.obvelor.util.text;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.Dependencies;
import com.obvelor.util.ISessionState;
import com.obvelor.util.module.ModuleITKOUtils;
import com.obvelor.util.swing.Borders;
import com.obvelor.util.swing.ITKODialog;
import com.obvelor.util.swing.PrefillCombo;
import com.obvelor.util.swing.SwingMisc;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is a panel that lets a user search or replace text.
 */
@SuppressWarnings("nls")
public class SearchAndReplacePanel extends JPanel implements ActionListener {
	protected static Log cat = LogFactory.getLog("com.obvelor.util.text.SearchAndReplacePanel");

	/**
	 * Assigned by the constructor and handed to both PrefillCombo instances together with their
	 * keys.
	 */
	private static ISessionState prefs;
	/**
	 * Both are created lazily on first use and then reused, so the panel and its dialog are built
	 * only once per class loading.
	 */
	private static SearchAndReplacePanel singleton = null;
	private static JDialog jd = null;
	/**
	 * Static flags that describe the most recent closing of the dialog; showDialog resets them
	 * before each display.
	 */
	private static boolean replace = false, cancelAction = false;
	private @NonNls
	static String SEARCHTXT_KEY = "sarp.searches";
	private @NonNls
	static String REPLACEXT_KEY = "sarp.replaces";

	private PrefillCombo searchPC, replacePC;

	/**
	 * The prefs argument matters only on the first call, because later calls return the existing
	 * singleton and ignore it. A null value falls back to Dependencies.getSessionStateObj().
	 */
	public static SearchAndReplacePanel getSearchAndReplacePanel(
			ISessionState prefs) {
		if (singleton == null) {
			if (prefs == null) {
				prefs = Dependencies.getSessionStateObj();
			}
			singleton = new SearchAndReplacePanel(prefs);
		}
		return singleton;
	}

	/**
	 * The dialog is created on the first call with the singleton in its centre. The flags are
	 * reset to replace=false and cancelAction=true, so closing the window without pressing a
	 * button reads as a cancel. Focus is then requested on the search combo.
	 */
	public void showDialog(Component c) {
		if (jd == null) {
			jd = new JDialog();
			jd.setTitle(ModuleITKOUtils.resources.get("autogen.util.text.SearchAndReplacePanel.str.2"));
			jd.getContentPane().setLayout(new BorderLayout());
			jd.getContentPane().add(singleton, BorderLayout.CENTER);
		}
		replace = false;
		cancelAction = true;
		SwingMisc.showDialogBox(c, jd, true);
		searchPC.getComponent().requestFocus();
	}

	public String getSearchText() {
		return searchPC.getText();
	}

	public String getReplaceText() {
		return replacePC.getText();
	}

	public boolean isSearchForSelectedTextOnly() {
		return selected.isSelected();
	}

	public boolean isCaseSensitive() {
		return useCase.isSelected();
	}

	public boolean isRegEx() {
		return regEx.isSelected();
	}

	/**
	 * A cancel overrides the replace flag. For example, after Close, replace=false and
	 * cancelAction=true give false; after Replace, replace=true and cancelAction=false give true.
	 */
	public boolean isReplaceAction() {
		if (isCanceled())
			return false;
		return replace;
	}

	public boolean isCanceled() {
		return cancelAction;
	}

	private SearchAndReplacePanel(ISessionState sst) {
		prefs = sst;
		setUp();
	}

	/**
	 * Text fields go at the top, options on the right, scope on the left and buttons at the
	 * bottom; each builder also assigns the component fields that the getters read.
	 */
	private void setUp() {
		this.setLayout(new BorderLayout());
		this.add(getTextPanel(), BorderLayout.NORTH);
		this.add(getOptionsPanel(), BorderLayout.EAST);
		this.add(getScopePanel(), BorderLayout.WEST);
		this.add(getButtons(), BorderLayout.SOUTH);
	}

	private JPanel getTextPanel() {
		JPanel p = null, pSearch = null;
		// Labels and combos sit in two parallel 2x1 grids, so rows pair up by insertion order;
		// adding them in a different order would misalign a label with its field.
		JPanel pLabel = new JPanel(new GridLayout(2, 1, 0, 5));
		JPanel pText = new JPanel(new GridLayout(2, 1, 0, 5));
		searchPC = new PrefillCombo(SEARCHTXT_KEY, System.getProperties(),
				prefs, true, pText);
		replacePC = new PrefillCombo(REPLACEXT_KEY, System.getProperties(),
				prefs, true, pText);
		p = new JPanel(new BorderLayout());
		p.setBorder(Borders.createOuterBox());
		pLabel.add(new JLabel(ModuleITKOUtils.resources.get("autogen.util.text.SearchAndReplacePanel.str.3"), SwingConstants.LEFT));
		pText.add(searchPC.getComponent());
		pLabel.add(new JLabel(ModuleITKOUtils.resources.get("autogen.util.text.SearchAndReplacePanel.str.4"), SwingConstants.LEFT));
		pText.add(replacePC.getComponent());
		JPanel tmp1 = new JPanel(new BorderLayout());
		tmp1.add(pLabel, BorderLayout.WEST);
		tmp1.add(pText, BorderLayout.CENTER);
		p.add(tmp1, BorderLayout.NORTH);
		// An empty filler panel that takes the CENTER region; the same pattern is used in the
		// options and scope panels.
		pSearch = new JPanel();
		p.add(pSearch, BorderLayout.CENTER);
		return p;
	}

	/**
	 * Set only in getOptionsPanel during construction, which runs before any getter can be called
	 * on the singleton.
	 */
	private JCheckBox useCase, regEx;

	private JPanel getOptionsPanel() {
		JPanel pCheck = null, p = null, pSearch = null;
		useCase = new JCheckBox(ModuleITKOUtils.resources.get("autogen.util.text.SearchAndReplacePanel.str.5"));
		regEx = new JCheckBox(ModuleITKOUtils.resources.get("autogen.util.text.SearchAndReplacePanel.str.6"));
		pCheck = new JPanel(new GridLayout(2, 1, 0, 0));
		p = new JPanel(new BorderLayout());
		p.setBorder(Borders.createGroupBox(ModuleITKOUtils.resources.get("autogen.util.text.SearchAndReplacePanel.str.7")));
		pCheck.add(useCase);
		pCheck.add(regEx);
		JPanel tmp1 = new JPanel(new BorderLayout());
		tmp1.add(pCheck, BorderLayout.CENTER);
		p.add(tmp1, BorderLayout.NORTH);
		pSearch = new JPanel();
		p.add(pSearch, BorderLayout.CENTER);
		return p;
	}

	/**
	 * The ButtonGroup makes the two choices exclusive, and global starts selected, so
	 * isSearchForSelectedTextOnly returns false until the user picks the other option.
	 */
	private JRadioButton selected, global;

	private JPanel getScopePanel() {
		JPanel pRadios = null, p = null, pSearch = null;
		selected = new JRadioButton(ModuleITKOUtils.resources.get("autogen.util.text.SearchAndReplacePanel.str.8"));
		global = new JRadioButton(ModuleITKOUtils.resources.get("autogen.util.text.SearchAndReplacePanel.str.9"));
		ButtonGroup bg = new ButtonGroup();
		bg.add(selected);
		bg.add(global);
		pRadios = new JPanel(new GridLayout(2, 1, 0, 0));
		p = new JPanel(new BorderLayout());
		p.setBorder(Borders.createGroupBox(ModuleITKOUtils.resources.get("autogen.util.text.SearchAndReplacePanel.str.10")));
		pRadios.add(selected);
		pRadios.add(global);
		global.setSelected(true);
		JPanel t = new JPanel(new BorderLayout());
		t.add(pRadios, BorderLayout.CENTER);
		p.add(t, BorderLayout.NORTH);
		pSearch = new JPanel();
		p.add(pSearch, BorderLayout.CENTER);
		return p;
	}

	/**
	 * Kept as a field, unlike findB and closeB, because setSearchAndReplaceEnabled must reach it
	 * after construction.
	 */
	private JButton replaceB;

	private JPanel getButtons() {
		JPanel resultsP = null, p = null;
		JButton findB = null, closeB = null;
		resultsP = new JPanel(new BorderLayout(0, 0));
		p = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		findB = new JButton(ModuleITKOUtils.resources.get("autogen.util.text.SearchAndReplacePanel.str.11"));
		findB.setActionCommand("search");
		findB.addActionListener(this);
		ITKODialog.addEnterToButton(findB);
		replaceB = new JButton(ModuleITKOUtils.resources.get("autogen.util.text.SearchAndReplacePanel.str.13"));
		replaceB.setActionCommand("replace");
		replaceB.addActionListener(this);
		closeB = new JButton(ModuleITKOUtils.resources.get("autogen.util.swing.controls.BrowseForStreamButton.str.9"));
		closeB.setActionCommand("close");
		closeB.addActionListener(this);
		ITKODialog.addEnterToButton(closeB);
		p.add(findB);
		p.add(replaceB);
		p.add(closeB);
		ITKODialog.assignEnterEscButtons(SearchAndReplacePanel.this, findB, closeB);
		JLabel resultsLbl = new JLabel(ModuleITKOUtils.resources.get("autogen.util.text.SearchAndReplacePanel.str.16"), SwingConstants.CENTER);
		resultsP.add(p, BorderLayout.SOUTH);
		resultsP.add(resultsLbl, BorderLayout.NORTH);
		return resultsP;
	}

	/**
	 * Any command other than "replace" or "search", including "close", counts as a cancel. The
	 * dialog is then hidden and disposed, but jd stays non-null, so the next showDialog reuses it.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		cat.debug("search-replace dialog cmd = " + cmd);
		System.out.println("search-replace dialog cmd = " + cmd+"");
		if (cmd.equals("replace")) {
			replace = true;
			cancelAction = false;
		} else if (cmd.equals("search")) {
			replace = false;
			cancelAction = false;
		} else {
			replace = false;
			cancelAction = true;
		}
		jd.setVisible(false);
		jd.dispose();
	}

	/**
	 * Enables or disables the replace button and replace text field.
	 * 
	 * @param searchAndReplaceEnabled
	 */
	public void setSearchAndReplaceEnabled(boolean searchAndReplaceEnabled) {
		// Only the replace button and the replace field are toggled; searching remains available
		// in both states.
		replaceB.setEnabled(searchAndReplaceEnabled);
		replacePC.setEnabled(searchAndReplaceEnabled);
	}
}
