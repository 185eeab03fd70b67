package com.obvelor.util.swing;

import com.obvelor.util.swing.panels.BaselinePanel;

/**
 * A helper class for providing baseline-aware {@link PrefillCombo PrefillCombos}.
*/
public class PrefillComboPanel extends BaselinePanel {
    /** The PrefillCombo to handle */
    private PrefillCombo pfc;

    /**
     * Create a new helper panel for the supplied PrefillCombo
     * @param pfc
     */
    public PrefillComboPanel(PrefillCombo pfc) {
        this.pfc = pfc;
    }

    /**
     * Accessor for the wrapped PrefillCombo
     * @return the PrefillCombo
     */
    public PrefillCombo getPrefillCombo() {
        return pfc;
    }

    /**
     * Focus requests on this panel are passed to the wrapped combo, so focusing the panel puts the
     * user in the combo.
     */
    @Override
    public void requestFocus() {
        // Delegate to our wrapped combo, rather than ourselves
        pfc.requestFocus();
    }
}
