/*
 * Instance methods upload asset PNGs as GL textures and cache their IDs by name until clear
 * forgets them after a context loss. Static methods decode user images at reduced size, or copy or
 * write them into the private images folder. Decoding reads its source twice, first for bounds and
 * then for pixels, so each source is passed as something that can be reopened rather than as a
 * stream.
 */
package valrarix._engine30;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.opengl.GLES20;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * GL textures by name from assets/textures/NAME.png, and the app's image cache: the folder "images" of its
 * own storage, where picked images are kept under a given file name.
 */
public class TextureManager {
	/**
	 * Longest side allowed after decodeSized; a 3000x2000 image gets inSampleSize 4: 3000 and then
	 * 1500 exceed 1024, 750 does not, giving 750x500.
	 */
	private static final int MAX_IMAGE_SIZE = 1024;
	
	private final Context context;
	/**
	 * Maps asset name to GL texture ID; the IDs belong to the current context, so entries hold
	 * only until clear.
	 */
	private final HashMap<String, Integer> textures = new HashMap<String, Integer>();
	
	TextureManager(Context context) {
		this.context = context;
	}
	
	public int loadTextureFromPath(String name) {
		return loadTextureFromPath(name, false, false);
	}
	
	/**
	 * Loads the texture once; mipmap builds mipmaps, clamp clamps to the edge instead of repeating.
	 */
	public int loadTextureFromPath(String name, boolean mipmap, boolean clamp) {
		Integer loaded = textures.get(name);
		// On a cache hit, this call's mipmap and clamp are ignored and the first load's settings
		// stay.
		if (loaded != null)
			return loaded;
		Bitmap bitmap;
		try (InputStream in = context.getAssets().open("textures/" + name + ".png")) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			throw new RuntimeException("Missing texture " + name, e);
		}
		ByteBuffer pixels = ByteBuffer.allocateDirect(bitmap.getByteCount());
		bitmap.copyPixelsToBuffer(pixels);
		// copyPixelsToBuffer advances the position, so it is reset for glTexImage2D to read from
		// the first pixel.
		pixels.position(0);
		
		int[] id = new int[1];
		GLES20.glGenTextures(1, id, 0);
		// The new texture stays bound to the active unit, so the parameter calls below act on it.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id[0]);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, bitmap.getWidth(), bitmap.getHeight(), 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
		// Under GLES 2.0, a non-power-of-two image only samples with clamp true and mipmap false.
		int wrap = clamp ? GLES20.GL_CLAMP_TO_EDGE : GLES20.GL_REPEAT;
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrap);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrap);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		if (mipmap) {
			// Mipmaps are built from level 0, so this must follow glTexImage2D.
			GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
		} else {
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		}
		// GL holds its own copy after the upload, so the bitmap's memory can be released.
		bitmap.recycle();
		textures.put(name, id[0]);
		return id[0];
	}
	
	/**
	 * Binds the texture to the active unit, loading it first if it was not precached.
	 */
	public void bindTextureID(String name) {
		// A texture first loaded here takes the two-argument defaults: no mipmaps and repeat
		// wrapping.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, loadTextureFromPath(name));
	}
	
	/**
	 * Forgets the textures of a lost GL context.
	 */
	void clear() {
		textures.clear();
	}
	
	//==============================================================================================
	// Image cache
	//==============================================================================================
	public static Bitmap getSizedArbitraryBitmap(final String path) throws IOException {
		return decodeSized(new Source() {
			@Override
			public InputStream open() throws IOException {
				return new FileInputStream(path);
			}
		});
	}
	
	/**
	 * A file or content URI, read through the app context's resolver.
	 */
	public static Bitmap getSizedArbitraryBitmapFromUri(Uri uri) throws IOException {
		return getSizedArbitraryBitmapFromContent(AppContext.getContext(), uri);
	}
	
	public static Bitmap getSizedArbitraryBitmapFromContent(final Context context, final Uri uri) throws IOException {
		return decodeSized(new Source() {
			@Override
			public InputStream open() throws IOException {
				return context.getContentResolver().openInputStream(uri);
			}
		});
	}
	
	public static void copyImageToCache(Context context, String path, String name) {
		try {
			// Failures are only logged, so callers cannot tell whether the copy happened.
			copyToCache(context, new FileInputStream(path), name);
		} catch (IOException e) {
			SysLog.writeD("ERROR: could not copy " + path + " to the image cache");
		}
	}
	
	public static void copyImageUriToCache(Context context, Uri uri, String name) {
		copyImageContentToCache(context, uri, name);
	}
	
	public static void copyImageContentToCache(Context context, Uri uri, String name) {
		try {
			copyToCache(context, context.getContentResolver().openInputStream(uri), name);
		} catch (IOException e) {
			SysLog.writeD("ERROR: could not copy " + uri + " to the image cache");
		}
	}
	
	public static void copyBitmapToCache(Context context, Bitmap bitmap, String name) {
		try (OutputStream out = new FileOutputStream(getCacheFile(context, name))) {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			SysLog.writeD("ERROR: could not write " + name + " to the image cache");
		}
	}
	
	public static void deleteCachedImage(Context context, String name) {
		// The result of delete is ignored, so a missing file is no error.
		getCacheFile(context, name).delete();
	}
	
	private static File getCacheFile(Context context, String name) {
		// getDir creates the app-private folder if it is absent.
		return new File(context.getDir("images", Context.MODE_PRIVATE), name);
	}
	
	private static void copyToCache(Context context, InputStream source, String name) throws IOException {
		Utility.copyStream(source, new FileOutputStream(getCacheFile(context, name)));
	}
	
	/**
	 * Lets decodeSized open a fresh stream for each of its two passes.
	 */
	private interface Source {
		InputStream open() throws IOException;
	}
	
	/**
	 * Decodes at a power-of-two reduction so that no side exceeds MAX_IMAGE_SIZE.
	 */
	private static Bitmap decodeSized(Source source) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The bounds pass fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		try (InputStream in = source.open()) {
			BitmapFactory.decodeStream(in, null, options);
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		// Undecodable input leaves both bounds at -1, so the loop is skipped and the second decode
		// returns null.
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_IMAGE_SIZE)
			options.inSampleSize *= 2;
		try (InputStream in = source.open()) {
			return BitmapFactory.decodeStream(in, null, options);
		}
	}
}
