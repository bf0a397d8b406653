/*
 * MIME type constants and the regular expressions used to classify types, such as telling images,
 * videos and audio apart. The Regex strings are public so filters can build patterns from them and
 * compare patterns with ContentFilter.isEqualPattern. The compiled forms live in a private holder
 * class that the JVM initialises on first use. Every is test treats a null type as no match.
 */
package jp.co.lanvebex.android.extoragelink.content;

import java.util.regex.Pattern;

public class ContentType
{
	public static final String NONE   = "application/octet-stream";
	public static final String DIR    = "vnd.android.document/directory";
	public static final String JPEG   = "image/jpeg";
	public static final String MP4    = "video/mp4";
	public static final String VCARD  = "text/x-vcard";

	/**
	 * Each pattern is anchored with ^, and the multi-type XLS pattern anchors every alternative.
	 */
	public static class Regex
	{
		public static final String DIR     = "^vnd.android.document/directory$";
		public static final String IMAGE   = "^image/.+";
		public static final String VIDEO   = "^video/.+";
		public static final String AUDIO   = "^audio/.+";
		public static final String TEXT    = "^text/.+";
		public static final String VCARD   = "^text/x-vcard$";

		private static final String PDF   = "^application/pdf$";
		private static final String XLS   = "^application/vnd.ms-excel$"
							+ "|^application/vnd.openxmlformats-officedocument.spreadsheetml.sheet$"
							+ "|^application/vnd.openxmlformats-officedocument.spreadsheetml.template$";
	}


	/**
	 * Compiled once and shared, so the isX checks do not recompile on each call.
	 */
	private static class Compile
	{
		static final Pattern DIR     = Pattern.compile( Regex.DIR );
		static final Pattern IMAGE   = Pattern.compile( Regex.IMAGE );
		static final Pattern VIDEO   = Pattern.compile( Regex.VIDEO );
		static final Pattern AUDIO   = Pattern.compile( Regex.AUDIO );
		static final Pattern TEXT    = Pattern.compile( Regex.TEXT );
		static final Pattern PDF    = Pattern.compile( Regex.PDF );
		static final Pattern XLS    = Pattern.compile( Regex.XLS );
	}


	public static boolean isDir( String type )
	{
		return is( Compile.DIR, type );
	}

	public static boolean isImage( String type )
	{
		return is( Compile.IMAGE, type );
	}

	public static boolean isVideo( String type )
	{
		return is( Compile.VIDEO, type );
	}

	public static boolean isAudio( String type )
	{
		return is( Compile.AUDIO, type );
	}

	public static boolean isText( String type )
	{
		return is( Compile.TEXT, type );
	}

	public static boolean isPDF( String type )
	{
		return is( Compile.PDF, type );
	}

	public static boolean isXLS( String type )
	{
		return is( Compile.XLS, type );
	}

	/**
	 * Joins the given patterns with |, e.g. OR( Regex.IMAGE, Regex.VIDEO ) gives
	 * "^image/.+|^video/.+". With no arguments it returns null.
	 */
	public static String OR( String... types )
	{
		String result = null;

		for( String type : types )
			result = ( result != null ? result + "|" : "" ) + type;

		return result;
	}


	private static boolean is( Pattern pattern, String type )
	{
		// matches() must cover the whole type. For example, isImage("image/png") is true but
		// isImage("image/") is false, because .+ needs at least one character.
		return type != null ? pattern.matcher( type ).matches() : false;
	}
}
