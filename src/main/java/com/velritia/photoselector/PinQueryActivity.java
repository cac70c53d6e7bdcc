/*
 * A FragmentActivity with no behaviour of its own.
 */
package com.velritia.photoselector;

import androidx.fragment.app.FragmentActivity;

public class PinQueryActivity extends FragmentActivity  {
}
