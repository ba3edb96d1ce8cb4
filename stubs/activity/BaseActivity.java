package activity;

import android.app.Activity;

/**
 * Stand-in for the Flutter engine's activity host (FlutterActivity), which is not rebuilt here:
 * a plain Activity, so that the app's MainActivity starts without the engine and its Dart code.
 */
public class BaseActivity extends Activity {
}
