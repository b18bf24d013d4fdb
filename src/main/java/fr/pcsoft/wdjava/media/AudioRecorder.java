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

  private static String decrypt(char[] cArr)
  {
    int i = 0;
    int i2 = cArr.length;
    while (i2 > i)
    {
      int i3 = i + 1;
      char c = cArr[i];
      int i4;
      switch (i % 5)
      {
        case 0:
          i4 = 62;
          break;

        case 1:
          i4 = 78;
          break;

        case 2:
          i4 = 77;
          break;

        case 3:
          i4 = 8;
          break;

        default:
          i4 = 78;
          break;
      }
      cArr[i] = (char)(i4 ^ c);
      i = i3;
    }
    return new String(cArr).intern();
  }

  private static char[] toChars(String str)
  {
    char[] cArr = str.toCharArray();
    if (cArr.length == 1)
    {
      cArr[0] = (char)(cArr[0] ^ 78);
    }
    return cArr;
  }
}
