/*
 * Scans the app's output folder and the public movies folder for videos. For each video that has
 * no file of the matching name in the thumbnail folder, it writes a JPEG thumbnail. A static flag
 * stops a second task from scanning while one runs, though the skipped task still notifies. When
 * the background work ends, the activity is told through onThumbsCreated and the reference to it
 * is dropped.
 */
package com.mobile.bizo.videolibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Task checking lack of thumbnails for videos and generate thumbnail if needed
 */
public final class ThumbnailTask extends AsyncTask<Void, Void, Void> {

	/**
	 * Static, so it is shared by every task instance; it is checked and set in doInBackground.
	 */
	private static boolean running = false;
	
	private BaseActivity activity;
	
	public ThumbnailTask(BaseActivity activity) {
		this.activity = activity;
	}

	/**
	 * Takes every file in the output folder, but from the public movies folder only names that
	 * start with the app name plus "_". A folder that cannot be listed adds nothing.
	 */
	public static List<File> listVideoFiles(Context context) {
		List<File> files = new ArrayList<File>();
		
		File videoDirFile = android.support.c.a.AppFolders.getOutputDir(context);
		File[] list = videoDirFile.listFiles();
		if(list != null) {
			for(File f : list) {
				files.add(f);
			}
		}
		
		File publicMoviesDir = android.support.c.a.AppFolders.getPublicMoviesDir();
		String videosPrefix = ((VideoLibraryApp) context.getApplicationContext()).getAppName() + "_";
		list = publicMoviesDir.listFiles();
		if(list != null) {
			for(File f : list) {
				if(f.getName().startsWith(videosPrefix)) {
					files.add(f);
				}
			}
		}
		
		return files;
	}
	
	@Override
	protected Void doInBackground(Void... vals) {
		if(!running) {
			running = true;
			List<File> files = listVideoFiles(activity);
			String[] thumbArray = android.support.c.a.AppFolders.getThumbnailDir(activity).list();
			// A thumbnail folder that cannot be listed counts as holding no thumbnails.
			List<String> thumbs = Arrays.asList(thumbArray != null ? thumbArray : new String[] { });
			
			for(File f : files) {
				// The last four characters are replaced by ".jpg" whatever the extension, so
				// "clip.mp4" becomes "clip.jpg"; names of four characters or fewer are skipped.
				if(f.getName().length() > ".mp4".length()) {
					String thumbFileName = f.getName().substring(0, f.getName().length() - ".mp4".length()) + ".jpg";
					if(!thumbs.contains(thumbFileName)) {
						File thumbFile = android.support.c.a.AppFolders.getThumbnailFile(activity, thumbFileName);
						
						FileOutputStream out = null;
						MediaMetadataRetriever retriever = null;
			            try {
			                out = new FileOutputStream(thumbFile);
			                
			                retriever = new MediaMetadataRetriever();
			                retriever.setDataSource(f.getAbsolutePath());
			                Bitmap frame = retriever.getFrameAtTime();
			                
			                if(!thumbFile.exists()) {
			                	thumbFile.createNewFile();
			                }
			                
			                // Writes a quality-90 JPEG through the stream opened above; the frame
			                // is recycled right after to free its memory.
			                frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
			                frame.recycle();
			            } catch (Throwable t) {  
			            	Log.d("EditorTask", "cannot create thumb for video: " + t);
			            } finally {
			                try {
			                    if (retriever != null)
			                        retriever.release();
			                }
			                catch(IOException e) {}
			                try{
			                    if (out != null)
			                        out.close();
			                }
			                catch(IOException e) {}
			            }
					}
				}
			}

			// Cleared only after the whole loop, so a task started in the meantime returns at
			// once.
			running = false;
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result); 

		// onPostExecute runs on the UI thread; the null check and the reset mean the activity is
		// notified at most once per task.
		if(activity != null) {
			activity.onThumbsCreated();
		}
		
		activity = null;
	}
	

}
