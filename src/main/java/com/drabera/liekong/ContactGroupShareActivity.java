/*
 * Declares an Activity subclass that adds no fields or behavior.
 */
package com.drabera.liekong;

import android.app.Activity;

public class ContactGroupShareActivity extends Activity{

}
