/*
 * Records microphone audio to a file as AMR narrowband, keeping at most one MediaRecorder alive at
 * a time.
 */
package kr.co.garrolia.common.media;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class VoiceRecorder {

	private MediaRecorder recorder = null;
	
	public VoiceRecorder() {
		
	}
	
	/**
	 * Stops any earlier recording first, then builds a fresh recorder. Returns true only after
	 * start() succeeds; on IllegalStateException or IOException it shows the exception name as a
	 * toast when a context is given, releases the recorder and returns false.
	 */
	public boolean record(Context context, String path){
		stop();
		boolean ret = true;
		
		try {
	        if (recorder == null) {
	            recorder = new MediaRecorder();
	            recorder.reset();
	        }
	        
			File file = new File(path);
			// Creates missing parent folders and an empty file before the recorder writes to the
			// path.
			file.getParentFile().mkdirs();
			file.createNewFile();
			
			Log.d("", "startRecord : "+path);
	        // MediaRecorder requires this order: source, then output format, then encoder and
	        // output file, then prepare before start.
	        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
	        recorder.setOutputFormat(android.media.MediaRecorder.OutputFormat.AMR_NB);
	        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
	        recorder.setOutputFile(path);
		    recorder.prepare();
		    recorder.start();
		   
		    ret = true;
		} catch (IllegalStateException e) {
			if(context != null)Toast.makeText(context, "IllegalStateException", Toast.LENGTH_LONG).show();
			e.printStackTrace();
			ret = false;
			stop();
		} catch (IOException e) {
			if(context != null)Toast.makeText(context, "IOException", Toast.LENGTH_LONG).show();
			e.printStackTrace();
			ret = false;
			stop();
		}
		return ret;
	}
	
	/**
	 * stop() can throw, for example when no audio was captured yet; release still runs and the
	 * field is nulled so the next record starts clean.
	 */
	public void stop(){
		if(recorder != null){
			Log.d("", "stopRecord");
		    try {
		    	recorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}finally{	
				recorder.release();
				recorder = null;
			}
		}
	}
}
