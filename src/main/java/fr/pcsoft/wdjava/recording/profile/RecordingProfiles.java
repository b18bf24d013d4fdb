/*
 * Configures a MediaRecorder either with the high-quality camcorder profile of the first
 * back-facing camera or with explicit MPEG-4, H.264 and AAC settings.
 */
package fr.pcsoft.wdjava.recording.profile;

import android.media.CamcorderProfile;
import android.media.MediaRecorder;

/**
 * Sets a video recorder's format and encoders.
 */
public final class RecordingProfiles {
  private static final RecordingProfiles instance = new RecordingProfiles();

  private RecordingProfiles() {}

  public static RecordingProfiles getInstance() {
    return instance;
  }

  /** The camcorder's high quality profile, or an MPEG-4 file with H.264 video and AAC sound. */
  public void applyProfile(MediaRecorder recorder, boolean useProfile) {
    if (useProfile) {
      // setProfile sets the format and the encoders together. In both branches, MediaRecorder
      // needs its audio and video sources set before this call, because in its state order the
      // output format comes after the sources.
      recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
    } else {
      recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
      recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
      recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
    }
  }
}
