/*
 * Empty Activity subclass with no behaviour of its own.
 */
package com.meltero.bearclaw;

import android.app.Activity;

public class EditMode  extends Activity {
}
