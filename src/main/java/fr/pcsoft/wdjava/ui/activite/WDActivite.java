/*
 * Publishes the context and the current activity, asks for camera and microphone permissions on a
 * fresh start of the task root, and turns activity results into broadcasts. startActivityForResult
 * records the intent's action under its request code, and onActivityResult rebroadcasts the answer
 * under that action, which is what CaptureResultReceiver listens for. When the finishing task root
 * is destroyed, the project is closed.
 */
package fr.pcsoft.wdjava.ui.activite;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import fr.pcsoft.wdjava.core.application.WDAppManager;
import fr.pcsoft.wdjava.core.application.WDProjet;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The start activity, which the app's activities extend.
 * The answer of an activity started for a result is broadcast under the action of the intent that
 * started it, with the answer's extras and the result code ({@link #EXTRA_RESULT_CODE}).
 * When the first activity finishes, the project is closed.
 */
public class WDActivite extends Activity {
  public static final String EXTRA_RESULT_CODE = "fr.pcsoft.wdjava.RESULT_CODE";
  /**
   * If a request code is reused before its answer arrives, the earlier action is overwritten and
   * only one broadcast goes out for that code.
   */
  private final Map<Integer, String> actions = Collections.synchronizedMap(new HashMap<Integer, String>());
  private boolean taskRoot = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    WDAppManager.setContext(getApplicationContext());
    ActivityManager.setCurrentActivity(this);
    taskRoot = isTaskRoot();
    // A null savedInstanceState means a fresh start rather than a recreation, so a rotation does
    // not ask for permissions again.
    if (savedInstanceState == null && taskRoot) {
      requestPermissions(new String[] { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO }, 0);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    ActivityManager.setCurrentActivity(this);
  }

  @Override
  public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
    actions.put(requestCode, intent.getAction());
    super.startActivityForResult(intent, requestCode, options);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Codes that were never recorded here are ignored, and remove makes each recorded code answer
    // only once.
    if (actions.containsKey(requestCode)) {
      Intent answer = new Intent(actions.remove(requestCode));
      if (data != null) {
        answer.putExtras(data);
      }
      answer.putExtra(EXTRA_RESULT_CODE, resultCode);
      sendBroadcast(answer);
    }
  }

  @Override
  protected void onDestroy() {
    // isFinishing leaves out destructions caused by configuration changes, so a rotation does not
    // close the project.
    if (isFinishing() && taskRoot) {
      WDProjet.getInstance().fermerProjet();
    }
    super.onDestroy();
  }
}
