package com.selvirio.ElectricCar2.view.slipbutton;

/** Told when the user flips a SlipButton. */
public interface OnChangedListener {
	void OnChanged(boolean CheckState);
}
