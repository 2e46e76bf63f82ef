/*
 * An Activity subclass that adds no members of its own.
 */
package com.selvirio.ElectricCar2.base;

import android.app.Activity;

public class BaseTackPhotoActivity extends Activity {
}
