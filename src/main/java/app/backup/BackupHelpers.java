/*
 * Gathers small static helpers with two singleton instances: one serves as a Play services failure
 * listener, the other as an ExoPlayer extractor factory. Several helpers treat 0 as invalid and
 * throw a NullPointerException through throw null rather than return.
 */
package app.backup;

import android.graphics.Paint;
import android.net.Uri;

import app.util.EnumOrdinals;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.flac.FlacExtractor;
import com.google.android.gms.tasks.OnFailureListener;
import com.soltetix.messenger.App;

import java.util.Map;

public final class BackupHelpers implements OnFailureListener, ExtractorsFactory {
	public static final BackupHelpers listenerInstance = new BackupHelpers();
	public static final BackupHelpers extractorInstance = new BackupHelpers();
	
	/**
	 * The flag is 1-based and selects bit flag-1 of state, so flag 3 with state 0b100 gives true
	 * and flag 1 with the same state gives false.
	 */
	public static boolean isFlagSet(int flag, int state) {
		if (flag == 0) {
			throw null;
		}
		return (state & 1 << (flag - 1)) != 0;
	}

	/**
	 * Maps 1, 2 and 3 to MITER, ROUND and BEVEL; 0 throws, and any other value returns null.
	 */
	public static Paint.Join toPaintJoin(int i) {
		if (i == 0) {
			throw null;
		}
		switch (i - 1) {
			case 0:
				return Paint.Join.MITER;
			case 1:
				return Paint.Join.ROUND;
			case 2:
				return Paint.Join.BEVEL;
			default:
				break;
		}
		return null;
	}

	public static int[] getIntArrayFour() {
		return EnumOrdinals.values(4);
	}

	public static int[] getIntArrayThree() {
		return EnumOrdinals.values(3);
	}

	/**
	 * Logs the failure under the sign-in result tag and does nothing else.
	 */
	@Override
	public void onFailure(Exception exception) {
		App.Companion.logError("SettingsBackupActivity.handleSignInResult", exception);
	}

	/**
	 * Returns true for 1 to 4; any other value throws, so the method never returns false.
	 */
	public static boolean isValidMode(int searchedStartMode) {
		switch (searchedStartMode) {
			case 1:
			case 2:
			case 3:
			case 4:
				return true;
			default:
				throw null;
		}
	}

	/**
	 * Adds left to the string's hash and multiplies by right in int arithmetic, which wraps on
	 * overflow.
	 */
	public static int hashMix(String normalized, int left, int right) {
		return (normalized.hashCode() + left) * right;
	}

	/**
	 * size only presizes the builder; the result is the four strings joined in order, whatever
	 * size is.
	 */
	public static String joinStrings(int size, String first, String mid, String end, String last) {
		StringBuilder sb = new StringBuilder(size);
		sb.append(first);
		sb.append(mid);
		sb.append(end);
		sb.append(last);
		String result = sb.toString();
		return result;
	}

	/**
	 * Offers only the FLAC extractor.
	 */
	@Override
	public Extractor[] createExtractors() {
		return FlacExtractor.FACTORY.createExtractors();
	}

	@Override
	public Extractor[] createExtractors(Uri uri, Map map) {
		return ExtractorsFactory.super.createExtractors(uri, map);
	}
}
