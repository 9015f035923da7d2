/*
 * Callback pair for a dialog's primary and secondary button actions.
 */
package ks.cm.antivirus.common.ui;

public interface DialogActionListener {
	void onPrimaryAction();
	void onSecondaryAction();
}
