package com.telbeza.skillshub.host;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

/** The device's microphone: a recording that stops leaves a short clip in the output file. */
@Implements(MediaRecorder.class)
public class Microphone extends ShadowMediaRecorder {

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        try (FileOutputStream clip = new FileOutputStream(getOutputPath())) {
            clip.write(new byte[2048]);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
