/*
 * Activity that takes all of its behavior from the base activity.
 */
package com.calvenia.bus_kg;

import activity.BaseActivity;

public final class MainActivity extends BaseActivity { }
