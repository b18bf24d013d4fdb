/*
 * Drives one shared MediaRecorder for audio capture, and routes play, record and stop requests,
 * given as a numeric mode, either to this recorder or to the shared AudioPlayer. control
 * dispatches on the mode. Record calls startRecording, which first stops any running capture and
 * then builds, configures, prepares and starts a new MediaRecorder that writes AMR narrowband
 * audio in a 3GPP container. The recorder field and the recording flag are shared with the info
 * and error listeners, which call stopRecorder on a platform error or when a size or duration
 * limit is reached. Error message keys come from the strings table, which decrypt builds at class
 * load.
 */
package fr.pcsoft.wdjava.media;

import android.media.MediaRecorder;

import fr.pcsoft.wdjava.core.application.WDProjet;
import fr.pcsoft.wdjava.core.ressources.messages.MessageResources;
import fr.pcsoft.wdjava.file.FileUtils;

import java.io.File;

public class AudioRecorder {

  private static final int MODE_PLAY=1;
  private static final int MODE_RECORD=2;
  private static final int MODE_STOP=3;
  private static final int MODE_RELEASE=4;

  private static final String[] strings = {decrypt(toChars("")),
      decrypt(toChars(""))};

  private static AudioRecorder instance = null;
  private MediaRecorder recorder=null;
  private boolean recording=false;

  private AudioRecorder() {
    WDProjet.getInstance().ajouterEcouteurProjet(new ProjectEventListener(this));
  }

  /**
   * Stops capture only while one is actually running, but the finally block always clears the flag
   * and releases the recorder. A MediaRecorder that failed before start is therefore still freed,
   * and the next startRecording begins from a null recorder.
   */
  final void stopRecorder() {
    try {		
      if (recorder!=null && recording) {
        recorder.stop();
        recorder.reset();
      }

    } finally {
      recording=false;
      releaseRecorder();
    }
  }

  public static final void control(int iMode, String strNomFichier) throws CameraException {

    switch (iMode) {
      case AudioRecorder.MODE_PLAY:
        AudioPlayer.getInstance().play(strNomFichier, false, false);
        break;

      case AudioRecorder.MODE_RECORD:
        AudioRecorder.getInstance().startRecording(strNomFichier);
        break;

      case AudioRecorder.MODE_STOP:
      // Stop and release behave the same: playback is stopped if it is active, then any recording
      // is stopped and its recorder released.
      case AudioRecorder.MODE_RELEASE:
        if (AudioPlayer.isPlaying())
          AudioPlayer.getInstance().stopPlayback();

        AudioRecorder.getInstance().stopRecorder();
        break;

      default:
        throw new CameraException(MessageResources.getMessage(strings[1],String.valueOf(iMode)));
    }
  }

  private final void startRecording(String strNomFichier) throws CameraException {

    // Clears any previous session first, so at most one MediaRecorder exists at a time.
    stopRecorder();

    try {

      File audioFile=FileUtils.getFile(strNomFichier, true);

      recorder=new MediaRecorder();
      recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
      recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
      recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);		
      recorder.setOutputFile(audioFile.getPath());

      recorder.setOnInfoListener(new RecorderInfoListener(this));
      recorder.setOnErrorListener(new RecorderErrorListener(this));

      recorder.prepare();
      recorder.start();

      recording=true;

    } catch (Exception e) {
      // Releases the partly configured recorder before the failure is reported to the caller.
      stopRecorder();
      throw new CameraException(MessageResources.getMessage(strings[0]), e.getMessage());
    } 
  }

  private void releaseRecorder() {

    if (recorder!=null) {
      recorder.release();
      recorder=null;
    }
  }

  public static AudioRecorder getInstance() {

    if (instance==null)
      instance=new AudioRecorder();

    return instance;
  }

  private static String decrypt(char[] chars)
  {
    int length = chars.length;
    for (int i = 0; length > i; i++)
    {
      char c = chars[i];
      int key;
      switch (i % 5)
      {
        case 0:
          key = 62;
          break;

        case 1:
          key = 78;
          break;

        case 2:
          key = 77;
          break;

        case 3:
          key = 8;
          break;

        default:
          key = 78;
          break;
      }
      chars[i] = (char)(key ^ c);
    }
    return new String(chars).intern();
  }

  private static char[] toChars(String str)
  {
    char[] chars = str.toCharArray();
    if (chars.length == 1)
    {
      chars[0] = (char)(chars[0] ^ 78);
    }
    return chars;
  }
}
